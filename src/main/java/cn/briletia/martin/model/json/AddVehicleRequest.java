/*
 * Holds the fields sent to add a vehicle: plate, engine, body and document numbers, driving cities
 * as integers, type, brand, two licence image strings, registration time, a comment and an
 * identity card number. It is Serializable and has only plain getters and setters besides its two
 * constructors. A request is either built empty and filled through the setters, or prefilled from
 * a Vehicle, in which case identity_card still has to be set on its own.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.List;

public class AddVehicleRequest implements Serializable {

	private static final long serialVersionUID = -9034905658559978655L;

	private String license_plate_num;
	private String engine_num;
	private String body_num;
	private String document_num;
	private List<Integer> driving_cities;
	private VehicleType vehicle_type;
	private VehicleBrand vehicle_brand;
	private String vehicle_license_image_0;
	private String vehicle_license_image_1;
	private int registration_time;
	private String comment;

	/**
	 * The Vehicle constructor never fills this field, so it stays null until setIdentity_card is
	 * called.
	 */
	private String identity_card;

	public AddVehicleRequest() {

	}

	/**
	 * Copies eleven of the twelve fields from the vehicle through the setters, all but
	 * identity_card. With a null vehicle nothing is copied, so strings, the list and references
	 * stay null and registration_time stays 0, just as with the no-argument constructor.
	 */
	public AddVehicleRequest(Vehicle vehicle) {
		if (vehicle != null) {
			this.setLicense_plate_num(vehicle.getLicense_plate_num());
			this.setEngine_num(vehicle.getEngine_num());
			this.setBody_num(vehicle.getBody_num());
			this.setDocument_num(vehicle.getDocument_num());
			this.setComment(vehicle.getComment());

			this.setDriving_cities(vehicle.getDriving_cities());
			this.setVehicle_brand(vehicle.getVehicle_brand());
			this.setVehicle_type(vehicle.getVehicle_type());

			this.setRegistration_time(vehicle.getRegistration_time());
			this.setVehicle_license_image_0(vehicle.getVehicle_license_image_0());
			this.setVehicle_license_image_1(vehicle.getVehicle_license_image_1());

		}
	}

	public String getBody_num() {
		return body_num;
	}

	public String getComment() {
		return comment;
	}

	public String getDocument_num() {
		return document_num;
	}

	public List<Integer> getDriving_cities() {
		return driving_cities;
	}

	public String getEngine_num() {
		return engine_num;
	}

	public String getIdentity_card() {
		return identity_card;
	}

	public String getLicense_plate_num() {
		return license_plate_num;
	}

	public int getRegistration_time() {
		return registration_time;
	}

	public VehicleBrand getVehicle_brand() {
		return vehicle_brand;
	}

	public String getVehicle_license_image_0() {
		return vehicle_license_image_0;
	}

	
	public String getVehicle_license_image_1() {
		return vehicle_license_image_1;
	}

	public VehicleType getVehicle_type() {
		return vehicle_type;
	}

	public void setBody_num(String body_num) {
		this.body_num = body_num;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDocument_num(String document_num) {
		this.document_num = document_num;
	}

	/**
	 * Stores the list reference as given, without copying, so later changes to the caller's list
	 * also show up in this request.
	 */
	public void setDriving_cities(List<Integer> driving_cities) {
		this.driving_cities = driving_cities;
	}

	public void setEngine_num(String engine_num) {
		this.engine_num = engine_num;
	}

	public void setIdentity_card(String identity_card) {
		this.identity_card = identity_card;
	}

	public void setLicense_plate_num(String license_plate_num) {
		this.license_plate_num = license_plate_num;
	}

	public void setRegistration_time(int registration_time) {
		this.registration_time = registration_time;
	}

	public void setVehicle_brand(VehicleBrand vehicle_brand) {
		this.vehicle_brand = vehicle_brand;
	}

	public void setVehicle_license_image_0(String vehicle_license_image_0) {
		this.vehicle_license_image_0 = vehicle_license_image_0;
	}

	public void setVehicle_license_image_1(String vehicle_license_image_1) {
		this.vehicle_license_image_1 = vehicle_license_image_1;
	}

	public void setVehicle_type(VehicleType vehicle_type) {
		this.vehicle_type = vehicle_type;
	}
}
