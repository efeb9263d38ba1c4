package cn.briletia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.EditText;

import cn.briletia.account.activity.login.RegistActivity;
import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.net.client.PersistentCookieJar;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;

import com.google.gson.JsonObject;

import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Log in by SMS code (the code is issued and checked by the server stand-in, as a phone would
 * receive it), the session it opens (the wallet under /me reads it), and the errors the login
 * screen shows: a wrong or reused code, a bad phone number, one-tap login refused; registering a phone
 * that has an account shows the register screen's phone-in-use dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginHostTest {

    private static final String PHONE = "13800138000";

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new AccountRoutes());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** The code the stand-in sent to the phone. */
    private String codeSentTo(String phone) {
        JsonObject row = AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", phone);
        return row == null ? null : row.get("code").getAsString();
    }

    private static int errorCode(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            if (e.getCause() instanceof APIException) {
                return ((APIException) e.getCause()).getError().code;
            }
            throw e;
        }
        fail("the call was accepted");
        return 0;
    }

    private static void run(ApiCall call) {
        try {
            call.run();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private interface ApiCall {
        void run() throws Exception;
    }

    @Test
    public void smsCodeLogsInAndOpensTheSessionTheWalletNeeds() throws Exception {
        ApiRequests.getSmsCaptcha(PHONE, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        String code = codeSentTo(PHONE);
        assertEquals(6, code.length());

        User user = ApiRequests.loginByPhoneCaptcha(PHONE, code).execute();
        assertEquals(PHONE, user.getUser_phone());
        assertTrue(user.getUser_id() > 0);

        // what the login screen does with the answer
        AccountManager.getInstance().loginWithPassword(user, null);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(PHONE, AccountManager.getInstance().getUser().getUser_phone());

        // the session cookie of the login goes with the next call
        PaymentAccount account = ApiRequests.getPaymentAccount(1).execute();
        assertEquals(0.0, account.getBalance(), 0.0);
        assertEquals(PHONE, account.getPhone());
    }

    @Test
    public void anotherCookieOfTheApiHostKeepsTheSession() throws Exception {
        ApiRequests.getSmsCaptcha(PHONE, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        AccountManager.getInstance().loginWithPassword(ApiRequests.loginByPhoneCaptcha(PHONE, codeSentTo(PHONE)).execute(), null);

        // a later answer of the host sets one cookie of its own
        HttpUrl url = HttpUrl.get(host.baseUrl());
        new PersistentCookieJar().saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "lang=zh-CN; path=/")));
        PaymentAccount account = ApiRequests.getPaymentAccount(1).execute();
        assertEquals(PHONE, account.getPhone());
    }

    @Test
    public void wrongOrReusedCodeIsRefusedAndBadPhoneNeverGetsACode() throws Exception {
        ApiRequests.getSmsCaptcha(PHONE, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        String code = codeSentTo(PHONE);
        String wrong = code.equals("000000") ? "111111" : "000000";

        assertEquals(AccountRoutes.CODE_WRONG_CAPTCHA,
                errorCode(() -> run(() -> ApiRequests.loginByPhoneCaptcha(PHONE, wrong).execute())));
        // the right code still works once, then is used up
        ApiRequests.loginByPhoneCaptcha(PHONE, code).execute();
        assertEquals(AccountRoutes.CODE_WRONG_CAPTCHA,
                errorCode(() -> run(() -> ApiRequests.loginByPhoneCaptcha(PHONE, code).execute())));

        assertEquals(AccountRoutes.CODE_BAD_PHONE, errorCode(() -> run(() ->
                ApiRequests.getSmsCaptcha("1380013", null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute())));
        assertEquals(null, codeSentTo("1380013"));
    }

    @Test
    public void oneTapLoginIsRefusedSoTheScreenStaysOnSmsLogin() {
        assertEquals(AccountRoutes.CODE_ONE_TAP_UNAVAILABLE,
                errorCode(() -> run(() -> ApiRequests.quicklyLogin("carrier-token").execute())));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void registeringAPhoneThatHasAnAccountShowsThePhoneInUseDialog() throws Exception {
        ApiRequests.getSmsCaptcha(PHONE, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        ApiRequests.loginByPhoneCaptcha(PHONE, codeSentTo(PHONE)).execute();

        RegistActivity register = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.phone_edit_text)).setText(PHONE);
        register.findViewById(R.id.countdown_text_view).performClick();
        Screens.idleUntil(() -> codeSentTo(PHONE) != null);
        ((EditText) register.findViewById(R.id.verify_code_edit_text)).setText(codeSentTo(PHONE));
        ((EditText) register.findViewById(R.id.password_edit_text)).setText("abc12345");
        // the screen takes one tap of a burst
        Thread.sleep(600);
        register.findViewById(R.id.register_button).performClick();
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null && Screens.findText(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), "该手机号已被使用，请直接登录或在登录页面使用“忘记密码” 功能") != null);
    }
}
