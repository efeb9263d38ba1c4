/*
 * Plain mutable holder carrying an API call's URL, code, success flag and APIException together.
 */
package cn.briletia.common.net.result;

import cn.briletia.common.exception.APIException;

import okhttp3.HttpUrl;

public class ApiResult {
	public HttpUrl url;
	public APIException exception;
	public int code;
	public boolean success;
	
	public ApiResult(HttpUrl url, int code, APIException exception, boolean success) {
		this.url = url;
		this.code = code;
		this.exception = exception;
		this.success = success;
	}
}
