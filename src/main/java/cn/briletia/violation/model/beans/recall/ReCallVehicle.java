/*
 * Holds one vehicle for recall lookups: its type, brand and sub-type objects plus vehicle id,
 * plate, engine number, owner id and VIN. It can be built empty, copied from a Vehicle, or filled
 * from a SelectedVehicleBrandInfo that supplies only the three classification objects. The flat id
 * and name accessors read through those nested objects and give 0 or "" when one is missing. The
 * id setters create the nested object on first use, so a caller can fill the bean from plain ids
 * alone. equals and hashCode cover all eight instance fields.
 */
package cn.briletia.violation.model.beans.recall;

import cn.briletia.common.util.StringUtils;
import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrand;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSubTypeList;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;

import java.io.Serializable;

public class ReCallVehicle implements Serializable
{
    private static final long serialVersionUID = 1076404725819937799L;
    private VehicleType vehicle_type;
    private VehicleBrand vehicle_brand;
    private VehicleSubTypeList.VehicleSubType vehicle_sub_type;
    private int vehicle_id;
    private String license_plate_num;
    private String engine_num;
    private int user_id;

    // VIN 码
    private String vin;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReCallVehicle that = (ReCallVehicle) o;

        // The int fields are compared first, then the strings. The three nested objects are
        // compared through their own equals methods.
        if (user_id != that.user_id) return false;
        if (vehicle_id != that.vehicle_id) return false;
        if (vin != null ? !vin.equals(that.vin) : that.vin != null) return false;
        if (engine_num != null ? !engine_num.equals(that.engine_num) : that.engine_num != null) return false;
        if (license_plate_num != null ? !license_plate_num.equals(that.license_plate_num) : that.license_plate_num != null)
            return false;
        if (vehicle_type != null ? !vehicle_type.equals(that.vehicle_type) : that.vehicle_type != null) return false;
        if (vehicle_brand != null ? !vehicle_brand.equals(that.vehicle_brand) : that.vehicle_brand != null)
            return false;
        return !(vehicle_sub_type != null ? !vehicle_sub_type.equals(that.vehicle_sub_type) : that.vehicle_sub_type != null);

    }

    public int getBrand_id()
    {
        // Gives 0 when no brand object is present instead of failing on null.
        return vehicle_brand != null ? vehicle_brand.getBrand_id() : 0;
    }

    public String getBrand_name()
    {
        // Gives "" both when there is no brand and when StringUtils.isNotBlank rejects its name,
        // so callers never receive null from here.
        return (vehicle_brand != null && StringUtils.isNotBlank(vehicle_brand.getName())) ? vehicle_brand.getName() : "";
    }

    public String getEngine_num()
    {
        return engine_num;
    }

    public String getLicense_plate_num()
    {
        return license_plate_num;
    }

    public int getSub_type_id()
    {
        // Follows the same pattern as getBrand_id: 0 when no sub-type object is held.
        return this.vehicle_sub_type != null ? vehicle_sub_type.getVehicle_sub_type_id() : 0;
    }

    public String getSub_type_name()
    {
        return (vehicle_sub_type != null && StringUtils.isNotBlank(vehicle_sub_type.getDetail_type())) ? vehicle_sub_type.getDetail_type() : "";
    }

    public int getType_id()
    {
        return vehicle_type != null ? vehicle_type.getVehicle_type_id() : 0;
    }

    public String getType_name()
    {
        return (vehicle_type != null && StringUtils.isNotBlank(vehicle_type.getName())) ? vehicle_type.getName() : "";
    }

    public int getUser_id()
    {
        return user_id;
    }

    public VehicleBrand getVehicle_brand()
    {
        return vehicle_brand;
    }

    public int getVehicle_id()
    {
        return vehicle_id;
    }

    public VehicleSubTypeList.VehicleSubType getVehicle_sub_type()
    {
        return vehicle_sub_type;
    }

    public VehicleType getVehicle_type()
    {
        return vehicle_type;
    }

    public String getVin()
    {
        return vin;
    }

    @Override
    public int hashCode()
    {
        int result = vin != null ? vin.hashCode() : 0;
        result = 31 * result + (engine_num != null ? engine_num.hashCode() : 0);
        result = 31 * result + (license_plate_num != null ? license_plate_num.hashCode() : 0);
        // The int ids go straight into the 31-multiplier chain. The fields appear in a different
        // order than in equals, but both cover the same fields, so equal objects still hash
        // equally.
        result = 31 * result + user_id;
        result = 31 * result + vehicle_id;
        result = 31 * result + (vehicle_type != null ? vehicle_type.hashCode() : 0);
        result = 31 * result + (vehicle_brand != null ? vehicle_brand.hashCode() : 0);
        result = 31 * result + (vehicle_sub_type != null ? vehicle_sub_type.hashCode() : 0);
        return result;
    }

    public void setBrand_id(int brand_id)
    {
        // Creates a brand object on first use so the id has somewhere to go; its other fields keep
        // their defaults. An existing brand object is changed in place, so any other holder of
        // that same object sees the new id.
        if (vehicle_brand == null) vehicle_brand = new VehicleBrand();
        vehicle_brand.setBrand_id(brand_id);
    }

    public void setEngine_num(String engine_num)
    {
        this.engine_num = engine_num;
    }

    public void setLicense_plate_num(String license_plate_num)
    {
        this.license_plate_num = license_plate_num;
    }

    public void setSub_type_id(int sub_type_id)
    {
        // Follows the same lazy creation as setBrand_id, applied to the sub-type object.
        if (vehicle_sub_type == null) vehicle_sub_type = new VehicleSubTypeList.VehicleSubType();
        vehicle_sub_type.setVehicle_sub_type_id(sub_type_id);
    }

    public void setType_id(int type_id)
    {
        // Follows the same lazy creation as setBrand_id, applied to the type object.
        if (vehicle_type == null) vehicle_type = new VehicleType();
        vehicle_type.setVehicle_type_id(type_id);
    }

    public void setUser_id(int user_id)
    {
        this.user_id = user_id;
    }

    public void setVehicle_brand(VehicleBrand vehicle_brand)
    {
        this.vehicle_brand = vehicle_brand;
    }

    public void setVehicle_id(int vehicle_id)
    {
        this.vehicle_id = vehicle_id;
    }

    public void setVehicle_sub_type(VehicleSubTypeList.VehicleSubType vehicle_sub_type)
    {
        this.vehicle_sub_type = vehicle_sub_type;
    }

    public void setVehicle_type(VehicleType vehicle_type)
    {
        this.vehicle_type = vehicle_type;
    }

    public void setVin(String vin)
    {
        this.vin = vin;
    }

    public ReCallVehicle(Vehicle vehicle)
    {
        // A null vehicle leaves every field at its default, the same as the no-argument
        // constructor.
        if (vehicle == null) return;

        this.vehicle_type = vehicle.getVehicle_type();
        this.vehicle_brand = vehicle.getVehicle_brand();
        this.vehicle_sub_type = vehicle.getVehicle_sub_type();

        // user_id is not copied from the vehicle and stays 0 until setUser_id is called.
        this.vehicle_id = vehicle.getVehicle_id();
        this.license_plate_num = vehicle.getLicense_plate_num();
        this.engine_num = vehicle.getEngine_num();
        // The vehicle's body number is stored as the VIN.
        this.vin = vehicle.getBody_num();
    }


    // 由所选车型信息转换
    public ReCallVehicle(SelectedVehicleBrandInfo selectedVehicleBrandInfo)
    {
        // Only the brand, type and sub-type are filled. The ids, plate, engine number and VIN stay
        // 0 or null.
        if (selectedVehicleBrandInfo == null) return;

        this.vehicle_brand = selectedVehicleBrandInfo.getVehicleBrand();
        this.vehicle_type = selectedVehicleBrandInfo.getVehicleType();
        this.vehicle_sub_type = selectedVehicleBrandInfo.getVehicleSubType();
    }

    /**
     * Every field stays null or 0 until the setters run.
     */
    public ReCallVehicle()
    {
    }
}
