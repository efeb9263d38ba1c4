/*
 * Serializable record of a lottery code: the lottery id, the code, the user, the oil station id
 * and name, the order id and a share flag. equals and hashCode both cover all seven instance
 * fields. Instances therefore compare by content and work as keys in hash sets and maps.
 */
package cn.briletia.martin.model.beans.oil.pay;

import java.io.Serializable;

public class LotteryCode implements Serializable {

	private static final long serialVersionUID = -3896861965988040355L;
	private int lottery_id;
	private int code;
	private int user_id;
	private int oil_station_id;
	private String oil_station_name;
	private String order_id;
	/**
	 * Held as an int, not a boolean, so any two different values make two codes unequal.
	 */
	private int is_share_code;

	public int getLottery_id() {
		return lottery_id;
	}

	public void setLottery_id(int lottery_id) {
		this.lottery_id = lottery_id;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getOil_station_id() {
		return oil_station_id;
	}

	public void setOil_station_id(int oil_station_id) {
		this.oil_station_id = oil_station_id;
	}

	public String getOil_station_name() {
		return oil_station_name;
	}

	public void setOil_station_name(String oil_station_name) {
		this.oil_station_name = oil_station_name;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getIs_share_code() {
		return is_share_code;
	}

	public void setIs_share_code(int is_share_code) {
		this.is_share_code = is_share_code;
	}

	/**
	 * Requires the exact same class. Then it compares the five int fields, and finally the two
	 * strings null-safely, where two nulls count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		LotteryCode that = (LotteryCode) o;

		if (lottery_id != that.lottery_id)
			return false;
		if (code != that.code)
			return false;
		if (user_id != that.user_id)
			return false;
		if (oil_station_id != that.oil_station_id)
			return false;
		if (is_share_code != that.is_share_code)
			return false;
		if (oil_station_name != null ? !oil_station_name.equals(that.oil_station_name) : that.oil_station_name != null)
			return false;
		return order_id != null ? order_id.equals(that.order_id) : that.order_id == null;

	}

	/**
	 * Uses the same field set as equals but a different order, with is_share_code last; the order
	 * doesn't affect consistency. For example, lottery_id 1, code 2 and user_id 0 give 1, then 33,
	 * then 1023.
	 */
	@Override
	public int hashCode() {
		int result = lottery_id;
		result = 31 * result + code;
		result = 31 * result + user_id;
		result = 31 * result + oil_station_id;
		result = 31 * result + (oil_station_name != null ? oil_station_name.hashCode() : 0);
		result = 31 * result + (order_id != null ? order_id.hashCode() : 0);
		result = 31 * result + is_share_code;
		return result;
	}
}
