package cn.briletia.common.net.client;

import cn.briletia.common.net.NetConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * API 请求发出前经 NetConfig.prepareApiRequest 补上签名等头部。
 */
public class ApiRequestInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Request.Builder builder = request.newBuilder();
		NetConfig.getInstance().prepareApiRequest(request, builder);
		return chain.proceed(builder.build());
	}
}
