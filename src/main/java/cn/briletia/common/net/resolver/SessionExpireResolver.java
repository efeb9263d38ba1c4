/*
 * Answers a response by blocking on a session refresh and returning whether it succeeded. The
 * route and response are never inspected.
 */
package cn.briletia.common.net.resolver;

import cn.briletia.common.net.NetConfig.ResponseResolver;
import cn.briletia.common.net.client.session.SessionManager;

import okhttp3.Response;
import okhttp3.Route;

/**
 * 这个类用于处理session过期后需要重新刷新session的情况，我们在这里
 * 自动刷新session
 *
 */

public class SessionExpireResolver implements ResponseResolver {

    private final String tag = "SessionExpireResolver";

    @Override
    public boolean resolve(Route route, Response response) {
        // Runs on whichever thread calls resolve and blocks it until the refresh returns.
        boolean refreshed = SessionManager.refreshSessionBlocking(false);
        if (refreshed) {
            return true;
        }
        return false;
    }
}
