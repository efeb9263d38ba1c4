/*
 * Answers a clock mismatch by passing the response's Date header to TimeSynchronizer once. It
 * returns false only when that header is absent.
 */
package cn.briletia.common.net.resolver;

import android.util.Log;

import cn.briletia.common.net.TimeSynchronizer;
import cn.briletia.common.net.NetConfig.ResponseResolver;

import okhttp3.Response;
import okhttp3.Route;

/**
 * 这里我们直接使用服务器返回的Date时间做一次简单的校准。
 * 也就是说，这里只尝试一次，不管结果如何。
 *  */
public class TimeNoSyncResolver implements ResponseResolver {

	@Override
	public boolean resolve(Route route, Response response) {
		String dateString = response.header("Date");
		if (dateString == null) {
			Log.e("TimeNoSyncResolver", "Can not find Date field in response. failed to resolve time-not-sync issues.");
			return false;
		}

		// 我们不关注这里是否执行成功，如前述，只尝试一次
		TimeSynchronizer.syncTime(dateString);
		// True means a sync was attempted, not that it succeeded.
		return true;
	}

}
