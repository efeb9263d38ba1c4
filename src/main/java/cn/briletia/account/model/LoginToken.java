/*
 * Holds saved login credentials, a username with a password hash and a Weixin id, and persists
 * them as one JSON string in preferences under a single key. readFromPref returns null when
 * parsing throws, and writeToPref removes the key when serialization yields an empty string.
 * clearToken nulls fields by category. isEmpty treats a token as empty when neither username nor
 * weixinId is set, whatever the password hash holds.
 */
package cn.briletia.account.model;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.JsonUtils2;

import java.io.Serializable;

public class LoginToken implements Serializable {
    private static final long serialVersionUID = 2703591472504337319L;
    public static final int TOKEN_PWD = 0;
    public static final int TOKEN_WEIXIN = 1;
    public static final int TOKEN_ALL = 100;
    /**
     * Built through PrefKeys from a name and a preference file label. User builds its own key the
     * same way with the same label but a different name.
     */
    public static final String PREF_KEY_LOGIN_TOKEN = PrefKeys.buildKey("PREF_KEY_LOGIN_TOKEN", "preference_name_propertyarray");

    public LoginToken() {
    }

    public static LoginToken readFromPref() {
        String sJson = PreferenceUtils.getString(PREF_KEY_LOGIN_TOKEN);
        Logger.infoWithTag("LoginToken", "data read from Pref");
        LoginToken result = null;
        try {
            // Any exception is caught and logged, so callers must handle a null result rather than
            // a thrown error.
            result = JsonUtils2.fromJson(sJson, LoginToken.class);
        } catch (Exception e) {
            Logger.infoWithTag("LoginToken", "Exception:" + e);
        }
        return result;
    }

    public static boolean writeToPref(LoginToken token) {
        String sJson = JsonUtils2.toJson(token);
        // An empty serialization removes the stored entry instead of writing an empty string, so
        // no stale JSON stays under the key.
        if (StringUtils.isEmpty(sJson)) {
            PreferenceUtils.remove(PREF_KEY_LOGIN_TOKEN);
        } else {
            PreferenceUtils.putString(PREF_KEY_LOGIN_TOKEN, sJson);
        }
        // Returns true on every path, so the result carries no success signal.
        return true;
    }

    public String username;
    public String pwdMd5;
    public String weixinId;

    public LoginToken(String username, String passwordMd5, String weixinId) {
        super();
        this.username = username;
        this.pwdMd5 = passwordMd5;
        this.weixinId = weixinId;
    }

    /**
     * TOKEN_WEIXIN and TOKEN_ALL clear the same three fields, while TOKEN_PWD leaves weixinId in
     * place. Any other value, such as 5, changes nothing.
     */
    public void clearToken(int which) {
        switch (which) {
            case TOKEN_PWD: {
                pwdMd5 = null;
                username = null;
                break;
            }
            case TOKEN_WEIXIN: {
                pwdMd5 = null;
                username = null;
                weixinId = null;
                break;
            }
            case TOKEN_ALL: {
                pwdMd5 = null;
                username = null;
                weixinId = null;
                break;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        LoginToken other = (LoginToken) o;
        // Each field counts as equal when both sides are null or when equals holds, so two tokens
        // with every field null are equal.
        if (pwdMd5 == null) {
            if (other.pwdMd5 != null) {
                return false;
            }
        } else if (!pwdMd5.equals(other.pwdMd5)) {
            return false;
        }
        if (username == null) {
            if (other.username != null) {
                return false;
            }
        } else if (!username.equals(other.username)) {
            return false;
        }
        if (weixinId == null) {
            if (other.weixinId != null) {
                return false;
            }
        } else if (!weixinId.equals(other.weixinId)) {
            return false;
        }
        return true;
    }


    /**
     * pwdMd5 is not checked, so a token holding only a hash still counts as empty. After
     * clearToken(TOKEN_PWD), a token that still has a weixinId is not empty.
     */
    public boolean isEmpty() {
        if (StringUtils.isNotEmpty(username))
            return false;
        if (StringUtils.isNotEmpty(weixinId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "LoginToken [username=" + username + ", pwdMd5=" + pwdMd5 + ", weixinId=" + weixinId
                + "]";
    }


}
