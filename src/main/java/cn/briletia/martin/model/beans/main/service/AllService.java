/*
 * Serializable holder for a list of ServiceGroup entries; equality and hashing depend only on that
 * list.
 */
package cn.briletia.martin.model.beans.main.service;

import java.io.Serializable;
import java.util.List;

public class AllService implements Serializable {

	private static final long serialVersionUID = 2884215433129827958L;
	List<ServiceGroup> service_groups;

	public List<ServiceGroup> getService_groups() {
		return service_groups;
	}

	public void setService_groups(List<ServiceGroup> service_groups) {
		this.service_groups = service_groups;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AllService that = (AllService) o;

		// A null list equals only another null list, never an empty one.
		return service_groups != null ? service_groups.equals(that.service_groups) : that.service_groups == null;

	}

	@Override
	public int hashCode() {
		// A null list hashes to 0 while an empty list hashes to 1 under the List contract, which
		// matches equals keeping null and empty apart.
		return service_groups != null ? service_groups.hashCode() : 0;
	}
}
