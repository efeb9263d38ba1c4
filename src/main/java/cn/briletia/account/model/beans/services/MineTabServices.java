/*
 * Holds the service lists, banners and vehicle shown on a tab as a serializable bean filled
 * through its setters. Equality and hashing cover the same six fields, so equal instances hash
 * alike: the wallet, common, bottom banner, service and tool lists, and the vehicle.
 * my_business_banners takes part in neither.
 */
package cn.briletia.account.model.beans.services;

import cn.briletia.martin.model.beans.MyBusinessBanner;
import cn.briletia.martin.model.beans.main.service.Service;
import cn.briletia.martin.model.beans.main.service.ServiceWithDsp;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class MineTabServices  implements Serializable {



	/**
	 * Fixed serial version so that serialized instances stay readable while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 8762664505613531088L;

	private List<Service> my_wallet_service;
	private List<Service> my_common_service;
	private List<ServiceWithDsp> my_bottom_banner;
	private List<Service> my_service;
	private List<Service> my_tool;
	private Vehicle my_vehicle;
	private List<MyBusinessBanner> my_business_banners;

	/**
	 * Leaves every field null until the setters run.
	 */
	public MineTabServices() {

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses instanceof rather than getClass, so a subclass instance can equal this one; a null
		// argument also returns false here.
		if (!(o instanceof MineTabServices)) return false;
		MineTabServices services = (MineTabServices) o;
		// Returns false as soon as any of the six fields differ under Objects.equals, which treats
		// two nulls as equal, and returns true only when all six match.
		return !Objects.equals(getMy_wallet_service(), services.getMy_wallet_service())
				|| !Objects.equals(getMy_common_service(), services.getMy_common_service())
				|| !Objects.equals(getMy_bottom_banner(), services.getMy_bottom_banner())
				|| !Objects.equals(getMy_service(), services.getMy_service())
				|| !Objects.equals(getMy_tool(), services.getMy_tool())
				|| !Objects.equals(getMy_vehicle(), services.getMy_vehicle()) ? false : true;
	}

	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares; null fields contribute zero inside
		// Objects.hash.
		return Objects.hash(getMy_wallet_service(), getMy_common_service(), getMy_bottom_banner(), getMy_service(), getMy_tool(), getMy_vehicle());
	}

	public List<ServiceWithDsp> getMy_bottom_banner() {
		return my_bottom_banner;
	}

	public List<MyBusinessBanner> getMy_business_banners() {
		return my_business_banners;
	}

	public List<Service> getMy_common_service() {
		return my_common_service;
	}

	public List<Service> getMy_service() {
		return my_service;
	}

	public List<Service> getMy_tool() {
		return my_tool;
	}

	public Vehicle getMy_vehicle() {
		return my_vehicle;
	}

	public List<Service> getMy_wallet_service() {
		return my_wallet_service;
	}

	public void setMy_bottom_banner(List<ServiceWithDsp> my_bottom_banner) {
		this.my_bottom_banner = my_bottom_banner;
	}

	public void setMy_business_banners(List<MyBusinessBanner> my_business_banners) {
		this.my_business_banners = my_business_banners;
	}

	public void setMy_common_service(List<Service> my_common_service) {
		this.my_common_service = my_common_service;
	}

	public void setMy_service(List<Service> my_service) {
		this.my_service = my_service;
	}

	public void setMy_tool(List<Service> my_tool) {
		this.my_tool = my_tool;
	}

	public void setMy_vehicle(Vehicle my_vehicle) {
		this.my_vehicle = my_vehicle;
	}

	public void setMy_wallet_service(List<Service> my_wallet_service) {
		this.my_wallet_service = my_wallet_service;
	}

}
