/*
 * A RestfulTask that checks an SMS captcha through a URL built from the phone, the captcha and its
 * type. It runs without a progress display and can be cancelled. The parsed Response carries
 * phone_status, which getPhoneStatus reads and isPhoneAvailable tests against 0.
 */
package cn.briletia.martin.task.restful;

import android.content.Context;

import cn.briletia.martin.api.ApiUrls;
import cn.briletia.martin.model.json.SmsCaptchaType;

import java.io.Serializable;

/**
 * 校验短信验证码
 */
public class VerifySmsCaptchaTask extends RestfulTask {

    public VerifySmsCaptchaTask(Context context, String phone, String captcha, SmsCaptchaType smsCaptchaType) {
        super(context, ApiUrls.getVerifySmsCaptchaUrl(phone, captcha, smsCaptchaType));
        setShowProgress(false);
        setCancelable(true);
    }

    public static class Response implements Serializable {
        private static final long serialVersionUID = -5893375217561169545L;
        private int phone_status;

        public int getPhone_status() {
            return phone_status;
        }

        public void setPhone_status(int phone_status) {
            this.phone_status = phone_status;
        }
    }

    public int getPhoneStatus() {
        // The response must be a Response instance, or the cast throws ClassCastException. A null
        // response yields status 0.
        VerifySmsCaptchaTask.Response rsp = (VerifySmsCaptchaTask.Response) getResponse();
        return rsp != null ? rsp.getPhone_status() : 0;
    }

    public boolean isPhoneAvailable() {
        // True for status 0, including when there is no response at all. For example, an empty
        // result reports the phone as available.
        return getPhoneStatus() == 0;
    }
}
