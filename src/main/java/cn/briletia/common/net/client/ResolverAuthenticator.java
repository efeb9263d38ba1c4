/*
 * Handles 401 responses for the client it is installed on. It reads an error code from the
 * response body and asks NetConfig for a resolver registered for that code. If that resolver
 * succeeds, it retries the original request after preparePlainRequest has updated a copy of it.
 * Returning null stops the retry and leaves the 401 with the caller.
 */
package cn.briletia.common.net.client;

import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.net.NetConfig;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.Logger;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class ResolverAuthenticator implements Authenticator {

	/**
	 * 找到一个对应的 ResponseResolver
	 */
	private NetConfig.ResponseResolver findResolver(Response response) {
		String bodyString = null;
		NetConfig.ResponseResolver resolver = null;

		try {
			// Reading the body consumes it, and any failure while reading or parsing, including a
			// missing body, yields null.
			bodyString = response.body().string();
			Logger.infoWithTag("Authenticator", "bodyString"+bodyString);

			int code = JsonUtils2.fromJson(bodyString, ErrorResp.class).code;

			resolver = NetConfig.getInstance().getResolver(code);
			if (resolver == null) {
				Logger.errorWithTag("Authenticator", String.format("Authenticator run into problem [401-%s]. without resolver.", code));
				return null;
			}

			return resolver;
		} catch (Throwable e) {
			Logger.errorWithTag("Authenticator", "Authenticator face problem, response can not parsed as ErrorResp.");
			return null;
		}
	}

	private int countPriorResponses(Response response) {
		int count = 1;
		r:do {
			response = response.priorResponse();
			if (response != null) {
				++count;
			} else {
				break r;
			}
		} while (true);
		return count;
	}

	@Override
	public Request authenticate(Route route, Response response) throws IOException {
		// The count includes this response, so with a maximum of 3 the third 401 in a chain gives
		// 3 and stops.
		if (countPriorResponses(response) >= NetConfig.getInstance().getMaxAuthAttempts()) {
			return null;
		}

		NetConfig.ResponseResolver resolver = findResolver(response);
		if (resolver == null) {
			return null;
		}

		if (!resolver.resolve(route, response)) {
			return null;
		}

		Request.Builder builder = response.request().newBuilder();
		NetConfig.getInstance().preparePlainRequest(response.request(), builder);
		return builder.build();
	}
}
