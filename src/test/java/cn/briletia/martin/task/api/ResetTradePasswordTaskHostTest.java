package cn.briletia.martin.task.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.task.BaseTask;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.net.ApiRequests;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Changing the trade password with the old one (the settings screen's trade password row): a wrong
 * old password is refused and keeps the stored one, the right one replaces it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetTradePasswordTaskHostTest {
    private static final String PHONE = "13900139000";

    private HostServer host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = HostServer.start(new AccountRoutes());
        ApiRequests.getSmsCaptcha(PHONE, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        String code = AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", PHONE).get("code").getAsString();
        User user = ApiRequests.loginByPhoneCaptcha(PHONE, code).execute();
        AccountManager.getInstance().loginWithPassword(user, null);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private static <T extends BaseTask> T run(T task) throws Exception {
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void wrongOldPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
        JsonObject stored = AccountRoutes.findBy(host.store(), AccountRoutes.USERS, "user_phone", PHONE);
        stored.addProperty("payment_password", "123456");

        ResetTradePasswordTask wrong = run(new ResetTradePasswordTask(app, "000000", "654321"));
        assertEquals(AccountRoutes.CODE_WRONG_PASSWORD, wrong.getErrorCode());
        assertEquals("123456", stored.get("payment_password").getAsString());

        ResetTradePasswordTask right = run(new ResetTradePasswordTask(app, "123456", "654321"));
        assertEquals(1, right.getTaskResult());
        assertEquals("654321", stored.get("payment_password").getAsString());
    }
}
