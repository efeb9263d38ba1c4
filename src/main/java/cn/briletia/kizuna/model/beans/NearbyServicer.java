package cn.briletia.kizuna.model.beans;

import java.io.Serializable;

/**
 * 附近的服务商（4S 店、维修店或加油站）：电话、评分和距离（米）
 */
public class NearbyServicer implements Serializable {

	private String phone;

	private double avgscore;

	private int distance;

	/**
	 * 神策事件里的店铺分类，type 为附近服务页的标签：0 为 4S 店，1 为维修店，2 为加油站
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

	public String getPhone() {
		return phone;
	}

	public double getAvgscore() {
		return avgscore;
	}

	public int getDistance() {
		return distance;
	}
}
