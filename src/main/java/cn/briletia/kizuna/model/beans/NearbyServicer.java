package cn.briletia.kizuna.model.beans;

import java.io.Serializable;

/**
 * 附近的一家门店（4S 店、维修店或加油站）；类型对应 VehicleTabView 的页：0 4S 店，1 维修店，2 加油站。
 */
public class NearbyServicer implements Serializable {

	private String name;

	private String address;

	private String phone;

	private float avgscore;

	/**
	 * 与当前位置的距离，米
	 */
	private double distance;

	private double latitude;

	private double longitude;

	/**
	 * 埋点里的门店分类
	 */
	public static String getServicerEventType(int type) {
		switch (type) {
			case 0:
				return "4S店";
			case 1:
				return "维修店";
			case 2:
				return "加油站";
			default:
				return "";
		}
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public float getAvgscore() {
		return avgscore;
	}

	public double getDistance() {
		return distance;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
