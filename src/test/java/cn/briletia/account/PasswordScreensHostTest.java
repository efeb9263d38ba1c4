package cn.briletia.account;

import static cn.briletia.account.Screens.follow;
import static cn.briletia.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.activity.login.ResetPasswordActivity;
import cn.briletia.account.activity.settings.SetTradePasswordActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.util.CodecUtils2;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.account.login.ChangeLoginPasswordActivity;
import cn.briletia.martin.activity.account.settings.ResetTradePasswordActivity;
import cn.briletia.martin.activity.profile.MoreActivity;
import cn.briletia.martin.widget.DigitPasswordView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A forgotten login password is reset from the login screen with the temporary code sent to the
 * phone; the settings set the first trade password, and a forgotten one is reset with the code sent
 * to the account's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensHostTest {

    private static final String PHONE = "13500135000";

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.startAll();
        AccountManager.getInstance().updateSession(null);
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    @Test
    public void aForgottenLoginPasswordIsChangedWithTheTemporaryCode() throws Exception {
        Screens.login(host, PHONE);
        AccountManager.getInstance().updateSession(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.forget_password).performClick();

        ResetPasswordActivity reset = follow(login, ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.phone_edit_text)).setText(PHONE);
        reset.findViewById(R.id.confirm_button).performClick();
        ChangeLoginPasswordActivity change = follow(reset, ChangeLoginPasswordActivity.class);
        ((EditText) change.findViewById(R.id.et_old_password)).setText(Screens.codeSentTo(host, PHONE));
        ((EditText) change.findViewById(R.id.et_password)).setText("newpass88");
        change.findViewById(R.id.bt_confirm).performClick();

        JsonObject row = AccountRoutes.findBy(host.store(), AccountRoutes.USERS, "user_phone", PHONE);
        idleUntil(() -> CodecUtils2.md5String("newpass88").equals(row.get("password").getAsString()));
        assertTrue(host.received().stream().anyMatch(r -> r.path.equals("/me/password")));
    }

    @Test
    public void settingsSetTheFirstTradePasswordOfAVerifiedPhoneWithoutACode() throws Exception {
        JsonObject row = Screens.login(host, PHONE);
        MoreActivity settings = Robolectric.buildActivity(MoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)).setup().get();
        // the first tap shows the tip, the next one opens the screen
        settings.findViewById(R.id.trade_password_text).performClick();
        settings.findViewById(R.id.trade_password_text).performClick();

        SetTradePasswordActivity set = follow(settings, SetTradePasswordActivity.class);
        enterNewTradePassword(set, "135790");
        idleUntil(() -> row.has("payment_password"));
        assertEquals("135790", row.get("payment_password").getAsString());
        assertTrue(row.get("has_payment_password").getAsBoolean());
    }

    @Test
    public void aForgottenTradePasswordIsResetWithTheCodeSentToTheAccountPhone() throws Exception {
        JsonObject row = Screens.login(host, PHONE);
        row.addProperty("payment_password", "111111");
        row.addProperty("has_payment_password", true);
        AccountManager.getInstance().getUser().setHas_payment_password(true);
        MoreActivity settings = Robolectric.buildActivity(MoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)).setup().get();
        settings.findViewById(R.id.trade_password_text).performClick();
        ResetTradePasswordActivity change = follow(settings, ResetTradePasswordActivity.class);
        change.findViewById(R.id.forget_password).performClick();

        SetTradePasswordActivity forget = follow(change, SetTradePasswordActivity.class);
        forget.findViewById(R.id.countdownView).performClick();
        idleUntil(() -> AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", PHONE) != null);
        ((EditText) forget.findViewById(R.id.smsCodeEdit)).setText(Screens.codeSentTo(host, PHONE));
        enterNewTradePassword(forget, "246802");
        idleUntil(() -> "246802".equals(row.get("payment_password").getAsString()));
    }

    private static void enterNewTradePassword(SetTradePasswordActivity screen, String password) {
        ((DigitPasswordView) screen.findViewById(R.id.passwordView)).setPassword(password);
        ((DigitPasswordView) screen.findViewById(R.id.confirmPasswordView)).setPassword(password);
        screen.findViewById(R.id.confirmButton).performClick();
    }
}
