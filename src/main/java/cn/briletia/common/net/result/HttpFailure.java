/*
 * Pairs a failed request's URL with the HttpException describing the failure, in public fields.
 */
package cn.briletia.common.net.result;

import cn.briletia.common.exception.HttpException;

import okhttp3.HttpUrl;

/**
 * 请求失败的结果。
 */
public class HttpFailure {
	public HttpUrl url;
	public HttpException error;

	public HttpFailure(HttpUrl url, HttpException error) {
		this.url = url;
		this.error = error;
	}

}
