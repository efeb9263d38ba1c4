/*
 * A list type for VehicleSubType beans, each describing one detailed model variant through text
 * specs, a double price, an on-sale code and several int ids. The copy constructor reproduces a
 * variant field by field. equals and hashCode compare all twelve instance fields, with the price
 * going through Double's bit-level comparison so the two stay consistent.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Adds no members; it is Serializable through ArrayList, so a list serializes together with its
 * elements.
 */
public class VehicleSubTypeList extends ArrayList<VehicleSubTypeList.VehicleSubType> {
	/**
	 * Static nested, so instances need no enclosing list and can be created and serialized on
	 * their own.
	 */
	public static class VehicleSubType implements Serializable {
		/**
		 * 详细车型id
		 */
		private int vehicle_sub_type_id;
		/**
		 * 详情描述
		 */
		private String detail_type;
		/**
		 * 年份
		 */
		private String year;
		/**
		 * 在售状态
		 */
		private int onsale;
		/**
		 * 变速箱
		 */
		private String gearbox;
		/**
		 * 价格
		 */
		private double price;
		/**
		 * 油箱容积
		 */
		private String fuel_tank_size;
		/**
		 * 动力
		 */
		private String power;
		/**
		 * 发动机
		 */
		private String engine_type;
		/**
		 * Three further int ids, handled by the copy constructor, equals and hashCode like every
		 * other field.
		 */
		private int bitauto_detail_type_id;
		private int bitauto_master_id;
		private int bitauto_type_id;

		private static final long serialVersionUID = -2516559332040466140L;

		/**
		 * Leaves every field at its default: 0 for the ints and price, null for the strings.
		 */
		public VehicleSubType() {
		}

		/**
		 * Reads each of the twelve fields from model through its getters. The strings are
		 * immutable, so the copy shares no mutable state with model. A null model throws
		 * NullPointerException on the first getter call.
		 */
		public VehicleSubType(VehicleSubType model) {
			this.vehicle_sub_type_id = model.getVehicle_sub_type_id();
			this.detail_type = model.getDetail_type();
			this.year = model.getYear();
			this.onsale = model.getOnsale();
			this.gearbox = model.getGearbox();
			this.price = model.getPrice();
			this.fuel_tank_size = model.getFuel_tank_size();
			this.power = model.getPower();
			this.engine_type = model.getEngine_type();
			this.bitauto_detail_type_id = model.getBitauto_detail_type_id();
			this.bitauto_master_id = model.getBitauto_master_id();
			this.bitauto_type_id = model.getBitauto_type_id();
		}

		public int getBitauto_detail_type_id() {
			return bitauto_detail_type_id;
		}

		public int getBitauto_master_id() {
			return bitauto_master_id;
		}

		public int getBitauto_type_id() {
			return bitauto_type_id;
		}

		public String getDetail_type() {
			return detail_type;
		}

		public String getEngine_type() {
			return engine_type;
		}

		public String getFuel_tank_size() {
			return fuel_tank_size;
		}

		public String getGearbox() {
			return gearbox;
		}

		public int getOnsale() {
			return onsale;
		}

		public String getPower() {
			return power;
		}

		public double getPrice() {
			return price;
		}

		public int getVehicle_sub_type_id() {
			return vehicle_sub_type_id;
		}

		public String getYear() {
			return year;
		}

		public void setBitauto_detail_type_id(int bitauto_detail_type_id) {
			this.bitauto_detail_type_id = bitauto_detail_type_id;
		}

		public void setBitauto_master_id(int bitauto_master_id) {
			this.bitauto_master_id = bitauto_master_id;
		}

		public void setBitauto_type_id(int bitauto_type_id) {
			this.bitauto_type_id = bitauto_type_id;
		}

		public void setDetail_type(String detail_type) {
			this.detail_type = detail_type;
		}

		public void setEngine_type(String engine_type) {
			this.engine_type = engine_type;
		}

		public void setFuel_tank_size(String fuel_tank_size) {
			this.fuel_tank_size = fuel_tank_size;
		}

		public void setGearbox(String gearbox) {
			this.gearbox = gearbox;
		}

		public void setOnsale(int onsale) {
			this.onsale = onsale;
		}

		public void setPower(String power) {
			this.power = power;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public void setVehicle_sub_type_id(int vehicle_sub_type_id) {
			this.vehicle_sub_type_id = vehicle_sub_type_id;
		}

		public void setYear(String year) {
			this.year = year;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			VehicleSubType type = (VehicleSubType) o;

			if (vehicle_sub_type_id != type.vehicle_sub_type_id) return false;
			if (onsale != type.onsale) return false;
			// Double.compare rather than == makes NaN equal NaN and keeps 0.0 apart from -0.0,
			// matching the doubleToLongBits used in hashCode.
			if (Double.compare(type.price, price) != 0) return false;
			if (bitauto_detail_type_id != type.bitauto_detail_type_id) return false;
			if (bitauto_master_id != type.bitauto_master_id) return false;
			if (bitauto_type_id != type.bitauto_type_id) return false;
			if (detail_type != null ? !detail_type.equals(type.detail_type) : type.detail_type != null) return false;
			if (year != null ? !year.equals(type.year) : type.year != null) return false;
			if (gearbox != null ? !gearbox.equals(type.gearbox) : type.gearbox != null) return false;
			if (fuel_tank_size != null ? !fuel_tank_size.equals(type.fuel_tank_size) : type.fuel_tank_size != null)
				return false;
			if (power != null ? !power.equals(type.power) : type.power != null) return false;
			return engine_type != null ? engine_type.equals(type.engine_type) : type.engine_type == null;

		}

		@Override
		public int hashCode() {
			int result;
			long temp;
			// Starts from the id and multiplies by 31 before each field; int overflow wraps, which
			// is harmless for a hash.
			result = vehicle_sub_type_id;
			result = 31 * result + (detail_type != null ? detail_type.hashCode() : 0);
			result = 31 * result + (year != null ? year.hashCode() : 0);
			result = 31 * result + onsale;
			result = 31 * result + (gearbox != null ? gearbox.hashCode() : 0);
			// doubleToLongBits yields a 64-bit pattern, folded to int by XOR of its halves. A
			// price of 0.0 adds 0, while -0.0, with only the sign bit set, folds to 0x80000000.
			temp = Double.doubleToLongBits(price);
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			result = 31 * result + (fuel_tank_size != null ? fuel_tank_size.hashCode() : 0);
			result = 31 * result + (power != null ? power.hashCode() : 0);
			result = 31 * result + (engine_type != null ? engine_type.hashCode() : 0);
			result = 31 * result + bitauto_detail_type_id;
			result = 31 * result + bitauto_master_id;
			result = 31 * result + bitauto_type_id;
			return result;
		}
	}
}
