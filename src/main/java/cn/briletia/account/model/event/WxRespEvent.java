package cn.briletia.account.model.event;

/**
 * 微信回调结果：授权时带 state 和 code，其他回调两者为空串；errCode 为微信的错误码。
 */
public class WxRespEvent {
    public final String state;
    public final String code;
    public final int errCode;

    public WxRespEvent(String state, String code, int errCode) {
        this.state = state;
        this.code = code;
        this.errCode = errCode;
    }
}
