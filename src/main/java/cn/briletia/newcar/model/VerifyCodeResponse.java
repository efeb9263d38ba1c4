/*
 * Serializable bean for a verification-code request response carrying a job id, phone, status and
 * timestamp. getToastMsg turns the status into a user-facing message.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;

public class VerifyCodeResponse implements Serializable {
    private static final long serialVersionUID = -7470759481186873789L;

    /**
     * Expected values of status; getToastMsg returns null for OK_STATUS, just as it does for
     * unknown values.
     */
    public static final String OK_STATUS = "ok";
    public static final String NORESPONSE_STATUS = "noresponse";
    public static final String NEED_CAPTCHA_STATUS = "need_captcha";
    public static final String NON_EXPIRED_STATUS = "non-expired";
    public static final String ILLEGAL_CAPTCHA_STATUS = "illegal_captcha";

    private String jobid;
    private String phone;
    private String status;
    private String timestamp;

    public String getJobid() {
        return jobid;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public VerifyCodeResponse() {
    }

    /**
     * Calls equals on each constant with status as the argument, so a null status throws nothing
     * and falls through to null. noresponse and non-expired share the same try-again-later text,
     * need_captcha asks for the image captcha first, and illegal_captcha asks for a correct one.
     * ok or any other status returns null, which callers must handle.
     */
    public String getToastMsg() {
        if (NORESPONSE_STATUS.equals(status)) {
            return "请求失败，请稍后再试";
        } else if (NON_EXPIRED_STATUS.equals(status)) {
            return "请求失败，请稍后再试";
        } else if (NEED_CAPTCHA_STATUS.equals(status)) {
            return "获取短信较频繁，请先输入图形验证码";
        } else if (ILLEGAL_CAPTCHA_STATUS.equals(status)) {
            return "请输入正确的图形验证码";
        }
        return null;
    }
}
