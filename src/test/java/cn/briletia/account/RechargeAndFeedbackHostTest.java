package cn.briletia.account;

import static cn.briletia.account.Screens.follow;
import static cn.briletia.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.briletia.account.activity.recharge.RechargeActivity;
import cn.briletia.account.activity.settings.FeedbackActivity;
import cn.briletia.account.mvp.presenter.feedback.HelpFeedbackActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recharge up to the order the server keeps (WeChat isn't there: it stays unpaid), feedback. */
@RunWith(RobolectricTestRunner.class)
public class RechargeAndFeedbackHostTest {

    private static final String PHONE = "13500135000";

    private HostServer host;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        host = HostServer.startAll();
        user = Screens.login(host, PHONE);
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    private void fee(double fee, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("fee", fee);
        row.addProperty("name", name);
        host.store().table(AccountRoutes.PREPAY_FEES).add(row);
    }

    @Test
    public void theLargestFeeIsOrderedByWeixinAndStaysUnpaid() throws Exception {
        fee(50, "充50元");
        fee(200, "充200元");
        fee(100, "充100元");

        // as the Me tab's balance opens it
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)).setup().get();
        Button pay = recharge.findViewById(R.id.btn_pay);
        idleUntil(() -> "充200元，确认充值".equals(pay.getText().toString()));

        recharge.findViewById(R.id.weixinRow).performClick();
        ((CheckBox) recharge.findViewById(R.id.cb_check)).setChecked(true);
        pay.performClick();
        idleUntil(() -> !host.store().table(AccountRoutes.PAY_ORDERS).isEmpty());

        List<JsonObject> orders = host.store().table(AccountRoutes.PAY_ORDERS);
        assertEquals(1, orders.size());
        assertEquals(200.0, orders.get(0).get("amount").getAsDouble(), 0.0);
        assertEquals("weixin", orders.get(0).get("payment_channel").getAsString());
        assertEquals(user.get("user_id").getAsInt(), orders.get(0).get("user_id").getAsInt());
        assertEquals(0, orders.get(0).get("payment_status").getAsInt());
        // the share library may toast its own version note beside it
        idleUntil(() -> ShadowToast.showedToast("未检测到微信，请安装后再进行支付"));
        assertFalse(recharge.isFinishing());
        assertEquals(0.0, user.get("balance").getAsDouble(), 0.0);
    }

    @Test
    public void feedbackSendsItsTextAndContact() throws Exception {
        // the help and feedback page opens it with its 立即反馈
        Activity help = Robolectric.buildActivity(HelpFeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpFeedbackActivity.class)).setup().get();
        help.findViewById(R.id.feedback_btn).performClick();
        Activity feedback = follow(help, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.content)).setText("加油站的价格不对");
        ((EditText) feedback.findViewById(R.id.contact_edit)).setText(PHONE);
        feedback.findViewById(R.id.submit).performClick();
        idleUntil(feedback::isFinishing);

        JsonObject sent = host.store().table(AccountRoutes.FEEDBACKS).get(0);
        assertEquals("加油站的价格不对", sent.get("content").getAsString());
        assertEquals(PHONE, sent.get("contact").getAsString());
        assertEquals(user.get("user_id").getAsInt(), sent.get("user_id").getAsInt());
    }
}
