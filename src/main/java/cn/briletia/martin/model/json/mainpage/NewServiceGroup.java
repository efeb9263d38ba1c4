/*
 * Named group of NewService entries used in HomeLatestInfo.service_groups; getServices returns the
 * stored list as is, so it is null until setServices is called.
 */
package cn.briletia.martin.model.json.mainpage;

import java.io.Serializable;
import java.util.ArrayList;

public class NewServiceGroup implements Serializable {
	private static final long serialVersionUID = -4752963372705409434L;
	
	private String name;
	private ArrayList<NewService> services;
	
	public String getName() {
		return name;
	}
	public ArrayList<NewService> getServices() {
		return services;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setServices(ArrayList<NewService> services) {
		this.services = services;
	}
}
