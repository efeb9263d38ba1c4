package cn.briletia.common.net.client;

import cn.briletia.common.net.NetConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 普通请求发出前经 NetConfig.preparePlainRequest 补上头部。
 */
public class PlainRequestInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Request.Builder builder = request.newBuilder();
		NetConfig.getInstance().preparePlainRequest(request, builder);
		return chain.proceed(builder.build());
	}
}
