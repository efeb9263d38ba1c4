/*
 * Persists OkHttp cookies in preferences as one string per host, with each cookie stored as its
 * Cookie.toString() text followed by "|". loadForRequest reparses that string against the request
 * URL. saveFromResponse merges new cookies ahead of the surviving stored ones, writes the string
 * back and passes it to NetConfig. The static getCookies and clearCookies reach the same entries
 * outside OkHttp.
 */
package cn.briletia.common.net.client;

import cn.briletia.common.net.NetConfig;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements CookieJar {

	/**
	 * 返回 Cookies 字符串。
	 */
	public static String getCookies(String url) {

		// Any URL containing "gateway.example" maps to that host's key, and any other argument is
		// used unchanged as the host part of the key. So it finds only cookies saved under a host
		// spelled exactly like that string.
		return PreferenceUtils.getString(cookieKey(url.contains("gateway.example") ? "gateway.example" : url));
	}

	private static String cookieKey(String host) {
		return PrefKeys.makeKey("key_cookie_"+host, "briletia_okhttp_cookies");
	}

	public static void clearCookies(String url) {
		PreferenceUtils.remove(cookieKey(url.contains("gateway.example") ? "gateway.example" : url));
	}


	@Override
	public List<Cookie> loadForRequest(HttpUrl httpUrl) {
		String key = cookieKey(httpUrl.host());

		String cookies = PreferenceUtils.getString(httpUrl.host().equals("gateway.example") ? cookieKey("gateway.example") : key);

		if (StringUtils.isBlank(cookies)) {
			return Collections.emptyList();
		}

		List<Cookie> cookieList = new ArrayList<>();
		// Java's split drops the empty piece after the trailing separator, and any entry
		// Cookie.parse rejects for this URL is skipped rather than failing the load.
		String[] cookieStrArr = cookies.split("\\|");

		for (String cookieStr: cookieStrArr) {
			Cookie cookie = Cookie.parse(httpUrl, cookieStr);
			if (cookie != null)
				cookieList.add(cookie);
		}


		return cookieList;
	}

	@Override
	public void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies) {
		// An empty list leaves the stored cookies alone, and a non-empty list is merged into them,
		// replacing stored cookies with the same name, domain and path.
		if (cookies.isEmpty())
			return;

		// New cookies go first, and ones not matching the response URL are dropped; e.g. stored a
		// and b plus a new a gives new a, then old b.
		StringBuilder cookieSb = new StringBuilder();

		for (Cookie cookie: cookies) {
			if (cookie != null && cookie.matches(httpUrl)) {
				cookieSb.append(cookie.toString()).append("|");
			}
		}

		String key = cookieKey(httpUrl.host());
		String storeKey = httpUrl.host().equals("gateway.example") ? cookieKey("gateway.example") : key;
		String stored = PreferenceUtils.getString(storeKey);
		if (!StringUtils.isBlank(stored)) {
			for (String oldStr: stored.split("\\|")) {
				Cookie old = Cookie.parse(httpUrl, oldStr);
				// Unparseable old entries are kept as they were, and parsed ones are dropped only
				// when a new cookie with the same name, domain and path replaces them.
				if (old == null || !isReplaced(old, cookies, httpUrl))
					cookieSb.append(oldStr).append("|");
			}
		}

		String cookiesStr = cookieSb.toString();

		PreferenceUtils.putString(storeKey, cookiesStr);

		NetConfig.getInstance().onCookiesSaved(httpUrl, cookiesStr);
	}

	private static boolean isReplaced(Cookie old, List<Cookie> cookies, HttpUrl httpUrl) {
		for (Cookie cookie: cookies) {
			if (cookie != null && cookie.matches(httpUrl) && cookie.name().equals(old.name())
					&& cookie.domain().equals(old.domain()) && cookie.path().equals(old.path()))
				return true;
		}
		return false;
	}
}
