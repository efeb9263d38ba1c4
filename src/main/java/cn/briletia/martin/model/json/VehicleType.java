/*
 * Vehicle model record with an id, a name and an image URL, plus the id and name of its sub-brand.
 * All members only store and return values; Vehicle holds one of these in its public vehicle_type
 * field.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class VehicleType implements Serializable {
    private static final long serialVersionUID = -7309239493845222781L;

    private String image_url;

    private String name;

    /**
     * sub_brand_id and sub_brand_name are stored side by side as given; the name is never looked
     * up from the id, so the two can disagree if set separately.
     */
    private int sub_brand_id;

    private String sub_brand_name;

    private int vehicle_type_id;

    public String getImage_url() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    public int getSub_brand_id() {
        return sub_brand_id;
    }

    public String getSub_brand_name() {
        return sub_brand_name;
    }

    public int getVehicle_type_id() {
        return vehicle_type_id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSub_brand_id(int sub_brand_id) {
        this.sub_brand_id = sub_brand_id;
    }

    public void setSub_brand_name(String sub_brand_name) {
        this.sub_brand_name = sub_brand_name;
    }

    public void setVehicle_type_id(int vehicle_type_id) {
        this.vehicle_type_id = vehicle_type_id;
    }
}
