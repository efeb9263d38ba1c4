/*
 * A popular service entry extending BaseService with its id, icon URL, update time and
 * help-document URL. Equality requires the exact same class and BaseService equality, then
 * matching id, update time and both URLs compared null-safely.
 */
package cn.briletia.martin.model.beans;

import cn.briletia.martin.model.beans.main.service.BaseService;

import java.io.Serializable;

public class HotService extends BaseService implements Serializable {

    private static final long serialVersionUID = -3623998542631161812L;

    private int service_id;		//''服务ID',

    private String image_url;	//''服务图标',

    private int update_time;	//''更新时间',

    private String tip_url;	//''服务帮助文档',

    public String getImage_url() {
        return image_url;
    }

    public int getService_id() {
        return service_id;
    }

    public String getTip_url() {
        return tip_url;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public void setTip_url(String tip_url) {
        this.tip_url = tip_url;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Delegates to BaseService.equals first; if that returns false the entries are unequal
        // whatever the fields below hold.
        if (!super.equals(o)) return false;

        HotService that = (HotService) o;

        if (service_id != that.service_id) return false;
        if (update_time != that.update_time) return false;
        if (image_url != null ? !image_url.equals(that.image_url) : that.image_url != null)
            return false;
        return tip_url != null ? tip_url.equals(that.tip_url) : that.tip_url == null;
    }
}
