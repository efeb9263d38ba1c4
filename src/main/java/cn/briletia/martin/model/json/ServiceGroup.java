/*
 * A named group of Service entries. Its group type is stored as an int and mapped to a
 * ServiceGroupType when read.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceGroup implements Serializable {

	private static final long serialVersionUID = -6915078595013619496L;

	private String name;
	private int service_group_type;
	private ArrayList<Service> services;
	public String getName() {
		return name;
	}
	/**
	 * Unknown codes, such as 7, read as NONE. An unset field is 0, so it reads as HOT rather than
	 * NONE.
	 */
	public ServiceGroupType getService_group_type() {
		return ServiceGroupType.from(service_group_type);
	}
	public ArrayList<Service> getServices() {
		return services;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setService_group_type(int service_group_type) {
		this.service_group_type = service_group_type;
	}
	public void setServices(ArrayList<Service> services) {
		this.services = services;
	}
}
