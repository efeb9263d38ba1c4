package cn.briletia.account.model;

/**
 * 一键登录成功后 SDK 返回的 JSON，token 用于向服务端换取登录。
 */
public class ShanYanToken {
    private String token;

    public String getToken() {
        return token;
    }
}
