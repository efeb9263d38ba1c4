/*
 * Groups services under a name, a type and an id, and also carries product group items, a home
 * page service list and a bd_martin string. The getters for services and product_items return an
 * empty list in place of null, so callers can iterate without a null check; the other getters
 * return the stored values as they are. Equality and hashing cover the id, name, type, the three
 * lists and bd_martin, but not image_url, so two groups that differ only in image are equal.
 */
package cn.briletia.martin.model.beans.main.service;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ServiceGroup implements Serializable {
    private static final long serialVersionUID = -6915078595013619496L;
    private String image_url;
    private int service_group_id;
    private String group_name;
    private List<Service> services;
    private int group_type;
    private List<ProductGroupItem> product_items;
    private String bd_martin;

    /**
     * Kept apart from services. Both equals and hashCode compare it, and its getter may return
     * null.
     */
    private List<Service> home_all_services;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceGroup that = (ServiceGroup) o;

        if (service_group_id != that.service_group_id) return false;
        if (group_type != that.group_type) return false;
        if (group_name != null ? !group_name.equals(that.group_name) : that.group_name != null) return false;
        // List equality compares elements one by one in order, using Service.equals and
        // ProductGroupItem.equals for each element.
        if (services != null ? !services.equals(that.services) : that.services != null) return false;
        if (bd_martin != null ? !bd_martin.equals(that.bd_martin) : that.bd_martin != null) return false;
        if (home_all_services != null ? !home_all_services.equals(that.home_all_services) : that.home_all_services != null)
            return false;
        return product_items != null ? product_items.equals(that.product_items) : that.product_items == null;

    }

    public String getBd_martin() {
        return bd_martin;
    }

    public String getGroup_name() {
        return group_name;
    }

    public int getGroup_type() {
        return group_type;
    }

    public List<Service> getHome_all_services() {
        return home_all_services;
    }

    public String getImage_url() {
        return image_url;
    }

    public List<ProductGroupItem> getProduct_items() {
        // The empty list from Collections cannot be modified, so adding to the result fails when
        // no list was set. Set a list through setProduct_items first.
        return product_items == null ? Collections.<ProductGroupItem>emptyList() : product_items;
    }

    public int getService_group_id() {
        return service_group_id;
    }

    /**
     * Always 0, whatever group_type holds.
     */
    public int getType() {
        return 0;
    }

    public List<Service> getServices() {
        return services == null ? Collections.<Service>emptyList() : services;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals and likewise leaves out image_url, which keeps hashCode
        // consistent with equals.
        int result = service_group_id;
        result = 31 * result + (group_name != null ? group_name.hashCode() : 0);
        result = 31 * result + (services != null ? services.hashCode() : 0);
        result = 31 * result + group_type;
        result = 31 * result + (product_items != null ? product_items.hashCode() : 0);
        result = 31 * result + (bd_martin != null ? bd_martin.hashCode() : 0);
        result = 31 * result + (home_all_services != null ? home_all_services.hashCode() : 0);
        return result;
    }

    public void setBd_martin(String bd_martin) {
        this.bd_martin = bd_martin;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGroup_type(int group_type) {
        this.group_type = group_type;
    }

    public void setHome_all_services(List<Service> home_all_services) {
        this.home_all_services = home_all_services;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setProduct_items(List<ProductGroupItem> product_items) {
        this.product_items = product_items;
    }

    public void setService_group_id(int service_group_id) {
        this.service_group_id = service_group_id;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }
}
