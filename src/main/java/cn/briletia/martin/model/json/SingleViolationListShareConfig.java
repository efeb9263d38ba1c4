/*
 * Pairs a ViolationListShareInfo with an int mood. Both are stored exactly as given, and this
 * class maps mood values to no meaning.
 */
package cn.briletia.martin.model.json;

import cn.briletia.violation.model.beans.violation.vio.ViolationListShareInfo;
import java.io.Serializable;

public class SingleViolationListShareConfig implements Serializable {

	private static final long serialVersionUID = -5879968932845042173L;

	private ViolationListShareInfo info;
	private int mood;
	public ViolationListShareInfo getInfo() {
		return info;
	}
	public int getMood() {
		return mood;
	}
	public void setInfo(ViolationListShareInfo info) {
		this.info = info;
	}
	public void setMood(int mood) {
		this.mood = mood;
	}
}
