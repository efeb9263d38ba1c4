/*
 * Answers 401 responses on the API client by parsing the body's error code, looking up NetConfig's
 * resolver for it and letting that resolver try to recover the session. On success, the same
 * request is rebuilt through prepareApiRequest and sent again. A missing resolver, a failed
 * resolve or too many attempts return null, so OkHttp gives up and returns the 401.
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

public class SessionAuthenticator implements Authenticator {

	/**
	 * 找到一个对应的 ResponseResolver
	 */
	private NetConfig.ResponseResolver findResolver(Response response) {
		String bodyString = null;
		NetConfig.ResponseResolver resolver = null;

		try {
			// This consumes the body, and any failure reading or parsing, including a missing
			// body, falls to the catch and returns null.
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
		// Counting starts at 1 for this response, so with a maximum of 3 a chain of three 401s
		// gives 3 and the retrying ends.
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
		NetConfig.getInstance().prepareApiRequest(response.request(), builder);
		return builder.build();
	}
}
