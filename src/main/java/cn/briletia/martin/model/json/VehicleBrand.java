/*
 * Brand record with an id, an image URL, a name, a pinyin name and an array of sub-brands, each a
 * VehicleSubBrand pairing an id with a name. Both classes only store and return values, and both
 * are Serializable with fixed serialVersionUIDs.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class VehicleBrand implements Serializable {
    private static final long serialVersionUID = 1387760784016197179L;

    private int brand_id;

    private String image_url;

    /**
     * name_pinyin is a separate field, not derived from name.
     */
    private String name;

    private String name_pinyin;

    /**
     * The array is stored and returned by reference and may be null; writing into the returned
     * array changes this brand.
     */
    private VehicleSubBrand[] vehicle_sub_brands;

    public int getBrand_id() {
        return brand_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    public String getName_pinyin() {
        return name_pinyin;
    }

    public VehicleSubBrand[] getVehicle_sub_brands() {
        return vehicle_sub_brands;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_pinyin(String name_pinyin) {
        this.name_pinyin = name_pinyin;
    }

    public void setVehicle_sub_brands(VehicleSubBrand[] vehicle_sub_brands) {
        this.vehicle_sub_brands = vehicle_sub_brands;
    }

    /**
     * Static nested, so it can be created and serialized without an enclosing VehicleBrand
     * instance.
     */
    public static class VehicleSubBrand implements Serializable {
        private static final long serialVersionUID = -559642404129222768L;

        private String name;

        private int sub_brand_id;

        public String getName() {
            return name;
        }

        public int getSub_brand_id() {
            return sub_brand_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSub_brand_id(int sub_brand_id) {
            this.sub_brand_id = sub_brand_id;
        }
    }
}
