package com.youzan.sdk.loader.image.interfaces;

/**
 * 用于传入图片加载器实例工厂类，
 * SDK会在有图片加载需求时，自行构建实例。
 */
public interface ImageLoaderFactory {
	
	/**
	 * 构建一个实例。
	 */
	ImageLoaderProvider newInstance();
	
}
