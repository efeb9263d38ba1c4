/*
 * Serializable vehicle-class filter option: a name plus checked and unchecked image URLs. name()
 * supplies the display label, falling back to a fixed any-class label for an empty name, and
 * equality depends on the name alone.
 */
package cn.briletia.martin.model.json.carquoter;

import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.BaseListActivity;

import java.io.Serializable;

public class CarQuoteVehicleLevel implements BaseListActivity, Serializable {

    private static final long serialVersionUID = -5549456663669530852L;
    private String checked_image_url; // 选中的图片
    private String name; // 车型级别名字，为空表示不限
    private String unchecked_image_url; // 未选中的图片

    public CarQuoteVehicleLevel(String name) {
        this.name = name;
    }

    public String getChecked_image_url() {
        return checked_image_url;
    }

    public String getName() {
        return name;
    }

    public String getUnchecked_image_url() {
        return unchecked_image_url;
    }

    public void setChecked_image_url(String checked_image_url) {
        this.checked_image_url = checked_image_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnchecked_image_url(String unchecked_image_url) {
        this.unchecked_image_url = unchecked_image_url;
    }

    /**
     * The empty test is delegated to StringUtils2.isEmpty; any name it reports empty shows the
     * fixed label.
     */
    @Override
    public String name() {
        return StringUtils2.isEmpty(name) ? "不限车型" : name;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    /**
     * Image URLs are ignored; a null name equals only another null name, so null and an empty name
     * are unequal even when name() labels them the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CarQuoteVehicleLevel that = (CarQuoteVehicleLevel) o;

        return !(name != null ? !name.equals(that.name) : that.name != null);

    }
}
