/*
 * Defines string constants identifying push platforms; each value equals its constant name, so
 * XINGE is "XINGE", and code comparing a platform type must match that exact uppercase text.
 */
package com.lorvatec.monitor;

public class PushProvider {

	/**
	 * 信鸽推送平台标识
	 */
	public static final String XINGE = "XINGE";

	/**
	 * 阿里推送平台标识
	 */
	public static final String ALI = "ALI";

	/**
	 * 极光推送平台标识
	 */
	public static final String JPUSH = "JPUSH";
	
	/**
	 * 个推推送平台标识
	 */
	public static final String GETUI = "GETUI";
	
	public static final String UMENG = "UMENG";

	public static final String BAIDU = "BAIDU";
	
	public static final String HUAWEI = "HUAWEI";
	
	public static final String YUNBA = "YUNBA";
	
	public static final String XIAOMI = "XIAOMI";
	
	public static final String IXINTUI = "IXINTUI";
	
	public static final String ARROWNOCK = "ARROWNOCK";

}
