/*
 * Holds a list of vehicle sub-type records, each a serializable bean of model details such as
 * year, gearbox, price and engine, plus several int ids. A record is filled either through its
 * setters after the no-argument constructor or all at once by the copy constructor. equals and
 * hashCode cover the same twelve fields, and both treat the double price by its bit pattern so
 * they stay consistent.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import java.io.Serializable;
import java.util.ArrayList;

public class VehicleSubTypeList extends ArrayList<VehicleSubTypeList.VehicleSubType> {

    /**
     * Static, so records can be created without an outer list instance.
     */
    public static class VehicleSubType implements Serializable {

        private static final long serialVersionUID = -2516559332040466140L;

        private int vehicle_sub_type_id;//车型id

        private String detail_type;//详细车型

        private String year;//年款

        /**
         * An int, not a boolean, so any stored number is kept and compared as is.
         */
        private int onsale;//是否在销

        private String gearbox;//变速器

        /**
         * A double, so equality below goes through Double.compare instead of ==.
         */
        private double price;//指导价

        private String fuel_tank_size;//燃料箱容积

        private String power;//最大功率

        private String engine_type;//发动机型式
        private int bitauto_detail_type_id;
        private int bitauto_master_id;
        private int bitauto_type_id;

        /**
         * Leaves every field at its default, 0 for the numbers and null for the strings, until the
         * setters fill them in.
         */
        public VehicleSubType() {

        }

        /**
         * Copies all twelve fields from the given record. Strings are shared references, and since
         * String cannot change, editing one record through its setters never affects the other. A
         * null argument throws NullPointerException at the first getter call, and a new field must
         * be added here too or copies will lose it.
         */
        public VehicleSubType(VehicleSubType vehicleSubType) {
            this.vehicle_sub_type_id = vehicleSubType.getVehicle_sub_type_id();
            this.detail_type = vehicleSubType.getDetail_type();
            this.year = vehicleSubType.getYear();
            this.onsale = vehicleSubType.getOnsale();
            this.gearbox = vehicleSubType.getGearbox();
            this.price = vehicleSubType.getPrice();
            this.fuel_tank_size = vehicleSubType.getFuel_tank_size();
            this.power = vehicleSubType.getPower();
            this.engine_type = vehicleSubType.getEngine_type();

            this.bitauto_detail_type_id = vehicleSubType.getBitauto_detail_type_id();
            this.bitauto_master_id = vehicleSubType.getBitauto_master_id();
            this.bitauto_type_id = vehicleSubType.getBitauto_type_id();

        }

        public int getVehicle_sub_type_id() {
            return vehicle_sub_type_id;
        }

        public void setVehicle_sub_type_id(int vehicle_sub_type_id) {
            this.vehicle_sub_type_id = vehicle_sub_type_id;
        }

        public String getDetail_type() {
            return detail_type;
        }

        public void setDetail_type(String detail_type) {
            this.detail_type = detail_type;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public int getOnsale() {
            return onsale;
        }

        public void setOnsale(int onsale) {
            this.onsale = onsale;
        }

        public String getGearbox() {
            return gearbox;
        }

        public void setGearbox(String gearbox) {
            this.gearbox = gearbox;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getFuel_tank_size() {
            return fuel_tank_size;
        }

        public void setFuel_tank_size(String fuel_tank_size) {
            this.fuel_tank_size = fuel_tank_size;
        }

        public String getPower() {
            return power;
        }

        public void setPower(String power) {
            this.power = power;
        }

        public String getEngine_type() {
            return engine_type;
        }

        public void setEngine_type(String engine_type) {
            this.engine_type = engine_type;
        }

        public int getBitauto_detail_type_id() {
            return bitauto_detail_type_id;
        }

        public void setBitauto_detail_type_id(int bitauto_detail_type_id) {
            this.bitauto_detail_type_id = bitauto_detail_type_id;
        }

        public int getBitauto_master_id() {
            return bitauto_master_id;
        }

        public void setBitauto_master_id(int bitauto_master_id) {
            this.bitauto_master_id = bitauto_master_id;
        }

        public int getBitauto_type_id() {
            return bitauto_type_id;
        }

        public void setBitauto_type_id(int bitauto_type_id) {
            this.bitauto_type_id = bitauto_type_id;
        }

        /**
         * Checks the numbers first and the strings last, stopping at the first difference.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (other == null || getClass() != other.getClass()) return false;

            VehicleSubType vehicleSubType = (VehicleSubType) other;

            if (vehicle_sub_type_id != vehicleSubType.vehicle_sub_type_id) return false;
            if (onsale != vehicleSubType.onsale) return false;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
            // matching the bit-based hash.
            if (Double.compare(vehicleSubType.price, price) != 0) return false;
            if (bitauto_detail_type_id != vehicleSubType.bitauto_detail_type_id) return false;
            if (bitauto_master_id != vehicleSubType.bitauto_master_id) return false;
            if (bitauto_type_id != vehicleSubType.bitauto_type_id) return false;
            if (detail_type != null ? !detail_type.equals(vehicleSubType.detail_type) : vehicleSubType.detail_type != null)
                return false;
            if (year != null ? !year.equals(vehicleSubType.year) : vehicleSubType.year != null) return false;
            if (gearbox != null ? !gearbox.equals(vehicleSubType.gearbox) : vehicleSubType.gearbox != null)
                return false;
            if (fuel_tank_size != null ? !fuel_tank_size.equals(vehicleSubType.fuel_tank_size) : vehicleSubType.fuel_tank_size != null)
                return false;
            if (power != null ? !power.equals(vehicleSubType.power) : vehicleSubType.power != null) return false;
            // The double negation returns true exactly when both engine types are null or equal,
            // the same test as the lines above.
            return !(engine_type != null ? !engine_type.equals(vehicleSubType.engine_type) : vehicleSubType.engine_type != null);

        }

        /**
         * The terms come in a different order than in equals, which is fine since both use the
         * same twelve fields; a new field must be added to both.
         */
        @Override
        public int hashCode() {
            int result = vehicle_sub_type_id;
            result = 31 * result + (detail_type != null ? detail_type.hashCode() : 0);
            result = 31 * result + (year != null ? year.hashCode() : 0);
            result = 31 * result + onsale;
            result = 31 * result + (gearbox != null ? gearbox.hashCode() : 0);
            // doubleToLongBits, then folding the halves: 0.0 gives 0, while -0.0 has bits
            // 0x8000000000000000, whose halves XOR to 0x80000000, the int -2147483648, so the two
            // prices hash apart just as they compare apart in equals.
            long tempPrice = Double.doubleToLongBits(price);
            result = 31 * result + (int) (tempPrice ^ (tempPrice >>> 32));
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
