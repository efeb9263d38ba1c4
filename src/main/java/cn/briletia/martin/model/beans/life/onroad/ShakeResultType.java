/*
 * Two result kinds with fixed integer codes 0 and 1, read through getValue.
 */
package cn.briletia.martin.model.beans.life.onroad;

public enum ShakeResultType {

	/**
	 * 大Pk结果
	 */
	PK(0),
	/**
	 * 全国排名
	 */
	COUNTRY_RANK_LIST(1);

	private int value;

	private ShakeResultType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
