/*
 * Holds the signed-in user and login token as a singleton, loading each once from preferences and
 * falling back to an empty object so neither getter returns null. getAccountKey derives a
 * per-account string: the phone, else the weixin id, or the device id when signed out. The invoice
 * settings and the other session caches are keyed by that string. Session updates write the token
 * first and then the user, and a changed user posts a UserPairEvent carrying the new and old user
 * so listeners can switch to the new account's data.
 */
package cn.briletia.account.model.session;

import cn.briletia.account.model.LoginToken;
import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.VipStatus;
import cn.briletia.account.model.event.SessionUpdatedEvent;
import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.cache.CacheRepository;

import org.greenrobot.eventbus.EventBus;

public class AccountManager extends CacheRepository {
    private static final String KEY_LAST_INVOICE_INFO_PREFIX = "key_last_invoice_info_";
    private static final String KEY_SHOW_INVOICE_INFO_PREFIX = "key_show_invoice_info_";
    private User user;
    private LoginToken loginToken;

    private static class AccountHolder {
        static AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return AccountHolder.INSTANCE;
    }

    private AccountManager() {
    }

    @Override
    protected void onLoad() {
        getLoginToken();
        getUser();
    }

    /**
     * The user counts as signed in only when both token and user are non-empty. Example: a
     * signed-in user with a blank phone and weixin id 42 gets the key "42".
     */
    public String getAccountKey(){
        if (isLoggedIn()) {
            User user = getUser();
            if (StringUtils.isNotBlank(user.getUser_phone())) {
                return user.getUser_phone();
            } else {
                return user.getWeixin_id() + "";
            }
        } else {
            return AppInfoUtils.getDeviceId(AppContext.getContext());
        }
    }

    // <editor-fold defaultstate="collapsed" desc="getters">
    public String getLastInvoiceInfo() {
        // The preference key is the prefix plus the account key, so each account and each
        // signed-out device keeps its own invoice text.
        PrefKeys.checkKey(KEY_LAST_INVOICE_INFO_PREFIX + getAccountKey());
        return PreferenceUtils.getString(KEY_LAST_INVOICE_INFO_PREFIX + getAccountKey());
    }

    public synchronized LoginToken getLoginToken() {
        // This reads preferences only while the field is null; after that the cached token is
        // returned, even if preferences change underneath.
        if (loginToken == null) {
            loginToken = LoginToken.readFromPref();
        }
        if (loginToken == null) {
            loginToken = new LoginToken();
        }
        return loginToken;
    }

    public synchronized User getUser() {
        // Same lazy pattern as getLoginToken: read once, then fall back to an empty User.
        if (user == null) {
            user = User.readFromPref();
        }
        if (user == null) {
            user = new User();
        }
        return user;
    }

    /**
     * 当前用户的 id，未登录时为 0
     */
    public int getUserId() {
        return getUser().getUser_id();
    }

    public boolean isLoggedIn() {
        return !getLoginToken().isEmpty() && !getUser().isEmpty();
    }

    public boolean isShowInvoiceInfo() {
        PrefKeys.checkKey(KEY_SHOW_INVOICE_INFO_PREFIX + getAccountKey());
        return PreferenceUtils.getBoolean(KEY_SHOW_INVOICE_INFO_PREFIX + getAccountKey(),
                false);
    }

    // true when logged in but the user has no phone number set
    public boolean isPhoneBound() {
        return isLoggedIn() && StringUtils.isBlank(getUser().getUser_phone());
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setters">
    public void setLastInvoiceInfo(String invoiceInfo) {
        PrefKeys.checkKey(KEY_LAST_INVOICE_INFO_PREFIX + getAccountKey());
        PreferenceUtils.putString(KEY_LAST_INVOICE_INFO_PREFIX + getAccountKey(), invoiceInfo);
    }

    public void setShowInvoiceInfo(boolean showInvoiceInfo) {
        PrefKeys.checkKey(KEY_SHOW_INVOICE_INFO_PREFIX + getAccountKey());
        PreferenceUtils.putBoolean(KEY_SHOW_INVOICE_INFO_PREFIX + getAccountKey(),
                showInvoiceInfo);
    }

    /**
     * 保存Token，若token相同，则不执行保存
     */
    public synchronized boolean saveLoginToken(LoginToken loginToken) {
        // A null token becomes an empty one, so saving null clears the stored session.
        if (loginToken == null) {
            loginToken = new LoginToken();
        }
        // An equal token skips the preference write and reports success.
        if (loginToken.equals(this.loginToken)) {
            return true;
        }
        // The field is replaced before the write, so memory holds the new token even when
        // writeToPref returns false.
        this.loginToken = loginToken;
        return LoginToken.writeToPref(loginToken);
    }

    /**
     * 仅保存User本身，不对登录状态做操作。
     */
    public void saveUser(User user) {
        updateUser(false, user);
    }

    /**
     * 仅保存User本身，不对登录状态做操作。
     */
    public void updateUser(boolean autoLogin, User user) {
        // A null user becomes an empty one. An equal user returns early, with no write and no
        // event.
        if (user == null) {
            user = new User();
        }
        User oldUser;
        synchronized (this) {
            // Read inside the lock, so oldUser is exactly the value replaced below.
            oldUser = this.user;
            if (user.equals(this.user)) {
                return;
            }
            this.user = user;
        }
        // The preference write and the event post run outside the lock, so a slow write or a
        // listener never blocks other callers. Listeners can read the new user through getUser
        // because the field is already set.
        User.writeToPref(user);
        EventBus.getDefault().post(new UserPairEvent(user, oldUser, autoLogin));
    }
    // </editor-fold>

    public synchronized void updateSession(User user) {
        // An empty user clears both user and token. saveUser takes this object's lock again
        // through updateUser, which works because Java monitors are reentrant.
        if (user == null || user.isEmpty()) {
            saveUser(null);
            saveLoginToken(null);
        } else {
            LoginToken oldToken = getLoginToken();
            String oldUsername = oldToken.username;
            String oldPwd = oldToken.pwdMd5;
            // keep the stored username only if it still matches the user's phone
            if (StringUtils.isBlank(oldUsername) || !oldUsername.equals(user.getUser_phone())) {
                oldUsername = null;
            }
            // The stored password hash is carried over even when the username was dropped.
            saveLoginToken(new LoginToken(oldUsername, oldPwd, user.getWeixin_id()));
            saveUser(user);
        }
        // This is posted in both branches, after the user and token have been saved.
        EventBus.getDefault().post(new SessionUpdatedEvent());
    }

    public void loginWithPassword(User user, String pwdMd5) {
        updateSessionWithPassword(false, user, pwdMd5);
    }

    /**
     * The username is set to the user's phone. Unlike updateSession, this posts no
     * SessionUpdatedEvent.
     */
    public void updateSessionWithPassword(boolean autoLogin, User user, String pwdMd5) {
        if (user == null || user.isEmpty()) {
            saveUser(null);
            saveLoginToken(null);
        } else {
            saveLoginToken(new LoginToken(user.getUser_phone(), pwdMd5, user.getWeixin_id()));
            updateUser(autoLogin, user);
        }
    }

    public void setVipStatus(VipStatus vipStatus) {
        // This starts from the user stored in preferences, not the cached field, and saves through
        // saveUser so a change reaches memory and listeners.
        User user = User.readFromPref();
        if (user == null) {
            user = new User();
        }
        if (user.getVip() != vipStatus) {
            user.setVip(vipStatus.getValue());
            saveUser(user);
        }
    }
}
