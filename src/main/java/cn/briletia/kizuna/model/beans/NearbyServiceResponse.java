/*
 * Serializable page of nearby results, split into three lists of NearbyServicer (oil stations,
 * dealers and servicers), plus two integer counts.
 */
package cn.briletia.kizuna.model.beans;

import java.io.Serializable;
import java.util.List;

public class NearbyServiceResponse implements Serializable {

	/**
	 * Both counts are plain ints; nothing here checks them against the list sizes.
	 */
	private int tatal;

	private int total_page;

	/**
	 * The three lists share one element type and are set independently; any of them stays null
	 * until its setter is called.
	 */
	private List<NearbyServicer> oil_stations;

	private List<NearbyServicer> dealers;

	private List<NearbyServicer> servicers;

	public List<NearbyServicer> getDealers() {
		return dealers;
	}

	public List<NearbyServicer> getOil_stations() {
		return oil_stations;
	}

	public List<NearbyServicer> getServicers() {
		return servicers;
	}

	public int getTatal() {
		return tatal;
	}

	public int getTotal_page() {
		return total_page;
	}

	public void setDealers(List<NearbyServicer> dealers) {
		this.dealers = dealers;
	}

	public void setOil_stations(List<NearbyServicer> oil_stations) {
		this.oil_stations = oil_stations;
	}

	public void setServicers(List<NearbyServicer> servicers) {
		this.servicers = servicers;
	}

	public void setTatal(int tatal) {
		this.tatal = tatal;
	}

	public void setTotal_page(int total_page) {
		this.total_page = total_page;
	}
}
