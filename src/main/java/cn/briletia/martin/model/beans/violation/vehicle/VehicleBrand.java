/*
 * Describes a vehicle brand by id, name, pinyin name and image URL, plus an array of sub brands.
 * The copy constructor gives the copy its own array, but the array holds the same VehicleSubBrand
 * objects, so changing a sub brand through either brand shows in both. equals and hashCode both
 * take the sub-brand array into account, element by element, so they agree for arrays with equal
 * elements in the same order.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import java.io.Serializable;
import java.util.Arrays;

public class VehicleBrand implements Serializable {
	private static final long serialVersionUID = 1387760784016197179L;

	private int brand_id;
	private String name;
	private String name_pinyin;
	private String image_url;
	private VehicleSubBrand[] vehicle_sub_brands;

	public VehicleBrand() {

	}

	/**
	 * A null source throws NullPointerException on the first field read, and a null sub-brand
	 * array stays null in the copy.
	 */
	public VehicleBrand(VehicleBrand source) {
		this.brand_id = source.brand_id;
		this.name = source.name;
		this.name_pinyin = source.name_pinyin;
		this.image_url = source.image_url;
		if(source.vehicle_sub_brands != null) {
			this.vehicle_sub_brands = new VehicleSubBrand[source.vehicle_sub_brands.length];
			// System.arraycopy copies references, so the new array is independent but its elements
			// are shared.
			System.arraycopy(source.vehicle_sub_brands, 0, vehicle_sub_brands, 0, source.vehicle_sub_brands.length);
		}
	}

	public int getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName_pinyin() {
		return name_pinyin;
	}

	public void setName_pinyin(String name_pinyin) {
		this.name_pinyin = name_pinyin;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public VehicleSubBrand[] getVehicle_sub_brands() {
		return vehicle_sub_brands;
	}

	public void setVehicle_sub_brands(VehicleSubBrand[] vehicle_sub_brands) {
		this.vehicle_sub_brands = vehicle_sub_brands;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		VehicleBrand that = (VehicleBrand) o;
		// Checks the scalar fields first and only then walks the sub brands, returning false at
		// the first difference.
		if (this.brand_id == that.brand_id
				&& (this.name == null ? that.name == null : this.name.equals(that.name))
				&& (this.name_pinyin == null ? that.name_pinyin == null : this.name_pinyin.equals(that.name_pinyin))
				&& (this.image_url == null ? that.image_url == null : this.image_url.equals(that.image_url))) {

			// 对比sub brands
			if (this.vehicle_sub_brands != null) {
				// The length check comes before the loop so that indexing
				// that.vehicle_sub_brands[i] cannot go out of range.
				if (that.vehicle_sub_brands == null
						|| this.vehicle_sub_brands.length != that.vehicle_sub_brands.length) {
					return false;
				}
				for (int i = 0; i < this.vehicle_sub_brands.length; i++) {
					// Calls equals on this side's element, so a null element in this array throws
					// NullPointerException, while a null on the other side just gives false.
					if (!this.vehicle_sub_brands[i].equals(that.vehicle_sub_brands[i])) {
						return false;
					}
				}
			} else if (that.vehicle_sub_brands != null) {
				return false;
			}
			return true;

		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = brand_id;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (name_pinyin != null ? name_pinyin.hashCode() : 0);
		result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
		// Arrays.hashCode hashes the elements in order and gives 0 for a null array, which matches
		// the element-wise comparison in equals.
		result = 31 * result + Arrays.hashCode(vehicle_sub_brands);
		return result;
	}

	/**
	 * A static nested class, so each sub brand can exist and be serialized without a parent
	 * VehicleBrand.
	 */
	public static class VehicleSubBrand implements Serializable {
		private static final long serialVersionUID = -559642404129222768L;

		private int sub_brand_id;
		private String name;

		public int getSub_brand_id() {
			return sub_brand_id;
		}

		public void setSub_brand_id(int sub_brand_id) {
			this.sub_brand_id = sub_brand_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}

			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			VehicleSubBrand that = (VehicleSubBrand) o;
			// A sub brand matches another only if both the id and the name match, with two null
			// names counted as equal.
			return this.sub_brand_id == that.sub_brand_id && (this.name == null ? (that.name == null) : this.name.equals(that.name));
		}

		@Override
		public int hashCode() {
			int result = sub_brand_id;
			result = 31 * result + (name != null ? name.hashCode() : 0);
			return result;
		}
	}

}
