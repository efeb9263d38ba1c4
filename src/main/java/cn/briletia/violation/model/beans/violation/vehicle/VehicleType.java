/*
 * Serializable description of one vehicle type: an id, a name, an image URL, and the id and name
 * of a sub-brand. A copy constructor, and equals and hashCode over all five fields, let a copy
 * stand in for the original in collections.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;

public class VehicleType implements Serializable {
    private static final long serialVersionUID = -7309239493845222781L;

    private int vehicle_type_id;
    private String name;
    private String image_url;
    private int sub_brand_id;
    private String sub_brand_name;

    /**
     * Leaves both ids at 0 and all strings null until the setters fill them in.
     */
    public VehicleType(){}

    /**
     * Copies all five fields one by one. The strings are immutable, so sharing the references is
     * enough. Passing null throws NullPointerException at the first field read.
     */
    public VehicleType(VehicleType vehicleType){
        this.vehicle_type_id = vehicleType.vehicle_type_id;
        this.name = vehicleType.name;
        this.image_url = vehicleType.image_url;
        this.sub_brand_id = vehicleType.sub_brand_id;
        this.sub_brand_name = vehicleType.sub_brand_name;
    }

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

    /**
     * Two types are equal only when both ids and all three strings match. A null string equals
     * only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VehicleType that = (VehicleType) o;

        if (vehicle_type_id != that.vehicle_type_id) return false;
        if (sub_brand_id != that.sub_brand_id) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (image_url != null ? !image_url.equals(that.image_url) : that.image_url != null) return false;
        return sub_brand_name != null ? sub_brand_name.equals(that.sub_brand_name) : that.sub_brand_name == null;

    }

    /**
     * Example: vehicle_type_id 3, sub_brand_id 0 and all strings null give 3, 93, 2883, 89373 and
     * then 2770563.
     */
    @Override
    public int hashCode() {
        int result = vehicle_type_id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + sub_brand_id;
        result = 31 * result + (sub_brand_name != null ? sub_brand_name.hashCode() : 0);
        return result;
    }
}
