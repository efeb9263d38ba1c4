/*
 * Holds driver details as serializable data and pairs each item with a message string. The items
 * are a user name, a plate number and a phone as text, plus an identity image, two vehicle licence
 * images and an income proof image, and the two vehicle licence images share one message. Every
 * field is a string read and written by plain getters and setters, and nothing here fills in or
 * checks a message.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class DriverInfo implements Serializable{

	private static final long serialVersionUID = 2072244361826983377L;
	
	private String user_name;
	/**
	 * Unlike the other fields, this message and the plate and phone messages have no access
	 * modifier, so code in the same package can read and write them directly as well as through
	 * their accessors.
	 */
	String user_name_error_message;
	private String license_plate_num;
	String license_plate_num_error_message;
	private String phone;
	String phone_error_message;
	private String identity_image;
	/**
	 * The identity, vehicle licence and income proof messages are private, so code outside the
	 * class reaches them only through the accessors.
	 */
	private String identity_error_message;
	/**
	 * The two licence images are separate fields suffixed 0 and 1, with no array or count tying
	 * them together.
	 */
	private String vehicle_license_image_0;
	private String vehicle_license_image_1;
	private String vehicle_license_error_message;
	private String income_proof_image;
	private String income_proof_error_message;
	public String getIdentity_error_message() {
		return identity_error_message;
	}
	public String getIdentity_image() {
		return identity_image;
	}
	public String getIncome_proof_error_message() {
		return income_proof_error_message;
	}
	public String getIncome_proof_image() {
		return income_proof_image;
	}
	public String getLicense_plate_num() {
		return license_plate_num;
	}
	public String getLicense_plate_num_error_message() {
		return license_plate_num_error_message;
	}
	
	public String getPhone() {
		return phone;
	}
	public String getPhone_error_message() {
		return phone_error_message;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getUser_name_error_message() {
		return user_name_error_message;
	}
	public String getVehicle_license_error_message() {
		return vehicle_license_error_message;
	}
	public String getVehicle_license_image_0() {
		return vehicle_license_image_0;
	}
	public String getVehicle_license_image_1() {
		return vehicle_license_image_1;
	}
	public void setIdentity_error_message(String identity_error_message) {
		this.identity_error_message = identity_error_message;
	}
	public void setIdentity_image(String identity_image) {
		this.identity_image = identity_image;
	}
	public void setIncome_proof_error_message(
			String income_proof_error_message) {
		this.income_proof_error_message = income_proof_error_message;
	}
	public void setIncome_proof_image(String income_proof_image) {
		this.income_proof_image = income_proof_image;
	}
	public void setLicense_plate_num(String license_plate_num) {
		this.license_plate_num = license_plate_num;
	}
	public void setLicense_plate_num_error_message(
			String license_plate_num_error_message) {
		this.license_plate_num_error_message = license_plate_num_error_message;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPhone_error_message(String phone_error_message) {
		this.phone_error_message = phone_error_message;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setUser_name_error_message(String user_name_error_message) {
		this.user_name_error_message = user_name_error_message;
	}
	public void setVehicle_license_error_message(
			String vehicle_license_error_message) {
		this.vehicle_license_error_message = vehicle_license_error_message;
	}
	public void setVehicle_license_image_0(String vehicle_license_image_0) {
		this.vehicle_license_image_0 = vehicle_license_image_0;
	}
	public void setVehicle_license_image_1(String vehicle_license_image_1) {
		this.vehicle_license_image_1 = vehicle_license_image_1;
	}

	
}
