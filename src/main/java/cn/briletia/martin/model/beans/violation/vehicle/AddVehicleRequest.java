/*
 * Builds the vehicle data sent when a vehicle is added, either field by field through setters or
 * copied from an existing Vehicle. The series type is kept as a raw int but can also be read and
 * written as a Vehicle.VehicleSeriesType, converting on each call. equals and hashCode both cover
 * all fourteen fields, so two requests match only when every value matches.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;
import java.io.Serializable;
import java.util.List;

public class AddVehicleRequest implements Serializable {
	private static final long serialVersionUID = -9034905658559978655L;

	private String license_plate_num;
	private String engine_num;
	private String body_num;
	private String document_num;
	private String comment;
	private List<Integer> driving_cities;
	private VehicleType vehicle_type;
	private VehicleBrand vehicle_brand;
	private int registration_time;
	private String vehicle_license_image_0;
	private String identity_card;
	/**
	 * Stored as the enum's int value so that both the int setter and the enum accessors share one
	 * field; equals and hashCode compare this int directly.
	 */
	private int vehicle_series_type;
	private String drive_license_image;
	private VehicleSubTypeList.VehicleSubType vehicle_sub_type;

	/**
	 * Stores the raw int as given, without checking that it maps to a series type; a later
	 * getVehicle_series_type() call converts it.
	 */
	public void setVehicle_series_type(int vehicle_series_type) {
		this.vehicle_series_type = vehicle_series_type;
	}

	public String getDrive_license_image() {
		return drive_license_image;
	}

	public void setDrive_license_image(String drive_license_image) {
		this.drive_license_image = drive_license_image;
	}

	public String getIdentity_card() {
		return identity_card;
	}

	public void setIdentity_card(String identity_card) {
		this.identity_card = identity_card;
	}

	public String getVehicle_license_image_0() {
		return vehicle_license_image_0;
	}

	public void setVehicle_license_image_0(String vehicle_license_image_0) {
		this.vehicle_license_image_0 = vehicle_license_image_0;
	}

	/**
	 * Converts the stored int through Vehicle.VehicleSeriesType.valueOf on every call rather than
	 * caching an enum, so the result for an unmapped int depends entirely on that method.
	 */
	public Vehicle.VehicleSeriesType getVehicle_series_type() {
		return Vehicle.VehicleSeriesType.valueOf(vehicle_series_type);
	}

	/**
	 * Calls getValue() on the argument, so passing null throws NullPointerException and leaves the
	 * field unchanged.
	 */
	public void setVehicle_series_type(Vehicle.VehicleSeriesType vehicle_series_type) {
		this.vehicle_series_type = vehicle_series_type.getValue();
	}

	public AddVehicleRequest() {
	}

	/**
	 * A null vehicle returns at once and leaves every field at its default: null for references
	 * and 0 for ints.
	 */
	public AddVehicleRequest(Vehicle vehicle) {
		if (vehicle == null)
			return;

		// Each value goes through the public setters, which store the references the Vehicle
		// getters return without copying them here, so the driving_cities list, brand and sub type
		// are shared with the source.
		setLicense_plate_num(vehicle.getLicense_plate_num());
		setEngine_num(vehicle.getEngine_num());
		setBody_num(vehicle.getBody_num());
		setDocument_num(vehicle.getDocument_num());
		setComment(vehicle.getComment());
		setDriving_cities(vehicle.getDriving_cities());
		setVehicle_brand(vehicle.getVehicle_brand());
		setVehicle_type(vehicle.getVehicle_type());
		setRegistration_time(vehicle.getRegistration_time());
		setVehicle_license_image_0(vehicle.getVehicle_license_image_0());
		setVehicle_series_type(vehicle.getVehicle_series_type());
		setDrive_license_image(vehicle.getDrive_license_image());
		setVehicle_sub_type(vehicle.getVehicle_sub_type());
	}

	public int getRegistration_time() {
		return registration_time;
	}

	public void setRegistration_time(int registration_time) {
		this.registration_time = registration_time;
	}

	public String getLicense_plate_num() {
		return license_plate_num;
	}

	public void setLicense_plate_num(String license_plate_num) {
		this.license_plate_num = license_plate_num;
	}

	public String getEngine_num() {
		return engine_num;
	}

	public void setEngine_num(String engine_num) {
		this.engine_num = engine_num;
	}

	public String getBody_num() {
		return body_num;
	}

	public void setBody_num(String body_num) {
		this.body_num = body_num;
	}

	public String getDocument_num() {
		return document_num;
	}

	public void setDocument_num(String document_num) {
		this.document_num = document_num;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<Integer> getDriving_cities() {
		return driving_cities;
	}

	public void setDriving_cities(List<Integer> driving_cities) {
		this.driving_cities = driving_cities;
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

	/**
	 * Checks the two int fields first as cheap early exits, then compares each reference field by
	 * value, with two nulls counted as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		AddVehicleRequest that = (AddVehicleRequest) o;

		if (registration_time != that.registration_time) {
			return false;
		}
		if (vehicle_series_type != that.vehicle_series_type) {
			return false;
		}
		if (license_plate_num != null ? !license_plate_num.equals(that.license_plate_num) : that.license_plate_num != null) {
			return false;
		}
		if (engine_num != null ? !engine_num.equals(that.engine_num) : that.engine_num != null) {
			return false;
		}
		if (body_num != null ? !body_num.equals(that.body_num) : that.body_num != null) {
			return false;
		}
		if (document_num != null ? !document_num.equals(that.document_num) : that.document_num != null) {
			return false;
		}
		if (comment != null ? !comment.equals(that.comment) : that.comment != null) {
			return false;
		}
		// List.equals compares elements in order, so the same city ids in a different order make
		// two requests unequal.
		if (driving_cities != null ? !driving_cities.equals(that.driving_cities) : that.driving_cities != null) {
			return false;
		}
		if (vehicle_type != null ? !vehicle_type.equals(that.vehicle_type) : that.vehicle_type != null) {
			return false;
		}
		if (vehicle_brand != null ? !vehicle_brand.equals(that.vehicle_brand) : that.vehicle_brand != null) {
			return false;
		}
		if (vehicle_license_image_0 != null ? !vehicle_license_image_0.equals(that.vehicle_license_image_0) : that.vehicle_license_image_0 != null) {
			return false;
		}
		if (identity_card != null ? !identity_card.equals(that.identity_card) : that.identity_card != null) {
			return false;
		}
		if (drive_license_image != null ? !drive_license_image.equals(that.drive_license_image) : that.drive_license_image != null) {
			return false;
		}
		return vehicle_sub_type != null ? vehicle_sub_type.equals(that.vehicle_sub_type) : that.vehicle_sub_type == null;
	}

	/**
	 * Combines the same fields as equals in the usual 31-multiplier chain, with null counting as
	 * 0, so equal requests get equal hashes. With every field null or 0 the result is 0. If only
	 * registration_time is 1, the chain gives 1 at that step, and the five later steps multiply it
	 * by 31 each time, ending at 28629151.
	 */
	@Override
	public int hashCode() {
		int result = license_plate_num != null ? license_plate_num.hashCode() : 0;
		result = 31 * result + (engine_num != null ? engine_num.hashCode() : 0);
		result = 31 * result + (body_num != null ? body_num.hashCode() : 0);
		result = 31 * result + (document_num != null ? document_num.hashCode() : 0);
		result = 31 * result + (comment != null ? comment.hashCode() : 0);
		result = 31 * result + (driving_cities != null ? driving_cities.hashCode() : 0);
		result = 31 * result + (vehicle_type != null ? vehicle_type.hashCode() : 0);
		result = 31 * result + (vehicle_brand != null ? vehicle_brand.hashCode() : 0);
		result = 31 * result + registration_time;
		result = 31 * result + (vehicle_license_image_0 != null ? vehicle_license_image_0.hashCode() : 0);
		result = 31 * result + (identity_card != null ? identity_card.hashCode() : 0);
		result = 31 * result + vehicle_series_type;
		result = 31 * result + (drive_license_image != null ? drive_license_image.hashCode() : 0);
		result = 31 * result + (vehicle_sub_type != null ? vehicle_sub_type.hashCode() : 0);
		return result;
	}
}
