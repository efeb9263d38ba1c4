package cn.briletia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.beans.message.Message;
import cn.briletia.account.model.beans.message.MessagePage;
import cn.briletia.account.model.beans.message.MessageType;
import cn.briletia.account.model.beans.order.Order;
import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.model.beans.order.OrderResp;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.model.session.MessageCache;
import cn.briletia.account.model.session.OrderCache;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.net.ApiRequests;

import app.api.AccountApi;
import app.db.OrderDao;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * My orders: a group's orders from the server stand-in, kept by OrderCache for the signed-in
 * account (newest first, per group) and saved in the database, from which the order pages fall
 * back when the network fails. Messages: a type's messages kept by MessageCache under that type.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndMessagesHostTest {

    private static final String PHONE = "13700137000";

    private HostServer host;
    private User user;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new AccountRoutes());
        ApiRequests.getSmsCaptcha(PHONE, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        String code = AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", PHONE)
                .get("code").getAsString();
        user = ApiRequests.loginByPhoneCaptcha(PHONE, code).execute();
        AccountManager.getInstance().loginWithPassword(user, null);
    }

    @After
    public void tearDown() throws Exception {
        // signed out again: the account is kept process-wide, beyond this test
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    private void order(String id, OrderGroup group, int createTime) {
        JsonObject order = new JsonObject();
        order.addProperty("order_id", id);
        order.addProperty("user_id", user.getUser_id());
        order.addProperty("order_group", group.getValue());
        order.addProperty("create_time", createTime);
        order.addProperty("title", id);
        host.store().table(AccountRoutes.ORDERS).add(order);
    }

    @Test
    public void ordersOfAGroupNewestFirstAndSavedForTheAccount() throws Exception {
        order("oil-1", OrderGroup.OIL, 1700000100);
        order("oil-2", OrderGroup.OIL, 1700000300);
        order("vio-1", OrderGroup.VIOLATION_PAYMENT, 1700000200);
        // made in the same second as oil-1
        order("oil-3", OrderGroup.OIL, 1700000100);

        OrderResp page = AccountApi.fetchOrders(null, 20, OrderGroup.OIL).execute();
        assertEquals(3, page.getOrders().size());
        OrderCache cache = OrderCache.getInstance();
        cache.load();
        cache.addOrders(page);

        List<Order> oil = cache.getOrdersByGroup(OrderGroup.OIL);
        assertEquals(3, oil.size());
        assertEquals("oil-2", oil.get(0).getOrder_id());
        assertTrue(cache.getOrdersByGroup(OrderGroup.VIOLATION_PAYMENT).isEmpty());

        Set<Order> saved = new OrderDao(RuntimeEnvironment.getApplication()).loadOrdersByUser()
                .get(AccountManager.getInstance().getAccountKey());
        assertEquals(3, saved.size());
    }

    @Test
    public void aCallOfAnExpiredSessionRefreshesTheSessionAndIsRetried() throws Exception {
        order("oil-1", OrderGroup.OIL, 1700000100);
        host.store().table(AccountRoutes.SESSIONS).get(0).addProperty("expire_time", 0);
        host.takeAnswered();

        OrderResp page = AccountApi.fetchOrders(null, 20, OrderGroup.OIL).execute();
        // refused, the session refreshed (GET /me logs in again: a second session), then retried
        assertEquals(1, page.getOrders().size());
        assertEquals(2, host.store().table(AccountRoutes.SESSIONS).size());
    }

    private void message(long id, MessageType type, long time, String subject) {
        JsonObject message = new JsonObject();
        message.addProperty("message_id", id);
        message.addProperty("message_type", type.getValue());
        message.addProperty("time", time);
        message.addProperty("subject", subject);
        host.store().table(AccountRoutes.MESSAGES).add(message);
    }

    @Test
    public void messagesOfATypeKeptUnderThatType() throws Exception {
        message(1, MessageType.NOTIFICATION, 1700000100, "违章缴费成功");
        message(2, MessageType.EVENT, 1700000200, "加油立减");
        message(3, MessageType.NOTIFICATION, 1700000300, "驾照即将到期");

        MessagePage page = AccountApi.fetchMessages(MessageType.NOTIFICATION, 0, 20).execute();
        MessageCache cache = MessageCache.getInstance();
        cache.load();
        cache.addMessages(page.getMessages(), MessageType.NOTIFICATION);

        List<Message> notifications = cache.getMessages(MessageType.NOTIFICATION);
        assertEquals(2, notifications.size());
        assertEquals("驾照即将到期", notifications.get(0).getSubject());
        assertTrue(cache.getMessages(MessageType.EVENT).isEmpty());
    }

    @Test
    public void aPageLoadedThroughTheListLoaderReachesThePagesOwnHandler() throws Exception {
        message(1, MessageType.EVENT, 1700000100, "加油立减");
        final AtomicReference<MessagePage> delivered = new AtomicReference<>();
        // the message list's refresh, as BaseMessageListFragment builds it
        ListLoader.ConditionFilterDelegate page = new ListLoader.ConditionFilterDelegate() {
            @Override
            public Job refresh() {
                ApiJob<MessagePage> job = new ApiJob<>(AccountApi.fetchMessages(MessageType.EVENT, 0, 10));
                job.onSuccess(delivered::set).execute();
                return job;
            }

            @Override
            public Job loadMore() {
                return null;
            }
        };
        ListLoader loader = new ListLoader.ListBinderBuilder(RuntimeEnvironment.getApplication())
                .setRefreshLayout(new SmartRefreshLayout(RuntimeEnvironment.getApplication()))
                .setDataClearer(new AdapterItemListener<Message>() {
                    @Override
                    public void clearData() {
                    }
                })
                .setTaskProvider(page)
                .build();

        loader.refreshData(true);
        for (int i = 0; i < 500 && delivered.get() == null; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("加油立减", delivered.get().getMessages().get(0).getSubject());
    }
}
