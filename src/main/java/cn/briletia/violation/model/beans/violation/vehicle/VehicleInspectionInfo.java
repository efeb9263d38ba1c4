/*
 * Holds a vehicle's annual-inspection settings as a serializable bean: two long times, reminder
 * calendar ids, a rule string, a push flag that starts true, and vehicle kind and accident status
 * stored as raw int codes. The nested enums translate those codes through getValue and valueOf,
 * and supply display text through TypeNameProvider. getCopy builds a copy with its own calendar id
 * list. equals and hashCode cover every instance field, so a copy whose fields are later changed
 * compares unequal to its source.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆年检信息
 */

public class VehicleInspectionInfo implements Serializable {

	/**
	 * 下次年检日期
	 */
	private long next_check_time = 0;
	/**
	 * 下次年检标志日期
	 */
	private long next_stamp_time = 0;
	/**
	 * 车辆日历提醒
	 */
	private List<String> calendar_ids;
	private String rule;
	/**
	 * 是否开启年检通知
	 */
	private boolean inspection_push = true;

	/**
	 * 车辆类型
	 * {@link VehicleKind}
	 */
	private int vehicle_kind = VehicleKind.SMALL_PERSONAL.getValue();

	/**
	 * 车辆事故状态
	 * {@link AccidentStatus}
	 */
	private int accident_status = AccidentStatus.NO.getValue();

	/**
	 * Changing this value makes Java serialization reject instances written under the old one with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 6157188025322257540L;


	/**
	 * 车辆事故状态
	 */
	public enum AccidentStatus implements TypeNameProvider {
		NO(0),
		YES(1);

		private final int value;

		AccidentStatus(int type) {
			this.value = type;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Linear scan over values(); an unknown code such as 7 returns null instead of throwing,
		 * so callers must check for null. Taking an int keeps it apart from the built-in
		 * valueOf(String).
		 */
		public static AccidentStatus valueOf(int value) {
			for (AccidentStatus type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return null;
		}

		public static TypeNameProvider[] getAllType() {
			return new AccidentStatus[]{NO, YES};
		}

		@Override
		public String getTypeName() {
			// Switches on the int code; with codes 0 and 1 both handled, the empty-string return
			// is reached only by a constant added without a case.
			switch (value) {
				case 0:
					return "未发生过致人伤亡事故";
				case 1:
					return "发生过致人伤亡事故";
			}
			return "";
		}
	}

	/**
	 * 车辆种类
	 */
	public enum VehicleKind implements TypeNameProvider {
		SMALL_PERSONAL(0),
		BUSINESS_BUS(1),
		PERSONAL_BUS(2),
		TRUCK(3),
		MOTORCYCLE(4),
		OTHER(5);

		private final int value;

		VehicleKind(int type) {
			this.value = type;
		}

		public int getValue() {
			return value;
		}

		public static VehicleKind valueOf(int value) {
			for (VehicleKind type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return null;
		}

		public static TypeNameProvider[] getAllType() {
			// Order here differs from declaration: PERSONAL_BUS comes before BUSINESS_BUS, so
			// array index 1 holds code 2 and index 2 holds code 1. Map through getValue, not
			// position. A new array is built on each call.
			return new VehicleKind[]{SMALL_PERSONAL, PERSONAL_BUS, BUSINESS_BUS, TRUCK, MOTORCYCLE, OTHER};
		}

		@Override
		public String getTypeName() {
			switch (value) {
				case 0:
					return "7座以下非营运小客车";
				case 1:
					return "营运客车";
				case 2:
					return "面包车及7座（含）以上非营运小客车";
				case 3:
					return "货车、大中型客车";
				case 4:
					return "摩托车";
				case 5:
					return "其他机动车";

			}
			return "";
		}
	}

	/**
	 * Lets both enums' getAllType arrays be handled as one type when only display text is needed.
	 */
	public interface TypeNameProvider {
		String getTypeName();
	}

	public int getAccident_status() {
		return accident_status;
	}

	public List<String> getCalendar_ids() {
		return calendar_ids;
	}

	/**
	 * Copies each field through its getter. calendar_ids becomes a new ArrayList with the same
	 * String elements in order, so adding or removing ids on the copy leaves the original
	 * unchanged, while a null list stays null on the copy.
	 */
	public VehicleInspectionInfo getCopy() {
		VehicleInspectionInfo vehicleInspectionInfo = new VehicleInspectionInfo();
		vehicleInspectionInfo.setVehicle_kind(getVehicle_kind());
		vehicleInspectionInfo.setAccident_status(getAccident_status());
		vehicleInspectionInfo.setRule(getRule());
		vehicleInspectionInfo.setNext_check_time(getNext_check_time());
		vehicleInspectionInfo.setNext_stamp_time(getNext_stamp_time());
		vehicleInspectionInfo.setInspection_push(isInspection_push());
		if (getCalendar_ids() != null) {
			List<String> ids = new ArrayList<>();
			ids.addAll(getCalendar_ids());
			vehicleInspectionInfo.setCalendar_ids(ids);
		}
		return vehicleInspectionInfo;
	}

	public long getNext_check_time() {
		return next_check_time;
	}

	public long getNext_stamp_time() {
		return next_stamp_time;
	}

	public String getRule() {
		return rule;
	}

	public int getVehicle_kind() {
		return vehicle_kind;
	}

	public boolean isInspection_push() {
		return inspection_push;
	}

	public void setAccident_status(int accident_status) {
		this.accident_status = accident_status;
	}

	public void setCalendar_ids(List<String> calendar_ids) {
		this.calendar_ids = calendar_ids;
	}

	public void setInspection_push(boolean inspection_push) {
		this.inspection_push = inspection_push;
	}

	public void setNext_check_time(long next_check_time) {
		this.next_check_time = next_check_time;
	}

	public void setNext_stamp_time(long next_stamp_time) {
		this.next_stamp_time = next_stamp_time;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public void setVehicle_kind(int vehicle_kind) {
		this.vehicle_kind = vehicle_kind;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		VehicleInspectionInfo that = (VehicleInspectionInfo) o;

		if (vehicle_kind != that.vehicle_kind) return false;
		if (accident_status != that.accident_status) return false;
		if (inspection_push != that.inspection_push) return false;
		if (next_check_time != that.next_check_time) return false;
		if (next_stamp_time != that.next_stamp_time) return false;
		if (rule != null ? !rule.equals(that.rule) : that.rule != null) return false;
		return calendar_ids != null ? calendar_ids.equals(that.calendar_ids) : that.calendar_ids == null;

	}

	@Override
	public int hashCode() {
		int result = vehicle_kind;
		result = 31 * result + accident_status;
		result = 31 * result + (inspection_push ? 1 : 0);
		// Folds each 64-bit time into an int by XORing its halves, as Long.hashCode does; e.g.
		// 0x0000000100000002 gives 1 ^ 2 = 3.
		result = 31 * result + (int) (next_check_time ^ (next_check_time >>> 32));
		result = 31 * result + (int) (next_stamp_time ^ (next_stamp_time >>> 32));
		result = 31 * result + (rule != null ? rule.hashCode() : 0);
		result = 31 * result + (calendar_ids != null ? calendar_ids.hashCode() : 0);
		return result;
	}
}
