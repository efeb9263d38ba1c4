package cn.briletia.account.model.beans.login;

import java.io.Serializable;

/**
 * 注册活动的文案，position 表示展示的位置：0 登录页，2 “我的”页新人优惠券。
 */
public class RegisterEventInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int position;
    private String content;

    public int getPosition() {
        return position;
    }

    public String getContent() {
        return content;
    }
}
