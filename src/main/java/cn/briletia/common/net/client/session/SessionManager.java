/*
 * Keeps the API host's cookie string and the session id parsed from it, loading the string lazily
 * from PersistentCookieJar and replacing it through storeCookie. Session refresh runs through
 * NetConfig under a lock so only one thread refreshes at once. Other threads wait on a shared
 * latch and reuse or retry that result. refreshSessionAsync wraps the blocking path in a
 * CallbackJob and clears the session when it fails.
 */
package cn.briletia.common.net.client.session;

import android.util.Log;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.NetConfig;
import cn.briletia.common.net.client.PersistentCookieJar;
import cn.briletia.common.rx.CallbackJob;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import rx.functions.Action1;

public class SessionManager {


	private static String cookieString;
	private static String sessionId;


	public static synchronized void clearSession() {
		cookieString = null;
		// Set to "" rather than null so getSessionId does not reload the stored cookies; it
		// returns "" until storeCookie finds a new id.
		sessionId = "";
		PersistentCookieJar.clearCookies(NetConfig.getInstance().getApiHost());
	}

	/**
	 * 返回 sessionId. 进行了lazy load。
	 */
	public static String getSessionId() {
		if (sessionId == null) {
			synchronized (SessionManager.class) {
				if (sessionId == null) {
					if (cookieString == null) {
						// 懒加载，第一次读取时，从 pref中 load
						cookieString = PersistentCookieJar.getCookies(NetConfig.getInstance().getApiHost());
					}

					// A null result leaves the field null, so the next call parses again from the
					// cookie string already loaded.
					sessionId = parseSessionId();
				}
			}
		}

		return sessionId == null ? "" : sessionId;
	}

	private static String parseSessionId() {
		if (cookieString == null)
			return null;

		int idx = cookieString.indexOf("sid=");
		if (idx < 0)
			return null;

		int end = cookieString.indexOf(";", idx);
		if (end < 0) return null;

		// Requires a non-empty value: "sid=abc;" gives idx 0, end 7 and "abc", while "sid=;" gives
		// end 4 and null.
		if (end - idx > 4) {
			return cookieString.substring(idx + 4, end);
		}

		return null;
	}





	private final static Lock refreshLock = new ReentrantLock();
	private static volatile boolean lastRefreshOk = false;
	private static final AtomicReference<CountDownLatch> refreshLatch = new AtomicReference<>(new CountDownLatch(1));

	public static boolean refreshSession() {
		return refreshSessionBlocking(true);
	}

	/**
	 * 同步Refresh Session。 只能在另一个线程运行。
	 */
	public static boolean refreshSessionBlocking(boolean force) {
		int tryTime = 0;
		int maxTime = 3;

		// Each pass either performs the refresh and returns its result, or waits up to 40 seconds
		// for the current one, with a timeout treated like a wake-up. Unforced callers return true
		// after a successful refresh, while others loop and try to refresh themselves. After three
		// passes lastRefreshOk is returned.
		while(tryTime < maxTime) {
			tryTime++;

			CountDownLatch latch = refreshLatch.get();
			if (refreshLock.tryLock()) {
				boolean ok = false;
				try {
					ok = NetConfig.getInstance().refreshSession();
				} finally {
					lastRefreshOk = ok;
					refreshLock.unlock();
					// The latch is swapped and released after the lock is freed, so a waiter that read
					// it before failing tryLock always wakes, and later waiters get a new latch.
					refreshLatch.getAndSet(new CountDownLatch(1)).countDown();
				}
				return ok;
			} else {
				try {
					latch.await(40, TimeUnit.SECONDS);
					if (force == false && lastRefreshOk) {
						return true;
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return lastRefreshOk;
				}
			}

		}

		return lastRefreshOk;
	}

	/**
	 * 异步更新 Session。
	 * @param callback null if success
     */
	public static void refreshSessionAsync(final boolean force, final Action1<Throwable> callback) {
		new CallbackJob<Object>() {
			@Override
			protected Object compute() throws Throwable {
				if (!refreshSessionBlocking(force)) {
					throw new CustomException("refreshCookie Fail");
				}
				return null;
			}
		}.setOnNext(new Action1<Object>() {
			@Override
			public void call(Object o) {
				Log.i("APICookieManager", "update session success.");
				if (callback != null) {
					callback.call(null);
				}
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Log.i("APICookieManager", "update session failed. clear cached session: ");
				clearSession();
				if (callback != null) {
					callback.call(throwable);
				}
			}
		}).execute();
	}



	/**
	 * Stores the cookie string and updates the session id if one is found in it.
     */
	public synchronized static void storeCookie(String cookieString) {
		SessionManager.cookieString = cookieString;
		String tempSessionId = parseSessionId();
		if (tempSessionId != null) {
			SessionManager.sessionId = tempSessionId;
		}
	}

}
