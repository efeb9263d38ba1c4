/*
 * Describes one category: an optional string code, a recommended value, a sequence, a theme name
 * and a numeric id. getIdentifier yields a string key that prefers the code and falls back to the
 * id. getCode returns the code converted through OptionalType rather than the raw string. Equality
 * and hashing cover all five instance fields.
 */
package cn.briletia.news.beans;

import cn.briletia.common.util.StringUtils;

import java.io.Serializable;

public class Classify implements Serializable {

	public static final int CLASSIFY_DEFAULT = 0;
	
	private String code;
	private int recommended;
	private int sequence;
	private String theme;
	private int classify_id;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Classify classify = (Classify) o;

		if (recommended != classify.recommended) return false;
		if (sequence != classify.sequence) return false;
		if (classify_id != classify.classify_id) return false;
		if (code != null ? !code.equals(classify.code) : classify.code != null) return false;
		return theme != null ? theme.equals(classify.theme) : classify.theme == null;
	}

	@Override
	public int hashCode() {
		int result = code != null ? code.hashCode() : 0;
		result = 31 * result + recommended;
		result = 31 * result + sequence;
		result = 31 * result + (theme != null ? theme.hashCode() : 0);
		result = 31 * result + classify_id;
		return result;
	}

	public int getClassify_id() {
		return classify_id;
	}

	/**
	 * The raw string is never returned from here; the conversion runs again on every call.
	 */
	public OptionalType getCode() {
		return OptionalType.getOptionalType(code);
	}
	
	/**
	 * With a blank code and classify_id 12 the result is "classify_id:12"; otherwise the code
	 * itself is returned unchanged.
	 */
	public String getIdentifier()
	{
		if(StringUtils.isBlank(code))
			return "classify_id:" + classify_id;
		return code;
	}

	public int getRecommended() {
		return recommended;
	}
	public int getSequence() {
		return sequence;
	}
	public String getTheme() {
		return theme;
	}
	public void setClassify_id(int classify_id) {
		this.classify_id = classify_id;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setRecommended(int recommended) {
		this.recommended = recommended;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
}
