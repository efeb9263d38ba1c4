/*
 * Serializable named group of CarFault entries with a level, which getIndicatorDrawable maps to a
 * group image.
 */
package cn.briletia.kizuna.model.beans;

import android.graphics.drawable.Drawable;

import cn.briletia.common.AppContext;

import java.io.Serializable;
import java.util.List;

public class FaultGroup implements Serializable {

	private int level;

	// 组名
	private String name;

	private List<CarFault> indicators;

	/**
	 * Levels 0, 1 and 2 each pick a resource through AppContext.get(). Any other level returns
	 * null, unlike CarFault.getLevelDrawable, which falls back to an image, so callers must allow
	 * null.
	 */
	public Drawable getIndicatorDrawable() {
		switch (level) {
			case 0:
				return AppContext.get().getResources().getDrawable(cn.briletia.kizuna.R.drawable.ac_troublegroup5_normal);
			case 1:
				return AppContext.get().getResources().getDrawable(cn.briletia.kizuna.R.drawable.ico_troublegroup_middle);
			case 2:
				return AppContext.get().getResources().getDrawable(cn.briletia.kizuna.R.drawable.ac_troublegroup5_fatal);
			default:
				return null;
		}
	}

	public List<CarFault> getIndicators() {
		return indicators;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public void setIndicators(List<CarFault> indicators) {
		this.indicators = indicators;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}
}
