/*
 * Holds one recommended car entry: a name and description plus URLs for a tag, the car image, car
 * details, a button image and the button target. equals and hashCode cover all seven strings in
 * the same order, so two entries match only when every field agrees, with two nulls counting as
 * equal.
 */
package cn.briletia.news.beans;

import java.io.Serializable;

public class NewCarRecommendationItem implements Serializable {

    private static final long serialVersionUID = 527121205276771788L;

    private String name;
    private String name_desc;
    /**
     * All fields are strings stored as the setters receive them, with no format checks.
     */
    private String tag_url;
    private String car_image_url;
    private String car_info_url;
    private String button_image_url;
    private String button_url;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewCarRecommendationItem item = (NewCarRecommendationItem) o;

        // Fields are tested in the order tag_url, car_image_url, name, name_desc,
        // button_image_url, button_url, car_info_url, not in declaration order; each null-safe
        // test returns false on the first mismatch.
        if (tag_url != null ? !tag_url.equals(item.tag_url) : item.tag_url != null) return false;
        if (car_image_url != null ? !car_image_url.equals(item.car_image_url) : item.car_image_url != null)
            return false;
        if (name != null ? !name.equals(item.name) : item.name != null) return false;
        if (name_desc != null ? !name_desc.equals(item.name_desc) : item.name_desc != null) return false;

        if (button_image_url != null ? !button_image_url.equals(item.button_image_url) : item.button_image_url != null)
            return false;
        if (button_url != null ? !button_url.equals(item.button_url) : item.button_url != null) return false;

        // car_info_url is tested last, and its result is returned directly as the outcome of the
        // whole comparison.
        return car_info_url != null ? car_info_url.equals(item.car_info_url) : item.car_info_url == null;
    }

    public String getButton_image_url() {
        return button_image_url;
    }

    public String getButton_url() {
        return button_url;
    }

    public String getCar_image_url() {
        return car_image_url;
    }

    public String getCar_info_url() {
        return car_info_url;
    }

    public String getName() {
        return name;
    }

    public String getName_desc() {
        return name_desc;
    }

    public String getTag_url() {
        return tag_url;
    }

    @Override
    public int hashCode() {
        // Uses the same field order as equals, starting from tag_url; e.g. with only name set and
        // every other field null, the result is name.hashCode() times 31 to the fourth power, in
        // wrapping int arithmetic.
        int result = tag_url != null ? tag_url.hashCode() : 0;
        result = 31 * result + (car_image_url != null ? car_image_url.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (name_desc != null ? name_desc.hashCode() : 0);
        result = 31 * result + (button_image_url != null ? button_image_url.hashCode() : 0);
        result = 31 * result + (button_url != null ? button_url.hashCode() : 0);
        result = 31 * result + (car_info_url != null ? car_info_url.hashCode() : 0);
        return result;
    }

    public void setButton_image_url(String button_image_url) {
        this.button_image_url = button_image_url;
    }

    public void setButton_url(String button_url) {
        this.button_url = button_url;
    }

    public void setCar_image_url(String car_image_url) {
        this.car_image_url = car_image_url;
    }

    public void setCar_info_url(String car_info_url) {
        this.car_info_url = car_info_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_desc(String name_desc) {
        this.name_desc = name_desc;
    }

    public void setTag_url(String tag_url) {
        this.tag_url = tag_url;
    }
}
