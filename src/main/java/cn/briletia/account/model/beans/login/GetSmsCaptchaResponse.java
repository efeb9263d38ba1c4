package cn.briletia.account.model.beans.login;

import java.io.Serializable;

/**
 * 发送短信验证码的结果：phone 为验证码发往的（打码后的）手机号。
 */
public class GetSmsCaptchaResponse implements Serializable {
    private static final long serialVersionUID = 8813203349071153327L;

    private String phone;

    public String getPhone() {
        return phone;
    }
}
