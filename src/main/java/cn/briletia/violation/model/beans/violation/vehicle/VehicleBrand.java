/*
 * Represents a brand with its id, names, image url and an array of sub brands, each sub brand
 * holding an id and a name in the nested VehicleSubBrand class. A copy constructor duplicates a
 * brand into its own sub brand array. Equality compares the arrays element by element while
 * hashing uses Arrays.hashCode, so the two stay consistent.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;
import java.util.Arrays;

public class VehicleBrand implements Serializable {
    private static final long serialVersionUID = 1387760784016197179L;

    private int brand_id;//品牌ID
    private String name;
    private String name_pinyin;
    private String image_url;
    private VehicleSubBrand[] vehicle_sub_brands;

    public VehicleBrand() {
    }

    /**
     * Copies the scalar fields and creates a new array of the same length for the sub brands, so
     * replacing slots in one brand's array does not affect the other, though both arrays point at
     * the same VehicleSubBrand objects. A null sub brand array stays null, and other must not be
     * null.
     */
    public VehicleBrand(VehicleBrand other) {
        this.brand_id = other.brand_id;
        this.name = other.name;
        this.name_pinyin = other.name_pinyin;
        this.image_url = other.image_url;
        if (other.vehicle_sub_brands != null) {
            this.vehicle_sub_brands = new VehicleSubBrand[other.vehicle_sub_brands.length];
            System.arraycopy(other.vehicle_sub_brands, 0, this.vehicle_sub_brands, 0, other.vehicle_sub_brands.length);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VehicleBrand brand = (VehicleBrand) o;

        if (brand_id != brand.brand_id) return false;
        if (name != null ? !name.equals(brand.name) : brand.name != null) return false;
        if (name_pinyin != null ? !name_pinyin.equals(brand.name_pinyin) : brand.name_pinyin != null)
            return false;
        if (image_url != null ? !image_url.equals(brand.image_url) : brand.image_url != null)
            return false;
        // Arrays of equal length are compared slot by slot with VehicleSubBrand.equals. A length
        // mismatch, or exactly one side null, falls to the next branch and returns false, while
        // two null arrays match.
        if (vehicle_sub_brands != null && brand.vehicle_sub_brands != null && vehicle_sub_brands.length == brand.vehicle_sub_brands.length){
            for (int i = 0; i < vehicle_sub_brands.length; ++i){
                if (!vehicle_sub_brands[i].equals(brand.vehicle_sub_brands[i])) return false;
            }
            return true;
        }else if (vehicle_sub_brands != null || brand.vehicle_sub_brands != null){
            return false;
        }
        return true;
    }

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

    @Override
    public int hashCode() {
        int result = brand_id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (name_pinyin != null ? name_pinyin.hashCode() : 0);
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        // Arrays.hashCode gives 0 for a null array and combines element hashes in order, matching
        // the ordered element comparison in equals.
        result = 31 * result + Arrays.hashCode(vehicle_sub_brands);
        return result;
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

    /**
     * Stores the given array itself, unlike the copy constructor, so later writes into that array
     * change this brand.
     */
    public void setVehicle_sub_brands(VehicleSubBrand[] vehicle_sub_brands) {
        this.vehicle_sub_brands = vehicle_sub_brands;
    }

    /**
     * Sub brand entry of a brand, compared and hashed by id and name; id 5 with a null name hashes
     * to 155.
     */
    public static class VehicleSubBrand implements Serializable{
        private static final long serialVersionUID = -559642404129222768L;

        private int sub_brand_id;
        private String name;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            VehicleSubBrand that = (VehicleSubBrand) o;

            if (sub_brand_id != that.sub_brand_id) return false;
            return name != null ? name.equals(that.name) : that.name == null;

        }

        public String getName() {
            return name;
        }

        public int getSub_brand_id() {
            return sub_brand_id;
        }

        @Override
        public int hashCode() {
            int result = sub_brand_id;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSub_brand_id(int sub_brand_id) {
            this.sub_brand_id = sub_brand_id;
        }
    }
}
