/*
 * Serializable holder for a single integer start-time value, exposed through one getter and one
 * setter named after the field.
 */
package cn.briletia.martin.model.beans.life.onroad;

import java.io.Serializable;

public class OnroadStartTime implements Serializable {
	private static final long serialVersionUID = -5259951503156798529L;

	private int onroad_start_time;

	public int getOnroad_start_time() {
		return onroad_start_time;
	}

	public void setOnroad_start_time(int onroad_start_time) {
		this.onroad_start_time = onroad_start_time;
	}
}
