/*
 * Immutable event pairing a source user and a target user with one boolean flag, all held in
 * public final fields.
 */
package cn.briletia.account.model.event;

import cn.briletia.account.model.User;

public class UserPairEvent {
	public final User fromUser;
	public final User toUser;
	public final boolean flag;

	public UserPairEvent(User fromUser, User toUser, boolean flag) {
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.flag = flag;
	}
}
