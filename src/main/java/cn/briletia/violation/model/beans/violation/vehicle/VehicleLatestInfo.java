/*
 * Gathers a vehicle list, two lists of service entries, service groups, banners and an int count
 * into one serializable object. Only the two ad getters create an empty list when the field is
 * null and store it, so they never return null; the other getters return the field as set,
 * possibly null. equals and hashCode go through java.util.Objects over all six fields.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import androidx.annotation.NonNull;

import cn.briletia.martin.model.beans.main.service.ServiceWithDsp;
import cn.briletia.martin.model.beans.main.service.SimpleService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 所有车辆及相关服务信息
 */

public class VehicleLatestInfo implements Serializable {
	private static final long serialVersionUID = 4719881931594341784L;
	/**
	 * 车辆列表
	 */
	private List<Vehicle> vehicles;
	/**
	 * 保险相关服务
	 */
	private List<SimpleService> insurance_ads;
	/**
	 * 年检相关服务
	 */
	private List<SimpleService> inspection_ads;
	/**
	 * 分组信息
	 */
	private List<VehicleServiceGroup> service_groups;
	/**
	 * 违章轮播图
	 */
	private List<ServiceWithDsp> vio_banners;
	private int fake_user_count;

	public int getFake_user_count() {
		return fake_user_count;
	}

	/**
	 * Storing the new list lets adds on the returned list persist, but it also changes equality:
	 * before this call a null field is unequal to another object's empty list, and afterwards they
	 * are equal.
	 */
	@NonNull
	public List<SimpleService> getInspection_ads() {
		if (inspection_ads == null) inspection_ads = new ArrayList<>();
		return inspection_ads;
	}

	@NonNull
	public List<SimpleService> getInsurance_ads() {
		if (insurance_ads == null) insurance_ads = new ArrayList<>();
		return insurance_ads;
	}

	public List<VehicleServiceGroup> getService_groups() {
		return service_groups;
	}

	public List<Vehicle> getVehicles() {
		return vehicles;
	}

	public List<ServiceWithDsp> getVio_banners() {
		return vio_banners;
	}

	public void setFake_user_count(int fake_user_count) {
		this.fake_user_count = fake_user_count;
	}

	public void setInspection_ads(List<SimpleService> inspection_ads) {
		this.inspection_ads = inspection_ads;
	}

	public void setInsurance_ads(List<SimpleService> insurance_ads) {
		this.insurance_ads = insurance_ads;
	}

	public void setService_groups(List<VehicleServiceGroup> service_groups) {
		this.service_groups = service_groups;
	}

	public void setVehicles(List<Vehicle> vehicles) {
		this.vehicles = vehicles;
	}

	public void setVio_banners(List<ServiceWithDsp> vio_banners) {
		this.vio_banners = vio_banners;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		VehicleLatestInfo that = (VehicleLatestInfo) o;
		return fake_user_count == that.fake_user_count &&
				Objects.equals(vehicles, that.vehicles) &&
				Objects.equals(insurance_ads, that.insurance_ads) &&
				Objects.equals(inspection_ads, that.inspection_ads) &&
				Objects.equals(service_groups, that.service_groups) &&
				Objects.equals(vio_banners, that.vio_banners);
	}

	@Override
	public int hashCode() {
		// Objects.hash boxes the count and accepts null lists. Its argument order differs from
		// equals, which only changes the hash value.
		return Objects.hash(vehicles, insurance_ads, inspection_ads, service_groups, fake_user_count, vio_banners);
	}
}
