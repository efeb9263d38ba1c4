/*
 * Serializable description of one indicator: text fields, an icon URL, a nested list of similar
 * indicators and a numeric level. getLevelTag and getLevelDrawable map levels 0, 1 and 2 to a
 * label and to an image from application resources. For any other level they differ: the label is
 * null, but the drawable falls back to the level 0 image.
 */
package cn.briletia.kizuna.model.beans;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import cn.briletia.common.AppContext;

import java.io.Serializable;
import java.util.List;

public class CarFault implements Serializable {

	private int id;

	private String desc;

	private String en_name;

	// 指导 ?
	private String guides;

	// Indicator Icon
	private String icon;

	// 0 日常提示灯，1警示提示灯，2故障指示灯
	private int level;

	// Indicator Name
	private String name;

	// 相似指示灯列表
	private List<CarFault> similars;

	// 解决方案
	private String solution;

	/**
	 * Sets only the icon URL and the name; id and level stay 0, so getLevelTag on this entry
	 * returns the level 0 label.
	 */
	public static CarFault getFakeData() {
		CarFault fault = new CarFault();
		fault.setIcon("https://www.evastore.jp/upload/save_image/0808112534_5b6a549ea0696.jpg");
		fault.setName("EVA");
		return fault;
	}

	public String getDesc() {
		return desc;
	}

	public String getEn_name() {
		return en_name;
	}

	public String getGuides() {
		return guides;
	}

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Any level outside 0 to 2 returns null, for example level 3, so callers must handle a missing
	 * label.
	 */
	@Nullable
	public String getLevelTag() {
		switch (level) {
			case 0:
				return "日常指示灯";
			case 1:
				return "警示指示灯";
			case 2:
				return "故障指示灯";
			default:
				return null;
		}
	}

	/**
	 * Looks up drawables through the application-wide context from AppContext.get() rather than a
	 * caller's context; a level such as 5 falls to the default and gets the level 0 image.
	 */
	@Nullable
	public Drawable getLevelDrawable() {
		switch (level) {
			case 0:
				return AppContext.get().getResources().getDrawable(cn.briletia.kizuna.R.drawable.ac_faultlevel5_normal);
			case 1:
				return AppContext.get().getResources().getDrawable(cn.briletia.kizuna.R.drawable.ac_faultlevel5_medium);
			case 2:
				return AppContext.get().getResources().getDrawable(cn.briletia.kizuna.R.drawable.ac_faultlevel5_critical);
			default:
				return AppContext.get().getResources().getDrawable(cn.briletia.kizuna.R.drawable.ac_faultlevel5_normal);
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Each similar entry is itself a CarFault and can carry its own similars list.
	 */
	public List<CarFault> getSimilars() {
		return similars;
	}

	public String getSolution() {
		return solution;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public void setGuides(String guides) {
		this.guides = guides;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSimilars(List<CarFault> similars) {
		this.similars = similars;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}
}
