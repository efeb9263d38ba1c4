package cn.briletia.account;

import static cn.briletia.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.activity.recharge.RechargeActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.mvp.presenter.MineFragment;
import cn.briletia.common.rx.JobSet;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.life.emergency.EmergencyPhoneActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController.TabType;
import cn.briletia.martin.mvp.presenter.tabs.TabManager;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Me tab of the main screen: the login it offers, then the account it shows once logged in;
 * the login screen it opens, by phone and SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabHostTest {

    private static final String PHONE = "13900139000";

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.startAll();
        // the account is kept process-wide: an earlier test may have left one logged in
        AccountManager.getInstance().updateSession(null);
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    @Test
    public void loggedOutItOffersTheLoginLoggedInItShowsNameAndBalance() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("user_phone", PHONE);
        account.addProperty("nickname", "老王");
        account.addProperty("balance", 88.5);
        account.addProperty("has_payment_password", false);
        host.store().insert(AccountRoutes.USERS, "user_id", account);
        JsonObject tool = new JsonObject();
        tool.addProperty("group", "my_tool");
        tool.addProperty("title", "年检代办");
        host.store().table(AccountRoutes.MINE_SERVICES).add(tool);

        // the main screen on its Me tab, as the order and message screens go back to it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TAB_TYPE, TabType.TAB_ME.value);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // the tab's requests end first: a login while its request set runs reloads nothing (refreshAll)
        idleUntil(() -> main.findViewById(R.id.tv_login_button_text) != null
                && Screens.findText(main.findViewById(R.id.platform_tools_container), "年检代办") != null
                && !tabLoading(main));

        assertEquals(TabType.TAB_ME, TabManager.getInstance().getCurrentTabType());
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.tv_login_button_text)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_login_prompt).getVisibility());
        main.findViewById(R.id.login_register_entry).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // logged in (the login screen's work): the tab reloads the account from the server
        Screens.login(host, PHONE);
        TextView balance = main.findViewById(R.id.text_balance);
        idleUntil(() -> "¥88.50".equals(balance.getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_logged_in).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_login_prompt).getVisibility());
        assertEquals("老王", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        // the balance comes with the login's user; the tab's reload asks the account too
        idleUntil(() -> host.received().stream().anyMatch(r -> r.path.equals("/me/payment_account")));

        // the balance block opens the recharge page (the tab takes one tap each half second)
        Thread.sleep(600);
        main.findViewById(R.id.balance_number_in_balance_text_view).performClick();
        Screens.follow(main, RechargeActivity.class);
    }

    @Test
    public void aPasswordLoginReloadsTheTabWhoseToolsThenOpenTheirPage() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("user_phone", PHONE);
        account.addProperty("nickname", "小李");
        // the app sends the password's md5 ("abc123")
        account.addProperty("password", "e99a18c428cb38d5f260853678922e03");
        host.store().insert(AccountRoutes.USERS, "user_id", account);
        JsonObject tool = new JsonObject();
        tool.addProperty("group", "my_tool");
        tool.addProperty("title", "应急电话");
        tool.addProperty("service_type", 7);
        host.store().table(AccountRoutes.MINE_SERVICES).add(tool);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TAB_TYPE, TabType.TAB_ME.value);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(() -> Screens.findText(main.findViewById(R.id.platform_tools_container), "应急电话") != null);

        main.findViewById(R.id.login_register_entry).performClick();
        LoginActivity login = Screens.follow(main, LoginActivity.class);
        login.findViewById(R.id.change_login_mode).performClick();
        ((EditText) login.findViewById(R.id.user_name)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText("abc123");
        ((RadioButton) login.findViewById(R.id.agreement)).setChecked(true);
        login.findViewById(R.id.password_login).performClick();
        TextView nickname = main.findViewById(R.id.tv_nickname);
        idleUntil(() -> "小李".equals(nickname.getText().toString()));

        // the tool's cell in the tools grid
        ((View) Screens.findText(main.findViewById(R.id.platform_tools_container), "应急电话").getParent()).performClick();
        assertEquals(EmergencyPhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLoginTheTabOpensAsksTheCodeAndLogsInWithIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        login.findViewById(R.id.captcha_send_sms_code).performClick();
        idleUntil(() -> AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", PHONE) != null);

        ((EditText) login.findViewById(R.id.sms_code_input)).setText(Screens.codeSentTo(host, PHONE));
        ((RadioButton) login.findViewById(R.id.agreement)).setChecked(true);
        login.findViewById(R.id.sms_login).performClick();
        idleUntil(() -> AccountManager.getInstance().isLoggedIn());

        assertEquals(PHONE, AccountManager.getInstance().getUser().getUser_phone());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        // the code was used up by the login
        assertEquals(null, AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", PHONE));
    }

    // the Me tab's request set (MineFragment.requestJobSet) is running
    private static boolean tabLoading(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                try {
                    Field set = MineFragment.class.getDeclaredField("requestJobSet");
                    set.setAccessible(true);
                    JobSet jobs = (JobSet) set.get(f);
                    return jobs != null && jobs.getStatus().isRunning();
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return true;
    }
}
