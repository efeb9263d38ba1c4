/*
 * Holds one named group of Service entries together with an integer group type, which is decoded
 * through ServiceGroupType.from when read. No equals or hashCode is defined, so two groups are
 * equal only when they are the same instance.
 */
package cn.briletia.martin.model.beans.life.service;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceGroup implements Serializable {
    private static final long serialVersionUID = -6915078595013619496L;
    private String name;
    private int service_group_type;
    /**
     * getServices returns this same list, so changes made by a caller show up here.
     */
    private ArrayList<Service> services;

    public String getName() {
        return name;
    }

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
