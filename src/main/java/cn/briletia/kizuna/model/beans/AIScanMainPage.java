/*
 * Serializable holder for one page's data: a list of services, a list of fault groups and one
 * vehicle, read and written through plain accessors with no checks.
 */
package cn.briletia.kizuna.model.beans;

import cn.briletia.martin.model.beans.main.service.Service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AIScanMainPage implements Serializable {

	// 应用
	private List<Service> assistants;

	// 热门故障
	private ArrayList<FaultGroup> groups;

	// 车辆信息
	private SimpleVehicle vehicles;

	public List<Service> getAssistants() {
		return assistants;
	}

	/**
	 * Typed as ArrayList rather than List, so setGroups only accepts that concrete type.
	 */
	public ArrayList<FaultGroup> getGroups() {
		return groups;
	}

	public SimpleVehicle getVehicles() {
		return vehicles;
	}

	public void setAssistants(List<Service> assistants) {
		this.assistants = assistants;
	}

	public void setGroups(ArrayList<FaultGroup> groups) {
		this.groups = groups;
	}

	public void setVehicles(SimpleVehicle vehicles) {
		this.vehicles = vehicles;
	}
}
