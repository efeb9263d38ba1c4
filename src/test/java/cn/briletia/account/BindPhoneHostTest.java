package cn.briletia.account;

import static cn.briletia.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.briletia.account.activity.login.bind.BindPhoneActivity;
import cn.briletia.account.model.User;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;

import app.api.AccountApi;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A WeChat account binds a new phone: the code is asked and checked, the account gets the phone;
 * a phone another account holds: the user keeps one of the two accounts, unless the one given up
 * holds a balance.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneHostTest {

    private static final String PHONE = "13400134000";

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.startAll();
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    /** Logs in by WeChat, opens the bind screen (as the home page does) and binds PHONE with its code. */
    private BindPhoneActivity bindAsWeixinUser(String unionId) throws Exception {
        JsonObject auth = new JsonObject();
        auth.addProperty("code", "wx-code-1");
        auth.addProperty("unionid", unionId);
        auth.addProperty("nickname", "车主小李");
        host.store().table(AccountRoutes.WEIXIN_AUTHORIZATIONS).add(auth);
        User weixinUser = (User) AccountApi.loginByWeixinCode("wx-code-1").execute();
        AccountManager.getInstance().loginWithPassword(weixinUser, null);

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class)).setup().get();
        ((EditText) bind.findViewById(R.id.et_bind_phone_input_phone)).setText(PHONE);
        bind.findViewById(R.id.btn_get_bind_phone_captcha).performClick();
        idleUntil(() -> AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", PHONE) != null);

        ((EditText) bind.findViewById(R.id.et_bind_phone_input_captcha)).setText(Screens.codeSentTo(host, PHONE));
        bind.findViewById(R.id.btn_verify_bind_phone).performClick();
        return bind;
    }

    @Test
    public void aWeixinAccountBindsANewPhoneWithItsCode() throws Exception {
        BindPhoneActivity bind = bindAsWeixinUser("union-7");
        idleUntil(bind::isFinishing);

        User user = AccountManager.getInstance().getUser();
        assertEquals(PHONE, user.getUser_phone());
        assertEquals("union-7", user.getWeixin_id());
        JsonObject row = AccountRoutes.findBy(host.store(), AccountRoutes.USERS, "weixin_id", "union-7");
        assertEquals(PHONE, row.get("user_phone").getAsString());
        assertTrue(host.received().stream().anyMatch(r -> r.path.equals("/sms_captcha/verify")));
    }

    @Test
    public void aTakenPhoneLetsTheUserKeepThePhoneAccountWhichTakesTheWeixinId() throws Exception {
        int phoneUserId = Screens.login(host, PHONE).get("user_id").getAsInt();

        BindPhoneActivity bind = bindAsWeixinUser("union-9");
        idleUntil(() -> bind.getSupportFragmentManager().findFragmentByTag("SelectRetainAccountDialog") != null);
        DialogFragment choice = (DialogFragment) bind.getSupportFragmentManager().findFragmentByTag("SelectRetainAccountDialog");
        choice.getDialog().findViewById(R.id.tv_retain_phone_account).performClick();
        idleUntil(bind::isFinishing);

        User user = AccountManager.getInstance().getUser();
        assertEquals(phoneUserId, user.getUser_id());
        assertEquals("union-9", user.getWeixin_id());
        assertEquals("union-9", host.store().find(AccountRoutes.USERS, "user_id", phoneUserId).get("weixin_id").getAsString());
        assertTrue(host.received().stream().anyMatch(r -> r.path.equals("/me/phone/conflict")));
    }

    @Test
    public void theAccountGivenUpMayHoldNoBalance() throws Exception {
        int phoneUserId = Screens.login(host, PHONE).get("user_id").getAsInt();

        BindPhoneActivity bind = bindAsWeixinUser("union-11");
        idleUntil(() -> bind.getSupportFragmentManager().findFragmentByTag("SelectRetainAccountDialog") != null);
        AccountRoutes.findBy(host.store(), AccountRoutes.USERS, "weixin_id", "union-11").addProperty("balance", 12.0);
        DialogFragment choice = (DialogFragment) bind.getSupportFragmentManager().findFragmentByTag("SelectRetainAccountDialog");
        choice.getDialog().findViewById(R.id.tv_retain_phone_account).performClick();
        idleUntil(() -> bind.getSupportFragmentManager().findFragmentByTag("AccountHasBalanceRemindDialog") != null);

        DialogFragment remind = (DialogFragment) bind.getSupportFragmentManager().findFragmentByTag("AccountHasBalanceRemindDialog");
        assertEquals("您当前微信账号有余额，建议您添加微车客服进行账户余额提现",
                ((TextView) remind.getDialog().findViewById(R.id.tv_content)).getText().toString());
        assertEquals("union-11", AccountManager.getInstance().getUser().getWeixin_id());
        assertFalse(host.store().find(AccountRoutes.USERS, "user_id", phoneUserId).has("weixin_id"));

        // a turn of the phone while the reminder shows: the screen and its dialog are made again
        bind.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theScreenTurnedWhileTheChoiceIsShownKeepsTheApp() throws Exception {
        Screens.login(host, PHONE);

        BindPhoneActivity bind = bindAsWeixinUser("union-13");
        idleUntil(() -> bind.getSupportFragmentManager().findFragmentByTag("SelectRetainAccountDialog") != null);
        // a turn of the phone: the screen and its dialog are made again from their saved state
        bind.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
