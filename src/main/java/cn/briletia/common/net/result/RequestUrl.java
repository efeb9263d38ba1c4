/*
 * Wraps a request's HttpUrl in a public field.
 */
package cn.briletia.common.net.result;

import okhttp3.HttpUrl;

public class RequestUrl {
	public HttpUrl url;

	public RequestUrl(HttpUrl url) {
		this.url = url;
	}
}
