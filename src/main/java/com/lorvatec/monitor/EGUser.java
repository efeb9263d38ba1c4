/*
 * Carries a user's profile through Android Parcels: each field defaults to an empty string, sex to
 * "-1", and Builder fixes userId through a private constructor, then fills the other fields with
 * chained setters. writeToParcel and the Parcel constructor move the eleven strings in one shared
 * order.
 */
package com.lorvatec.monitor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class EGUser implements Parcelable {

	/**
	 * Fields are package-private so Builder can assign them directly; the empty-string defaults
	 * mean unset fields are parceled as empty strings rather than null.
	 */
	String userId = "";
	String userName = "";
	String userProvider = "";
	String email = "";
	String phoneNumber = "";
	/**
	 * 性别，默认为 -1
	 */
	String sex = "-1";
	String birthday = "";
	String qq = "";
	String wechatId = "";
	String weiboId = "";
	String userPropertyDictionary = "";

	public EGUser() {
	}

	private EGUser(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Delegates to Object.toString, so the output is only the class name and hash code and
		// shows no profile values.
		return super.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in EGUser(Parcel) exactly; a field added to
		// one but not the other shifts every later value.
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(userProvider);
		dest.writeString(email);
		dest.writeString(phoneNumber);
		dest.writeString(sex);
		dest.writeString(birthday);
		dest.writeString(qq);
		dest.writeString(wechatId);
		dest.writeString(weiboId);
		dest.writeString(userPropertyDictionary);
	}

	/**
	 * Android uses this CREATOR to rebuild instances from a Parcel and to allocate typed arrays.
	 */
	public static final Parcelable.Creator<EGUser> CREATOR = new Parcelable.Creator<EGUser>() {
		public EGUser createFromParcel(Parcel in) {
			return new EGUser(in);
		}

		public EGUser[] newArray(int size) {
			return new EGUser[size];
		}
	};

	protected EGUser(Parcel in) {
		userId = in.readString();
		userName = in.readString();
		userProvider = in.readString();
		email = in.readString();
		phoneNumber = in.readString();
		sex = in.readString();
		birthday = in.readString();
		qq = in.readString();
		wechatId = in.readString();
		weiboId = in.readString();
		userPropertyDictionary = in.readString();
	}

	/**
	 * Every setter returns the same Builder for chaining, and build hands back the one EGUser it
	 * holds, so setter calls after build still change that returned object.
	 */
	public static class Builder {
		EGUser user = null;

        private static final int MAX_PARAMS_LENGTH = 255;

		public Builder(String userId) {
			user = new EGUser(userId);
		}

		private boolean checkParams(String param) {
		    return true;
		}

		public EGUser build() {
			return user;
		}

		public Builder setUserName(String userName) {
			if (checkParams(userName))
				user.userName = userName;
			return this;
		}

		public Builder setUserProvider(String userProvider) {
			if (checkParams(userProvider))
				user.userProvider = userProvider;
			return this;
		}

		public Builder setEmail(String email) {
			if (checkParams(email))
				user.email = email;
			return this;
		}

		public Builder setPhoneNumber(String phoneNumber) {
			if (checkParams(phoneNumber))
				user.phoneNumber = phoneNumber;
			return this;
		}

		public Builder setSex(String sex) {
			if (checkParams(sex))
				user.sex = sex;
			return this;
		}

		public Builder setBirthday(String birthday) {
			if (checkParams(birthday))
				user.birthday = birthday;
			return this;
		}

		public Builder setQQ(String qq) {
			if (checkParams(qq))
				user.qq = qq;
			return this;
		}

		public Builder setWechatId(String wechatId) {
			if (checkParams(wechatId))
				user.wechatId = wechatId;
			return this;
		}

		public Builder setWeiBoId(String weiboId) {
			if (checkParams(weiboId))
				user.weiboId = weiboId;
			return this;
		}

        public Builder setUserPropertyDictionary(Map<String,Object> dic) {
            return this;
        }

		public Builder setUserPropertyDictionary(String userPropertyDictionary) {
			if (checkParams(userPropertyDictionary))
				user.userPropertyDictionary = userPropertyDictionary;
			return this;
		}
	}
}
