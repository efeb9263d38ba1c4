/*
 * Holds the identity and classification of a vehicle for recall lookups: user id, vehicle id,
 * brand, type, sub-type, plate number, engine number and VIN. An instance is filled either from a
 * Vehicle, where the vehicle's body number is copied into vin, or from a SelectedVehicleBrandInfo,
 * which fills only brand, type and sub-type; a null argument to either constructor leaves every
 * field at its default. The id and name getters read through the nested brand, type and sub-type
 * objects and fall back to 0 or "" when that object is missing. The id setters create an empty
 * nested object on demand before writing the id. equals and hashCode use all eight instance
 * fields, so changing any of them changes the hash of an instance already stored in a hash-based
 * collection.
 */
package cn.briletia.martin.model.beans.recall;

import cn.briletia.martin.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleBrand;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleSubTypeList;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;
import cn.briletia.martin.util.StringUtils2;

import java.io.Serializable;

/**
 * 召回信息查询车辆
 */
public class ReCallVehicle implements Serializable{
	/**
	 * Fixed serialization id; changing it makes instances serialized under the old value fail to
	 * deserialize into this class.
	 */
	private static final long serialVersionUID = 1076404725819937799L;

	/**
	 * Neither copying constructor sets this, so it stays 0 until setUser_id is called.
	 */
	private int user_id;
	private int vehicle_id;
	private VehicleSubTypeList.VehicleSubType vehicle_sub_type;
	private VehicleBrand vehicle_brand;
	private VehicleType vehicle_type;

	private String license_plate_num;
	private String engine_num;
	private String vin;

	public ReCallVehicle(){}

	/**
	 * user_id is not copied and stays 0; vin is taken from the vehicle's body number, not from a
	 * field named vin.
	 */
	public ReCallVehicle(Vehicle vehicle){
		if(vehicle != null) {
			vehicle_type = vehicle.getVehicle_type();
			vehicle_brand = vehicle.getVehicle_brand();
			vehicle_sub_type = vehicle.getVehicle_sub_type();
			vehicle_id = vehicle.getVehicle_id();
			license_plate_num = vehicle.getLicense_plate_num();
			engine_num = vehicle.getEngine_num();
			vin = vehicle.getBody_num();
		}
	}

	/**
	 * Only the three classification objects are copied, so vehicle_id stays 0 and the plate,
	 * engine and VIN strings stay null.
	 */
	public ReCallVehicle(SelectedVehicleBrandInfo selectedVehicleBrandInfo) {
		if(selectedVehicleBrandInfo != null) {
			vehicle_brand = selectedVehicleBrandInfo.getVehicleBrand();
			vehicle_type = selectedVehicleBrandInfo.getVehicleType();
			vehicle_sub_type = selectedVehicleBrandInfo.getVehicleSubType();
		}
	}

	public VehicleType getVehicle_type() {
		return vehicle_type;
	}

	public void setVehicle_type(VehicleType vehicle_type) {
		this.vehicle_type = vehicle_type;
	}

	public VehicleBrand getVehicle_brand() {
		return vehicle_brand;
	}

	public void setVehicle_brand(VehicleBrand vehicle_brand) {
		this.vehicle_brand = vehicle_brand;
	}

	public VehicleSubTypeList.VehicleSubType getVehicle_sub_type() {
		return vehicle_sub_type;
	}

	public void setVehicle_sub_type(VehicleSubTypeList.VehicleSubType vehicle_sub_type) {
		this.vehicle_sub_type = vehicle_sub_type;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public int getBrand_id() {
		// With no brand set this returns 0 instead of throwing, so 0 cannot tell "no brand" apart
		// from a brand whose id really is 0.
		return vehicle_brand != null ? vehicle_brand.getBrand_id(): 0;
	}

	public String getEngine_num() {
		return engine_num;
	}

	public void setEngine_num(String engine_num) {
		this.engine_num = engine_num;
	}

	public String getLicense_plate_num() {
		return license_plate_num;
	}

	public void setLicense_plate_num(String license_plate_num) {
		this.license_plate_num = license_plate_num;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getVehicle_id() {
		return vehicle_id;
	}

	public void setVehicle_id(int vehicle_id) {
		this.vehicle_id = vehicle_id;
	}

	public int getType_id() {
		return vehicle_type != null ? vehicle_type.getVehicle_type_id() : 0;
	}

	public int getSub_type_id() {
		return vehicle_sub_type != null ? vehicle_sub_type.getVehicle_sub_type_id(): 0;
	}

	public String getBrand_name() {
		// Returns "" both when the brand is missing and when its name is null or empty, so callers
		// never receive null here.
		return vehicle_brand != null && StringUtils2.isNotEmpty(vehicle_brand.getName()) ? vehicle_brand.getName() : "";
	}

	public String getType_name() {
		return vehicle_type != null && StringUtils2.isNotEmpty(vehicle_type.getName()) ? vehicle_type.getName() : "";
	}

	public String getSub_type_name() {
		// The sub-type's display text comes from its detail_type, not from a name field as for
		// brand and type.
		return vehicle_sub_type != null && StringUtils2.isNotEmpty(vehicle_sub_type.getDetail_type()) ? vehicle_sub_type.getDetail_type() : "";
	}

	public void setBrand_id(int id) {
		// Creates a blank VehicleBrand when none exists so the id can be stored; an existing brand
		// is changed in place, so the change is also seen through any other reference to the
		// object given to setVehicle_brand.
		if (vehicle_brand == null) {
			vehicle_brand = new VehicleBrand();
		}
		vehicle_brand.setBrand_id(id);
	}

	public void setType_id(int id) {
		if (vehicle_type == null) {
			vehicle_type = new VehicleType();
		}
		vehicle_type.setVehicle_type_id(id);
	}

	public void setSub_type_id(int id) {
		if (vehicle_sub_type == null) {
			vehicle_sub_type = new VehicleSubTypeList.VehicleSubType();
		}
		vehicle_sub_type.setVehicle_sub_type_id(id);
	}

	@Override
	public boolean equals(Object o) {
		// Compares every instance field, using equals for the nested brand, type and sub-type
		// objects, so their own equals decides whether two vehicles match.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ReCallVehicle that = (ReCallVehicle) o;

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

	@Override
	public int hashCode() {
		// Covers the same eight fields as equals, only in a different order, which keeps equal
		// objects hashing alike; a null field adds 0.
		int result = vin != null ? vin.hashCode() : 0;
		result = 31 * result + (engine_num != null ? engine_num.hashCode() : 0);
		result = 31 * result + (license_plate_num != null ? license_plate_num.hashCode() : 0);
		result = 31 * result + user_id;
		result = 31 * result + vehicle_id;
		result = 31 * result + (vehicle_type != null ? vehicle_type.hashCode() : 0);
		result = 31 * result + (vehicle_brand != null ? vehicle_brand.hashCode() : 0);
		result = 31 * result + (vehicle_sub_type != null ? vehicle_sub_type.hashCode() : 0);
		return result;
	}
}
