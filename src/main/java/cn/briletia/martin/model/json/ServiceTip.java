/*
 * Holds a start time, an end time and a tip URL, set through either constructor or the setters.
 * The no-argument constructor leaves them as 0, 0 and null. equals and hashCode use the same three
 * fields, so they agree.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class ServiceTip implements Serializable {

	private static final long serialVersionUID = 2633485690198650521L;

	private int start_time;
	private int end_time;
	private String tip_url;
	
	public ServiceTip(int startTime, int endTime, String tipUrl){
		this.start_time = startTime;
		this.end_time = endTime;
		this.tip_url = tipUrl;
	}
	
	public ServiceTip(){
	}
	
	/**
	 * hashCode is overridden alongside this equals, so equal tips hash alike, including when
	 * Service.hashCode calls tip.hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServiceTip other = (ServiceTip) obj;
		// Both times must match exactly, and tip_url must be null on both sides or equal by
		// String.equals.
		if (end_time != other.end_time)
			return false;
		if (start_time != other.start_time)
			return false;
		if (tip_url == null) {
			if (other.tip_url != null)
				return false;
		} else if (!tip_url.equals(other.tip_url))
			return false;
		return true;
	}
	@Override
	public int hashCode() {
		// Starts at 1, then folds in end_time, start_time and tip_url using 31. With end_time 10,
		// start_time 5 and a null URL: 31+10=41, then 41*31+5=1276, then 1276*31=39556.
		final int prime = 31;
		int result = 1;
		result = prime * result + end_time;
		result = prime * result + start_time;
		result = prime * result + ((tip_url == null) ? 0 : tip_url.hashCode());
		return result;
	}
	public int getEnd_time() {
		return end_time;
	}
	public int getStart_time() {
		return start_time;
	}
	public String getTip_url() {
		return tip_url;
	}
	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}
	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}
	public void setTip_url(String tip_url) {
		this.tip_url = tip_url;
	}
}
