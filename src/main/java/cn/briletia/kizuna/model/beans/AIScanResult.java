/*
 * Serializable scan result holding an id, a status code, an image URL and a list of CarFault
 * entries. getFakeData builds a sample with status OK and six entries taken from
 * CarFault.getFakeData.
 */
package cn.briletia.kizuna.model.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AIScanResult implements Serializable {

	/**
	 * Values for the status field. A new instance has status 0, which reads as STATE_FAIL until
	 * setStatus is called.
	 */
	public static final int STATE_FAIL = 0;
	public static final int STATE_OK = 1;
	public static final int STATE_SELF_SCAN = 2;

	// 故障标号
	private int recg_id;

	// 状态
	private int status;

	// 图片
	private String img_url;

	// 故障列表
	private List<CarFault> indicators;

	/**
	 * Leaves recg_id at 0; each of the six entries is a separate CarFault, because
	 * CarFault.getFakeData creates a new one on every call.
	 */
	public static AIScanResult getFakeData() {
		AIScanResult result = new AIScanResult();
		result.setStatus(STATE_OK);
		result.setImg_url("https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=2728458851,453887017&fm=26&gp=0.jpg");
		ArrayList<CarFault> indicators = new ArrayList<>();
		indicators.add(CarFault.getFakeData());
		indicators.add(CarFault.getFakeData());
		indicators.add(CarFault.getFakeData());
		indicators.add(CarFault.getFakeData());
		indicators.add(CarFault.getFakeData());
		indicators.add(CarFault.getFakeData());
		result.setIndicators(indicators);
		return result;
	}

	public String getImg_url() {
		return img_url;
	}

	public List<CarFault> getIndicators() {
		return indicators;
	}

	public int getRecg_id() {
		return recg_id;
	}

	public int getStatus() {
		return status;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setIndicators(List<CarFault> indicators) {
		this.indicators = indicators;
	}

	public void setRecg_id(int recg_id) {
		this.recg_id = recg_id;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
