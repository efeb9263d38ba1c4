/*
 * Serializable flat summary of a vehicle, built from a brand, series and model selection.
 * getVehicleFromIntent pulls three serializable extras from an Intent and keeps each one only if
 * it has the expected type. It then passes them to getFromInfo, which copies names, ids and images
 * into the string fields. Neither factory fills license_plate_num or user_id; those are set only
 * through their setters.
 */
package cn.briletia.kizuna.model.beans;

import android.content.Intent;

import androidx.annotation.NonNull;

import cn.briletia.newcar.model.Brand;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.CarSeries;

import java.io.Serializable;

public class SimpleVehicle implements Serializable {

	private String brand_logo;

	private String brand;

	private String brand_id;

	private String type_logo;

	private String type;

	private String type_id;

	private String sub_type;

	private String sub_type_id;

	private String license_plate_num;

	private int user_id;

	/**
	 * Each argument may be null on its own, and a null part leaves its fields null. For example,
	 * getFromInfo(null, null, null) gives a vehicle whose string fields are all null and whose
	 * user_id is 0.
	 */
	public static SimpleVehicle getFromInfo(Brand brand, CarSeries series, CarModel model) {
		SimpleVehicle vehicle = new SimpleVehicle();

		if (brand != null) {
			vehicle.setBrand(brand.getName());
			vehicle.setBrand_id(brand.getBid());
			vehicle.setBrand_logo(brand.getLogo());
		}

		if (series != null) {
			vehicle.setType(series.getName());
			vehicle.setType_id(series.getCsid());
			// The series thumbnail fills type_logo; the model supplies no image, so the sub type
			// has no logo field.
			vehicle.setType_logo(series.getThumb());
		}

		if (model != null) {
			vehicle.setSub_type(model.getName());
			vehicle.setSub_type_id(model.getCmid());
		}

		return vehicle;
	}

	public static SimpleVehicle getVehicleFromIntent(@NonNull Intent intent) {
		// The keys must match the ones the sender used. A missing extra comes back null, fails the
		// instanceof check below and becomes a null argument.
		Serializable serializableBrand = intent.getSerializableExtra("extra_selected_car_brands");
		Serializable serializableType = intent.getSerializableExtra("extra_selected_car_series");
		Serializable serializableSubType = intent.getSerializableExtra("extra_selected_car_model");
		// An extra of another type under the same key is treated like a missing one, instead of
		// causing a ClassCastException.
		return SimpleVehicle.getFromInfo(
				serializableBrand instanceof Brand ? (Brand)serializableBrand : null,
				serializableType instanceof CarSeries ? (CarSeries)serializableType : null,
				serializableSubType instanceof CarModel ? (CarModel)serializableSubType : null);
	}

	public String getBrand() {
		return brand;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public String getLicense_plate_num() {
		return license_plate_num;
	}

	public String getSub_type() {
		return sub_type;
	}

	public String getSub_type_id() {
		return sub_type_id;
	}

	public String getType() {
		return type;
	}

	public String getType_id() {
		return type_id;
	}

	public String getType_logo() {
		return type_logo;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public void setLicense_plate_num(String license_plate_num) {
		this.license_plate_num = license_plate_num;
	}

	public void setSub_type(String sub_type) {
		this.sub_type = sub_type;
	}

	public void setSub_type_id(String sub_type_id) {
		this.sub_type_id = sub_type_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public void setType_logo(String type_logo) {
		this.type_logo = type_logo;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
}
