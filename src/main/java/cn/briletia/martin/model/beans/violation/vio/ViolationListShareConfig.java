/*
 * Carries a mood code and a list of ViolationListShareInfo entries, and can pick one entry from
 * that list at random.
 */
package cn.briletia.martin.model.beans.violation.vio;

import cn.briletia.violation.model.beans.violation.vio.ViolationListShareInfo;
import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class ViolationListShareConfig implements Serializable{
	private static final long serialVersionUID = 2567374171075636971L;
	/**
	 * These are the three mood codes; setMood stores any int without checking it against them.
	 */
	public static final int MOOD_SADNESS = 0;
	public static final int MOOD_WHATEVER = 1;
	public static final int MOOD_OH_MY = 2;
	
	private int mood;
	private List<ViolationListShareInfo> infos;
	
	public int getMood() {
		return mood;
	}
	public void setMood(int mood) {
		this.mood = mood;
	}
	public List<ViolationListShareInfo> getInfos() {
		return infos;
	}
	public void setInfos(List<ViolationListShareInfo> infos) {
		this.infos = infos;
	}
	
	/**
	 * Returns null if the list is null or empty. Otherwise it seeds a new Random with the current
	 * millisecond and picks an index from 0 to size-1 (0, 1 or 2 for three entries). Calls made in
	 * the same millisecond get the same seed and so the same entry.
	 */
	public ViolationListShareInfo randomViolationListShareInfo(){
		if (infos == null || infos.isEmpty()) {
			return null;
		}
		Random random = new Random(System.currentTimeMillis());
		return infos.get(random.nextInt(infos.size()));
	}
}
