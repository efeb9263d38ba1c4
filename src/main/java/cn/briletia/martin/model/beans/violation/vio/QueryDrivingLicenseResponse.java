/*
 * Holds the result of a points query: a status, three int point counts and an error message. The
 * status is stored as a raw int but read and written only through the OrderDrivingLicenseStatus
 * enum, which converts in both directions. equals and hashCode use the same five fields, so equal
 * objects hash alike.
 */
package cn.briletia.martin.model.beans.violation.vio;

import java.io.Serializable;

public class QueryDrivingLicenseResponse implements Serializable {


	private static final long serialVersionUID = 8731887102439862684L;


	/**
	 * The status stays a raw int, so a deserializer can set a code with no matching constant. For
	 * example, 7 stays 7 in equals and hashCode but reads back as ERROR through getStatus.
	 */
	private int status;
	private int current_points;
	private int left_points;
	private int need_points;
	private String error_message;

	public OrderDrivingLicenseStatus getStatus() {
		return OrderDrivingLicenseStatus.valueOf(status);
	}

	/**
	 * Passing null throws NullPointerException at status.getValue(), since there is no null check.
	 */
	public void setStatus(OrderDrivingLicenseStatus status) {
		this.status = status.getValue();
	}

	public int getCurrent_points() {
		return current_points;
	}

	public void setCurrent_points(int current_points) {
		this.current_points = current_points;
	}

	public int getLeft_points() {
		return left_points;
	}

	public void setLeft_points(int left_points) {
		this.left_points = left_points;
	}

	public int getNeed_points() {
		return need_points;
	}

	public void setNeed_points(int need_points) {
		this.need_points = need_points;
	}

	public String getError_message() {
		return error_message;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		QueryDrivingLicenseResponse that = (QueryDrivingLicenseResponse) o;

		if (status != that.status)
			return false;
		if (current_points != that.current_points)
			return false;
		if (left_points != that.left_points)
			return false;
		if (need_points != that.need_points)
			return false;
		return !(error_message != null ? !error_message.equals(that.error_message) : that.error_message != null);
	}

	/**
	 * Builds the hash with a multiply-by-31 chain in field order, starting from the raw status
	 * int; a null error message adds 0.
	 */
	@Override
	public int hashCode() {
		int result = status;
		result = 31 * result + current_points;
		result = 31 * result + left_points;
		result = 31 * result + need_points;
		result = 31 * result + (error_message != null ? error_message.hashCode() : 0);
		return result;
	}

	/**
	 * Each constant carries the int code that is kept in the status field and returned by
	 * getValue.
	 */
	public static enum OrderDrivingLicenseStatus {
		OK(0), BAD(1), INSUFFICIENT(2), ERROR(3);
		
		private final int value;

		OrderDrivingLicenseStatus(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}

		/**
		 * This overloads the enum's built-in valueOf(String) rather than replacing it. Case 3
		 * falls through to default, so 3 and every code outside 0..2 (for example -1 or 4) map to
		 * ERROR.
		 */
		public static OrderDrivingLicenseStatus valueOf(int value) {
			OrderDrivingLicenseStatus status;
			switch (value) {
			case 0:
				status = OK;
				break;
			case 1:
				status = BAD;
				break;
			case 2:
				status = INSUFFICIENT;
				break;
			case 3:
			default:
				status = ERROR;
				break;
			}
			return status;
		}
	}
}
