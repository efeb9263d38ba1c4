/*
 * Serializable pair of a province name and its alias that travels as an intent extra; toString
 * puts the alias first, followed by two spaces.
 */
package cn.briletia.martin.activity;

import java.io.Serializable;

/**
 * Represents a car prefix
 */
public class ChooseProvinceAlias$ProAlias implements Serializable {

	private String mProvince;
	private String mAlias;

	public ChooseProvinceAlias$ProAlias(String province, String alias) {
		mProvince = province;
		mAlias = alias;
	}

	public String getAlias() {
		return mAlias;
	}

	public String getProvince() {
		return mProvince;
	}

	@Override
	public String toString() {
		return mAlias + "  " + mProvince;
	}
}
