/*
 * A serializable settings object with a license plate prefix string and three flags for which
 * documents are needed: a drive license image, an identity card and vehicle license images. equals
 * and hashCode both use all four fields, so equal instances hash alike.
 */
package cn.briletia.martin.model.beans.violation.vio;

import java.io.Serializable;

public class ViolationPaymentConfig implements Serializable{
	private static final long serialVersionUID = -3315509044451839590L;
	
	/**
	 * The prefix may be null; equals and hashCode treat null as a distinct value that equals only
	 * another null. Each of the three flags defaults to false.
	 */
	private String license_plate_num_prefix;
	private boolean need_drive_license_image;
	private boolean need_identity_card;
	private boolean need_vehicle_license_images;
	
	public boolean isNeed_drive_license_image() {
		return need_drive_license_image;
	}
	public void setNeed_drive_license_image(boolean need_drive_license_image) {
		this.need_drive_license_image = need_drive_license_image;
	}
	public String getLicense_plate_num_prefix() {
		return license_plate_num_prefix;
	}
	public void setLicense_plate_num_prefix(String license_plate_num_prefix) {
		this.license_plate_num_prefix = license_plate_num_prefix;
	}
	public boolean isNeed_identity_card() {
		return need_identity_card;
	}
	public void setNeed_identity_card(boolean need_identity_card) {
		this.need_identity_card = need_identity_card;
	}
	public boolean isNeed_vehicle_license_images() {
		return need_vehicle_license_images;
	}
	public void setNeed_vehicle_license_images(boolean need_vehicle_license_images) {
		this.need_vehicle_license_images = need_vehicle_license_images;
	}

	/**
	 * The three boolean flags are compared first, since that is cheap. The prefix is then compared
	 * null-safely, so two null prefixes match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ViolationPaymentConfig config = (ViolationPaymentConfig) o;

		if (need_identity_card != config.need_identity_card)
			return false;
		if (need_vehicle_license_images != config.need_vehicle_license_images)
			return false;
		if (need_drive_license_image != config.need_drive_license_image)
			return false;
		return !(license_plate_num_prefix != null ? !license_plate_num_prefix.equals(config.license_plate_num_prefix) : config.license_plate_num_prefix != null);
	}

	/**
	 * Starts with the prefix hash, or 0 for null, then for each flag multiplies by 31 and adds 1
	 * or 0. For example, a null prefix with identity true, vehicle false and drive true gives 0,
	 * then 1, then 31, then 31*31+1 = 962.
	 */
	@Override
	public int hashCode() {
		int result = license_plate_num_prefix != null ? license_plate_num_prefix.hashCode() : 0;
		result = 31 * result + (need_identity_card ? 1 : 0);
		result = 31 * result + (need_vehicle_license_images ? 1 : 0);
		result = 31 * result + (need_drive_license_image ? 1 : 0);
		return result;
	}
}
