/*
 * Ties four share channels to the fixed codes 0 to 3 held in value, and findByValue turns a code
 * back into its constant.
 */
package cn.briletia.martin.model.json;

public enum ShareChannel {
	WEIBO(0),WEIXIN_FRIEND_CIRCLE(1),WEIXIN_FRIENDS(2),QQ(3);
	private final int value;
	
	private ShareChannel(int i){
		this.value = i;
	}

	public static ShareChannel findByValue(int channelType) {
		// The cases repeat the constructor codes by hand, so a new constant also needs a case
		// here.
		switch (channelType) {
		case 0:
			return WEIBO;
		case 1:
			return WEIXIN_FRIEND_CIRCLE;
		case 2:
			return WEIXIN_FRIENDS;
		case 3:
			return QQ;
		default:
			// Any code outside 0 to 3 yields null.
			return null;
		}
	}

	public int getValue() {
		return value;
	}
}
