/*
 * Maps share channel codes 0 to 3 to enum constants and back through getValue; findByValue returns
 * null for any other code, so callers must check for it.
 */
package cn.briletia.martin.model.json;

/**
 * 分享渠道
 * 0:微博
 * 1:朋友圈
 * 2:微信好友
 * 3:QQ
 */
public enum APIShareChannel {

	WEIBO(0), WEIXIN_FRIEND_CIRCLE(1), WEIXIN_FRIENDS(2), QQ(3);

	public static APIShareChannel findByValue(int value) {
		switch (value) {
		case 0:
			return WEIBO;
		case 1:
			return WEIXIN_FRIEND_CIRCLE;
		case 2:
			return WEIXIN_FRIENDS;
		case 3:
			return QQ;
		default:
			return null;
		}
	}
	
	private final int value;
	
	private APIShareChannel(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
}
