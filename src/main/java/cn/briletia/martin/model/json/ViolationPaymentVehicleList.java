/*
 * Models a list of vehicle records by subclassing ArrayList, so callers use the ordinary List API
 * directly and an empty list means no records. Each element is a ViolationPaymentVehicle bean of
 * strings, ints and one boolean. Its accessors store and return every value as given, with no
 * checks and no derived values.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.ArrayList;

public class ViolationPaymentVehicleList extends ArrayList<ViolationPaymentVehicleList.ViolationPaymentVehicle>{

	/**
	 * Declared static so an element can be created on its own, without an enclosing list. A
	 * non-static inner class would have no no-argument constructor, because its constructors also
	 * take the enclosing instance.
	 */
	public static class ViolationPaymentVehicle implements Serializable {
		private static final long serialVersionUID = -1046483602048721065L;

		private String brief_identity_card_error_message;
		private String brief_vehicle_license_image_error_message;
		private String identity_card;
		private String identity_card_error_message;
		/**
		 * The status is a bare int with no named values here. When it is never set it stays 0, so
		 * 0 cannot be told apart from an unset status.
		 */
		private int identity_card_status;
		private String license_plate_num;
		private int unhandled_violation_count;

		/**
		 * Stored as an int, unlike the double fine in ViolationTicket, so it holds whole numbers
		 * only; a caller with a fractional amount must convert it to int before calling the
		 * setter.
		 */
		private int unhandled_violation_fine;
		private int vehicle_id;
		private String vehicle_img_url;
		/**
		 * The two license image values are separate fields with independent setters, and nothing
		 * keeps them consistent or requires both to be present.
		 */
		private String vehicle_license_image_0;
		private String vehicle_license_image_1;
		private String vehicle_license_image_error_message;
		private int vehicle_license_image_status;
		/**
		 * Defaults to false, so a record whose flag was never set reads as false through
		 * isViolation_payment_available.
		 */
		private boolean violation_payment_available;
		private String wish_url;

		public String getBrief_identity_card_error_message(){
			return brief_identity_card_error_message;
		}

		public String getBrief_vehicle_license_image_error_message(){
			return brief_vehicle_license_image_error_message;
		}

		public String getIdentity_card(){
			return identity_card;
		}

		public String getIdentity_card_error_message(){
			return identity_card_error_message;
		}

		public int getIdentity_card_status(){
			return identity_card_status;
		}

		public String getLicense_plate_num(){
			return license_plate_num;
		}

		public int getUnhandled_violation_count(){
			return unhandled_violation_count;
		}

		public int getUnhandled_violation_fine(){
			return unhandled_violation_fine;
		}

		public int getVehicle_id(){
			return vehicle_id;
		}

		public String getVehicle_img_url(){
			return vehicle_img_url;
		}

		public String getVehicle_license_image_0(){
			return vehicle_license_image_0;
		}

		public String getVehicle_license_image_1(){
			return vehicle_license_image_1;
		}

		public String getVehicle_license_image_error_message(){
			return vehicle_license_image_error_message;
		}

		public int getVehicle_license_image_status(){
			return vehicle_license_image_status;
		}

		public String getWish_url(){
			return wish_url;
		}

		public boolean isViolation_payment_available(){
			return violation_payment_available;
		}

		public void setBrief_identity_card_error_message(String s){
			brief_identity_card_error_message = s;
		}

		public void setBrief_vehicle_license_image_error_message(String s){
			brief_vehicle_license_image_error_message = s;
		}

		public void setIdentity_card(String s){
			identity_card = s;
		}

		public void setIdentity_card_error_message(String s){
			identity_card_error_message = s;
		}

		public void setIdentity_card_status(int i){
			identity_card_status = i;
		}

		public void setLicense_plate_num(String s){
			license_plate_num = s;
		}

		public void setUnhandled_violation_count(int i){
			unhandled_violation_count = i;
		}

		public void setUnhandled_violation_fine(int i){
			unhandled_violation_fine = i;
		}

		public void setVehicle_id(int i){
			vehicle_id = i;
		}

		public void setVehicle_img_url(String s){
			vehicle_img_url = s;
		}

		public void setVehicle_license_image_0(String s){
			vehicle_license_image_0 = s;
		}

		public void setVehicle_license_image_1(String s){
			vehicle_license_image_1 = s;
		}

		public void setVehicle_license_image_error_message(String s){
			vehicle_license_image_error_message = s;
		}

		public void setVehicle_license_image_status(int i){
			vehicle_license_image_status = i;
		}

		public void setViolation_payment_available(boolean b){
			violation_payment_available = b;
		}

		public void setWish_url(String s){
			wish_url = s;
		}

	}
}
