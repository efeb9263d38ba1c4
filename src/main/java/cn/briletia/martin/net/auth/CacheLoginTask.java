/*
 * Restores a login at startup by running the initialization request with the cached credentials,
 * then updates the account session from the returned user. It returns false on HTTP or API errors
 * and true once a user object has been handled.
 */
package cn.briletia.martin.net.auth;

import android.util.Log;

import cn.briletia.account.model.User;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.exception.HttpException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.client.session.SessionManager;
import cn.briletia.common.net.task.BackgroundTask;
import cn.briletia.common.util.Logger;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker2;

public class CacheLoginTask implements BackgroundTask {
    @Override
    public boolean execute() {
        AccountManager manager = AccountManager.getInstance();
        ApiRequest request = ApiRequests.getInitializationRequest(AppContext.get());
        User user = null;
        try {
            user = (User) request.execute();
        } catch (HttpException e) {
            return false;
        } catch (APIException e) {
            ErrorResp resp = e.getError();
            Logger.warn("initialise result: error= " + resp);
            // Only codes 1005 and 1006 are treated as a bad token and clear the session; other API
            // errors keep the cached session.
            if (resp.code == 1005 || resp.code == 1006) {
                Log.v("InitializationAPI", "token illegal when onApplicationCreated. clear cached token.");
                manager.updateSession(null);
            }
            return false;
        }

        if (!user.isEmpty()) {
            Log.v("InitializationAPI", "login by cache successfully.user= " + user);
            manager.updateSession(user);
        } else {
            Log.v("InitializationAPI", "empty user. clear cached token. ");
            // An empty user with no stored token only clears the account session. When a token
            // still exists, the code also resets the analytics identity and clears and refreshes
            // the network session.
            if (manager.getLoginToken().isEmpty()) {
                manager.updateSession(null);
            } else {
                AccountManager.getInstance().updateSession(null);
                SensorsTracker2.reset();
                SessionManager.clearSession();
                SessionManager.refreshSession();
            }
        }
        // Analytics login is sent only for positive user ids, whichever branch above ran.
        if (user.getUser_id() > 0) {
            SensorsTracker2.login(user.getUser_id() + "");
        }

        return true;
    }
}
