/*
 * Extends ServiceGroup with a channel list, a style code, an order number and a summary, all plain
 * bean properties with no logic in their accessors. equals needs the same runtime class and
 * super.equals before comparing the four added fields. hashCode starts from super.hashCode, so
 * both build on whatever the parent compares.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import cn.briletia.martin.model.beans.main.service.ServiceGroup;

import java.io.Serializable;
import java.util.List;

/**
 * 直接继承服务分组
 */

public class VehicleServiceGroup extends ServiceGroup implements Serializable {
	private static final long serialVersionUID = -6789330464301938135L;
	private List<VehicleChannel> vehicle_channels;
	private int group_style;
	private int order;
	private String summary;

	public int getGroup_style() {
		return group_style;
	}

	public int getOrder() {
		return order;
	}

	public String getSummary() {
		return summary;
	}

	public List<VehicleChannel> getVehicle_channels() {
		return vehicle_channels;
	}

	public void setGroup_style(int group_style) {
		this.group_style = group_style;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setVehicle_channels(List<VehicleChannel> vehicle_channels) {
		this.vehicle_channels = vehicle_channels;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Inherited fields are left to ServiceGroup; the getClass check above already rules out a
		// plain ServiceGroup argument.
		if (!super.equals(o)) return false;

		VehicleServiceGroup that = (VehicleServiceGroup) o;

		if (group_style != that.group_style) return false;
		if (order != that.order) return false;
		if (vehicle_channels != null ? !vehicle_channels.equals(that.vehicle_channels) : that.vehicle_channels != null)
			return false;
		return summary != null ? summary.equals(that.summary) : that.summary == null;
	}

	@Override
	public int hashCode() {
		// Equal objects hash alike only if the parent's hashCode agrees with its own equals.
		int result = super.hashCode();
		result = 31 * result + (vehicle_channels != null ? vehicle_channels.hashCode() : 0);
		result = 31 * result + group_style;
		result = 31 * result + order;
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		return result;
	}
}
