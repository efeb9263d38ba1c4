/*
 * Keeps saved login credentials, either a username with an MD5 password or a WeChat id, and stores
 * them as JSON under one preference key. readFromPref returns null when the stored JSON cannot be
 * parsed. writeToPref removes the key when serialization gives an empty string. clearToken wipes
 * one credential group or all of them.
 */
package cn.briletia.martin.activity.profile;

import android.content.Context;

import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.util.AppLogger;
import cn.briletia.martin.util.StringUtils2;

import java.io.Serializable;

/**
 * 登录信息
 * */
public class LoginToken implements Serializable{
	
	private static final long serialVersionUID = 2703591472504337319L;
	
	public static final String PREF_KEY_LOGIN_TOKEN = "PREF_KEY_LOGIN_TOKEN";
	
	/**
	 * 使用密码登录
	 * */
	public static final int TOKEN_PWD = 0;
	
	/**
	 * 使用微信登录
	 * */
	public static final int TOKEN_WEIXIN = 1;
	
	/**
	 * Passed to clearToken to null all three fields at once.
	 */
	public static final int TOKEN_ALL = 100;
	

	/**
	 * 用户名
	 * */
	public String username;
	
	/**
	 * md5后的密码
	 * */
	public String pwdMd5;
	
	public String weixinId;

	public LoginToken() {
		super();
	}
	
	public LoginToken(String username, String pwdMd5,String weixinId) {
		super();
		this.username = username;
		this.pwdMd5 = pwdMd5;
		this.weixinId = weixinId;
	}
	
	/**
	 * Any parse exception is logged and turned into a null return, so callers must handle null.
	 */
	public static LoginToken readFromPref(Context context) {
		String json = PreferenceUtils.getString(PREF_KEY_LOGIN_TOKEN);
		AppLogger.d("LoginToken", "data read from Pref");
		LoginToken token = null;
		try {
			token = JsonUtils2.fromJson(json, LoginToken.class);
		} catch (Exception ex) {
			AppLogger.d("LoginToken", "Exception:" + ex);
		}
		return token;
	}
	
	public static boolean writeToPref(LoginToken token) {
		String json = JsonUtils2.toJson(token);
		// An empty JSON result deletes the stored entry instead of writing an empty value. Either
		// way the method returns true.
		if (StringUtils2.isEmpty(json)) {
			PreferenceUtils.remove(PREF_KEY_LOGIN_TOKEN);
		} else {
			PreferenceUtils.putString(PREF_KEY_LOGIN_TOKEN, json);
		}
		return true;
	}
	
	/**
	 * A type other than the three constants leaves every field unchanged.
	 */
	public void clearToken(int tokenType) {
		switch (tokenType) {
		case TOKEN_PWD: {
			pwdMd5 = null;
			username = null;
			break;
		}
		case TOKEN_WEIXIN: {
			weixinId = null;
			break;
		}
		case TOKEN_ALL: {
			username = pwdMd5 =  weixinId = null;
			break;
		}
		}
	}

	/**
	 * Two tokens are equal only when all three fields match, with null equal only to null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LoginToken other = (LoginToken) obj;
		if (pwdMd5 == null) {
			if (other.pwdMd5 != null)
				return false;
		} else if (!pwdMd5.equals(other.pwdMd5))
			return false;
		if (username == null) {
			if (other.username != null)
				return false;
		} else if (!username.equals(other.username))
			return false;
		if (weixinId == null) {
			if (other.weixinId != null)
				return false;
		} else if (!weixinId.equals(other.weixinId))
			return false;
		return true;
	}
	
	/**
	 * True when there is neither a full password pair nor a WeChat id. For example, username "a"
	 * with a null pwdMd5 and a null weixinId is empty, while a non-empty weixinId alone is not.
	 */
	public boolean isEmpty() {
		boolean result = !(StringUtils2.isNotEmpty(pwdMd5) && StringUtils2.isNotEmpty(username))
		   && !StringUtils2.isNotEmpty(weixinId);
		return result;
	}

	@Override
	public String toString() {
		return "LoginToken [username=" + username + ", pwdMd5=" + pwdMd5
				+ ", weixinId=" + weixinId + "]";
	}
	
	
	
	
}
