package cn.briletia.account;

import static cn.briletia.account.Screens.findText;
import static cn.briletia.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.account.activity.message.MessageDetails;
import cn.briletia.account.model.beans.message.MessageType;
import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.mvp.presenter.message.MyMessageActivity;
import cn.briletia.account.mvp.presenter.order.MyOrderActivity;
import cn.briletia.account.mvp.presenter.order.ViolationOrderDetailActivity;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.ViolationRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.flag.FlagTextView;
import cn.briletia.violation.activity.pay.ViolationPaySuccessActivity;
import cn.briletia.violation.activity.pay.ViolationPaymentActivity;
import cn.briletia.violation.activity.vio.ViolationDetailActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My orders and an unpaid fine-payment order's detail, my messages, as the Me tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class OrderAndMessageScreensHostTest {

    private static final String PHONE = "13600136000";

    private HostServer host;
    private int userId;

    @Before
    public void setUp() throws Exception {
        host = HostServer.startAll();
        userId = Screens.login(host, PHONE).get("user_id").getAsInt();
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    private void order(String id, OrderGroup group, String title, double fee, int paymentStatus, int createTime) {
        JsonObject order = new JsonObject();
        order.addProperty("order_id", id);
        order.addProperty("user_id", userId);
        order.addProperty("order_group", group.getValue());
        order.addProperty("title", title);
        order.addProperty("fee", fee);
        order.addProperty("payment_status", paymentStatus);
        order.addProperty("create_time", createTime);
        host.store().table(AccountRoutes.ORDERS).add(order);
    }

    /** An unpaid fine order of the stand-in (its page can be paid for validTime seconds). */
    private void fineOrder(String id, long validTime) {
        JsonObject ticket = new JsonObject();
        ticket.addProperty("violation_id", 31);
        ticket.addProperty("violation_fine", 200);
        ticket.addProperty("violation_points", 3);
        ticket.addProperty("service_fee", 15);
        JsonArray tickets = new JsonArray();
        tickets.add(ticket);
        JsonObject fineOrder = new JsonObject();
        fineOrder.addProperty("order_id", id);
        fineOrder.addProperty("valid_time", validTime);
        fineOrder.addProperty("vehicle_id", 1);
        fineOrder.addProperty("user_name", "王五");
        fineOrder.addProperty("phone", PHONE);
        fineOrder.add("violation_tickets", tickets);
        fineOrder.addProperty("total_fee", 215);
        fineOrder.addProperty("state", "nonpay");
        host.store().table(ViolationRoutes.VIOLATION_ORDERS).add(fineOrder);
    }

    @Test
    public void myOrdersListsTheUsersOrdersAndAnUnpaidFineOrderOpensItsDetail() throws Exception {
        order("recharge-1", OrderGroup.ACCOUNT, "余额充值", 50, 1, 1700000100);
        order("7", OrderGroup.VIOLATION_PAYMENT, "违章代缴", 215, 0, 1700000200);
        fineOrder("7", 1800);

        Activity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        View root = orders.getWindow().getDecorView();
        idleUntil(() -> findText(root, "余额充值") != null);
        ViewPager pager = findPager(root);
        pager.setCurrentItem(1);
        idleUntil(() -> findText(pager.getChildAt(1), "违章代缴") != null || findText(pager.getChildAt(0), "违章代缴") != null);
        TextView fine = findText(root, "违章代缴");

        Screens.rowOf(fine).performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(ViolationOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra(ViolationOrderDetailActivity.ORDER_ID));

        Activity page = Robolectric.buildActivity(ViolationOrderDetailActivity.class, detail).setup().get();
        TextView total = page.findViewById(R.id.totalFeeTextView);
        idleUntil(() -> "共支付￥215.00".equals(total.getText().toString()));
        assertEquals("车主：王五", ((TextView) page.findViewById(R.id.ownerTextView)).getText().toString());
        // a ticket's row opens the violation's detail
        View row = findText(page.getWindow().getDecorView(), "3分");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals(ViolationDetailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // its pay button: the order checks as payable, the payment dialog offers the channels
        page.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> ((AppCompatActivity) page).getSupportFragmentManager().findFragmentByTag("paymentDialog") != null);
    }

    @Test
    public void aFineOrderCancelledOrExpiredIsNoLongerUnpaid() throws Exception {
        order("7", OrderGroup.VIOLATION_PAYMENT, "违章代缴", 215, 0, 1700000200);
        fineOrder("7", 1800);
        fineOrder("8", 1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ViolationOrderDetailActivity.class);
        Activity expired = Robolectric.buildActivity(ViolationOrderDetailActivity.class, new Intent(open).putExtra(ViolationOrderDetailActivity.ORDER_ID, "8")).setup().get();
        idleUntil(() -> "expired".equals(host.store().table(ViolationRoutes.VIOLATION_ORDERS).get(1).get("state").getAsString()));
        // the expired order offers 重新下单: the violation payment page of its vehicle
        assertTrue(expired.findViewById(R.id.btnReGenerateOrder).isShown());
        expired.findViewById(R.id.btnReGenerateOrder).performClick();
        assertEquals(ViolationPaymentActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());

        AppCompatActivity page = Robolectric.buildActivity(ViolationOrderDetailActivity.class,
                new Intent(open).putExtra(ViolationOrderDetailActivity.ORDER_ID, "7")).setup().get();
        idleUntil(() -> "共支付￥215.00".equals(((TextView) page.findViewById(R.id.totalFeeTextView)).getText().toString()));
        page.findViewById(R.id.btnCancelOrder).performClick();
        idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("cancel_order_hintDialog") != null);
        page.getSupportFragmentManager().findFragmentByTag("cancel_order_hintDialog").getView().findViewById(R.id.hint_cancel).performClick();
        idleUntil(() -> "cancelled".equals(host.store().table(ViolationRoutes.VIOLATION_ORDERS).get(0).get("state").getAsString()));
        assertEquals("已取消", host.store().table(AccountRoutes.ORDERS).get(0).get("order_status").getAsString());
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void message(long id, MessageType type, int receiver, long time, String subject) {
        JsonObject message = new JsonObject();
        message.addProperty("message_id", id);
        message.addProperty("message_type", type.getValue());
        message.addProperty("user_id", receiver);
        message.addProperty("time", time);
        message.addProperty("subject", subject);
        host.store().table(AccountRoutes.MESSAGES).add(message);
    }

    @Test
    public void backFromAPaidFinesSuccessPageOpensMyOrdersOnTheFineOrders() throws Exception {
        order("recharge-1", OrderGroup.ACCOUNT, "余额充值", 50, 1, 1700000100);
        order("9", OrderGroup.VIOLATION_PAYMENT, "违章代缴", 215, 1, 1700000200);
        Activity success = Robolectric.buildActivity(ViolationPaySuccessActivity.class).setup().get();
        success.onBackPressed();

        Activity orders = Robolectric.buildActivity(MyOrderActivity.class,
                shadowOf(success).getNextStartedActivity()).setup().get();
        ViewPager pager = findPager(orders.getWindow().getDecorView());
        assertEquals(1, pager.getCurrentItem());
        idleUntil(() -> findText(pager, "违章代缴") != null);
    }

    @Test
    public void aTabWithAnOrderNewerThanItsLastLookIsMarkedUntilLookedAt() throws Exception {
        Activity first = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        idleUntil(() -> findText(first.getWindow().getDecorView(), "暂无记录") != null);
        findPager(first.getWindow().getDecorView()).setCurrentItem(1);
        first.finish();
        // a minute ahead: the first screen's 缴费 page may answer late and record its look again
        order("8", OrderGroup.VIOLATION_PAYMENT, "违章代缴", 215, 0, (int) (System.currentTimeMillis() / 1000) + 60);

        Activity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        View root = orders.getWindow().getDecorView();
        FlagTextView tab = (FlagTextView) findText(root, "缴费");
        idleUntil(tab::isFlagVisible);
        assertTrue(tab.isFlagVisible());
        findPager(root).setCurrentItem(1);
        assertFalse(tab.isFlagVisible());
    }

    @Test
    public void myMessagesListsTheNotificationsAndEventsOfTheUser() throws Exception {
        message(1, MessageType.NOTIFICATION, userId, 1700000100, "违章缴费成功");
        message(2, MessageType.EVENT, 0, 1700000200, "加油立减");
        message(3, MessageType.NOTIFICATION, userId + 1, 1700000300, "别人的通知");

        Activity messages = Robolectric.buildActivity(MyMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class)).setup().get();
        View root = messages.getWindow().getDecorView();
        idleUntil(() -> findText(root, "违章缴费成功") != null && findText(root, "加油立减") != null);
        assertNull(findText(root, "别人的通知"));
    }

    @Test
    public void myOrdersLoadTheOrdersPastTheFirstPage() throws Exception {
        for (int i = 1; i <= 11; i++) {
            order("recharge-" + i, OrderGroup.ACCOUNT, "余额充值" + i, 50, 1, 1700000000 + i);
        }
        Activity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        View root = orders.getWindow().getDecorView();
        idleUntil(() -> findText(root, "余额充值11") != null);
        ListView list = (ListView) Screens.rowOf(findText(root, "余额充值11")).getParent();
        int firstPage = list.getAdapter().getCount();
        View refresh = list;
        while (!(refresh instanceof SmartRefreshLayout)) {
            refresh = (View) refresh.getParent();
        }
        // the user pulls up at the end of the first ten orders: the eleventh is added
        ((SmartRefreshLayout) refresh).autoLoadMore();
        idleUntil(() -> list.getAdapter().getCount() == firstPage + 1);
    }

    @Test
    public void aMessageWithALinkOpensItThroughItsDetailButton() throws Exception {
        message(4, MessageType.NOTIFICATION, userId, 1700000400, "年检提醒");
        host.store().table(AccountRoutes.MESSAGES).get(0).addProperty("command_url", "https://example.com/inspection");

        Activity messages = Robolectric.buildActivity(MyMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class)).setup().get();
        View root = messages.getWindow().getDecorView();
        idleUntil(() -> findText(root, "年检提醒") != null);
        View row = Screens.rowOf(findText(root, "年检提醒"));
        AbsListView list = (AbsListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        MessageDetails details = Screens.follow(messages, MessageDetails.class);
        idleUntil(() -> details.findViewById(R.id.detail_layout) != null && details.findViewById(R.id.detail_layout).isShown());
        details.findViewById(R.id.detail_layout).performClick();
        assertEquals("https://example.com/inspection", shadowOf(details).getNextStartedActivity().getStringExtra("extra_url"));
    }
}
