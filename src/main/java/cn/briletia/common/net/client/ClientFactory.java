package cn.briletia.common.net.client;

import cn.briletia.common.AppContext;
import cn.briletia.common.cache.CacheDirs;
import cn.briletia.common.net.NetConfig;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class ClientFactory {

	private static OkHttpClient apiClient, plainClient;

	private static HashMap<Integer, OkHttpClient> clientsByTimeout = new HashMap<>();

	private static Cache sharedCache;

	// Called only while holding the OkHttpClient.class lock.
	private static Cache getSharedCache() {
		if (sharedCache == null) {
			File cacheDir = CacheDirs.getCacheFile(AppContext.getContext(), NetConfig.getInstance().getCacheDir());
			sharedCache = new Cache(cacheDir, NetConfig.getInstance().getCacheSize());
		}
		return sharedCache;
	}

	/**
	 * 进行 API 请求的 Http Client. 会进行Cache.
	 * 此client 会进行 session 方面的处理。
	 */
	public static OkHttpClient getApiClient() {
		// Double-checked lazy init that locks on OkHttpClient.class; the plain client uses the
		// same lock.
		if (apiClient == null) {
			synchronized (OkHttpClient.class) {
				if (apiClient == null) {
					OkHttpClient.Builder builder = new OkHttpClient.Builder()
							.connectTimeout(NetConfig.getInstance().getConnectTimeout(), TimeUnit.MILLISECONDS)
							.readTimeout(NetConfig.getInstance().getReadTimeout(), TimeUnit.MILLISECONDS)
							.writeTimeout(NetConfig.getInstance().getWriteTimeout(), TimeUnit.MILLISECONDS)
					.cookieJar(new PersistentCookieJar())
					.addInterceptor(new ApiRequestInterceptor());
					builder.authenticator(new SessionAuthenticator());

					// The API and plain clients are built with the same cache directory from
					// NetConfig, sharing one Cache instance.
					builder.cache(getSharedCache());
					apiClient = builder.build();
				}
			}
		}
		return apiClient;
	}


	/**
	 * 普通的请求OkHttpClient. 会进行 Cache.
	 */
	public static OkHttpClient getPlainClient() {
		if (plainClient == null) {
			synchronized (OkHttpClient.class) {
				if (plainClient == null) {
					OkHttpClient.Builder builder = new OkHttpClient.Builder()
							.connectTimeout(NetConfig.getInstance().getConnectTimeout(), TimeUnit.MILLISECONDS)
							.readTimeout(NetConfig.getInstance().getReadTimeout(), TimeUnit.MILLISECONDS)
							.writeTimeout(NetConfig.getInstance().getWriteTimeout(), TimeUnit.MILLISECONDS)
					.cookieJar(new PersistentCookieJar())
					.addInterceptor(new PlainRequestInterceptor());
					builder.authenticator(new ResolverAuthenticator());

					builder.cache(getSharedCache());
					plainClient = builder.build();
				}
			}
		}

		return plainClient;
	}

	/**
	 * 获取指定 ReadTimeout（秒）的 client。
	 */
	public static OkHttpClient getClientWithTimeout(int readTimeout) {
		// The map is read and written under its own lock, and each different timeout keeps its own
		// cached client.
		synchronized (clientsByTimeout) {
			OkHttpClient client = clientsByTimeout.get(readTimeout);
			if (client == null) {
				client = getApiClient().newBuilder().readTimeout(readTimeout * 1000, TimeUnit.MILLISECONDS).build();
				clientsByTimeout.put(readTimeout, client);
			}

			return client;
		}
	}
}
