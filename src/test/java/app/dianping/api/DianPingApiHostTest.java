package app.dianping.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.briletia.common.exception.APIException;
import cn.briletia.dianping.model.DianPingEditable;
import cn.briletia.dianping.model.DianPingShopDianPingList;
import cn.briletia.dianping.model.DianPingShopInfo;
import cn.briletia.dianping.model.DianPingShopResponse;
import cn.briletia.dianping.model.SimpleUser;
import cn.briletia.dianping.model.DianPingUserInfoEditable;
import cn.briletia.dianping.model.MainPageDianPingGroupData;
import cn.briletia.dianping.model.WeiCheTokenInfo;
import cn.briletia.dianping.model.pay.DianPingCouponsResponse;
import cn.briletia.dianping.model.pay.DianPingOrderInfo;
import cn.briletia.dianping.model.pay.DianPingOrderPayStatus;
import cn.briletia.dianping.model.pay.DianPingOrderProductionInfo;
import cn.briletia.dianping.model.pay.DianPingOrderState;
import cn.briletia.dianping.model.pay.DianPingOrderThirdPartyPayInfo;
import cn.briletia.dianping.model.pay.DianPingPreOrderInfo;
import cn.briletia.dianping.model.search.SearchResult;
import cn.briletia.dianping.mvp.adapter.shop.ShopDianPingAdapter;
import cn.briletia.dianping.mvp.adapter.shop.holder.ShopViewHolder;
import cn.briletia.dianping.mvp.view.pay.DianPingCreateOrderView;
import cn.briletia.host.DianPingRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shop jobs through DianPingApi against the server stand-in: list and search shops,
 * favourite one, buy with a coupon and pay, cancel and refund, review and comment, edit the profile,
 * open a share token.
 */
@RunWith(RobolectricTestRunner.class)
public class DianPingApiHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new DianPingRoutes());
        shop("精洗车行", "洗车", "wash");
        shop("快修店", "维修", "repair");
        shop("好运洗车", "洗车", "wash");
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void shop(String name, String typeName, String category) {
        JsonObject shop = new JsonObject();
        shop.addProperty("name", name);
        shop.addProperty("type_name", typeName);
        shop.addProperty("category", category);
        host.store().insert(DianPingRoutes.SHOPS, "id", shop);
    }

    private int product(int shopId, double price, int stock) {
        JsonObject product = new JsonObject();
        product.addProperty("shop_id", shopId);
        product.addProperty("title", "标准洗车");
        product.addProperty("price", price);
        product.addProperty("stock", stock);
        return host.store().insert(DianPingRoutes.PRODUCTS, "id", product).get("id").getAsInt();
    }

    private int coupon(int shopId, double amount, double minAmount) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("shop_id", shopId);
        coupon.addProperty("coupon_type", 1);
        coupon.addProperty("amount", amount);
        coupon.addProperty("min_amount", minAmount);
        return host.store().insert(DianPingRoutes.COUPONS, "id", coupon).get("id").getAsInt();
    }

    private DianPingOrderThirdPartyPayInfo buy(int productId, int count, int couponId) throws Exception {
        DianPingPreOrderInfo preOrder = new DianPingPreOrderInfo();
        preOrder.setProduct_id(productId);
        preOrder.setProduct_count(count);
        preOrder.setCoupon_id(couponId);
        preOrder.setPayment_way(DianPingPreOrderInfo.PaymentWay.WX_PAY.getValue());
        return DianPingApi.RequestFactory.loadUnifiedPayInfo(preOrder).execute();
    }

    // the home's shop mode shows a top category's products in the groups of its sub-categories
    @Test
    public void homeShopModeGroupsATopCategorysProductsBySubCategory() throws Exception {
        host.store().put(DianPingRoutes.ITEMS_CONFIG, JsonParser.parseString("{\"items_conf\": {\"category\": [{\"txt\": \"洗车美容\","
                + " \"value\": \"wash\", \"item\": [{\"txt\": \"精洗\", \"value\": \"fine\"}, {\"txt\": \"打蜡\", \"value\": \"wax\"}]}]}}"));
        int fine = product(1, 30, 5);
        host.store().find(DianPingRoutes.PRODUCTS, "id", fine).addProperty("top_category", "wash");
        host.store().find(DianPingRoutes.PRODUCTS, "id", fine).addProperty("category", "fine");
        host.store().find(DianPingRoutes.PRODUCTS, "id", product(2, 300, 5)).addProperty("category", "fine");

        MainPageDianPingGroupData groups = DianPingApi.RequestFactory.loadGroupItems("wash").execute();
        assertEquals(1, groups.size());
        assertEquals("精洗", groups.get(0).getTxt());
        assertEquals(1, groups.get(0).getItems().size());
        assertEquals("精洗车行", groups.get(0).getItems().get(0).getShop_name());
    }

    @Test
    public void shopListKeepsTheChosenCategory() throws Exception {
        DianPingShopResponse shops = DianPingApi.RequestFactory.loadShops("wash", null, null, null, null, null, 1).execute();
        assertEquals(2, shops.size());
        assertEquals("精洗车行", shops.get(0).getName());
        assertEquals("好运洗车", shops.get(1).getName());
    }

    @Test
    public void searchFindsShopsByNameOrType() throws Exception {
        SearchResult result = DianPingApi.RequestFactory.search("维修", 1).execute();
        assertEquals(1, result.getShopList().size());
        assertEquals("快修店", result.getShopList().get(0).getName());
    }

    @Test
    public void favouriteShowsOnTheShopUntilRemoved() throws Exception {
        DianPingApi.RequestFactory.addFavorite(2).execute();
        DianPingShopInfo info = DianPingApi.RequestFactory.loadShopInfo(2).execute();
        assertEquals(1, info.is_collect());
        DianPingApi.RequestFactory.removeFavorite(2).execute();
        info = DianPingApi.RequestFactory.loadShopInfo(2).execute();
        assertEquals(0, info.is_collect());
    }

    @Test
    public void orderWithCouponIsChargedLessAndUsableOncePaid() throws Exception {
        int productId = product(1, 30, 10);
        int couponId = coupon(1, 10, 50);
        DianPingCouponsResponse taken = DianPingApi.RequestFactory.takeCoupons(String.valueOf(couponId)).execute();
        assertEquals(1, taken.getCoupons().get(0).getTook());

        DianPingOrderThirdPartyPayInfo pay = buy(productId, 2, couponId);
        DianPingOrderInfo order = DianPingApi.RequestFactory.loadOrderInfo(pay.getOrder_sn()).execute();
        assertEquals("60.00", order.getGoods_amount());
        assertEquals("50.00", order.getOrder_amount());
        DianPingOrderPayStatus status = DianPingApi.RequestFactory.loadPayStatus(pay.getOrder_sn()).execute();
        assertEquals(0, status.getPayment_status());

        // the unpaid try leaves the coupon to the order made again with it, which spends it once paid
        pay = buy(productId, 2, couponId);
        DianPingRoutes.markPaid(host.store(), pay.getOrder_sn());
        status = DianPingApi.RequestFactory.loadPayStatus(pay.getOrder_sn()).execute();
        assertEquals(1, status.getPayment_status());
        assertEquals(2, status.getOrder_product_tickets().size());
        try {
            buy(productId, 2, couponId);
            fail("a spent coupon is refused");
        } catch (APIException expected) {
        }
    }

    // the order page of a product already bought up to the user's limit
    @Test
    public void productBoughtUpToTheUserLimitCannotBeOrderedAgain() throws Exception {
        int productId = product(1, 30, 5);
        host.store().find(DianPingRoutes.PRODUCTS, "id", productId).addProperty("user_limit", 1);
        DianPingCreateOrderView page = orderPage(productId);
        assertEquals(1, page.getPreOrderInfo().getProduct_count());
        assertTrue(page.findViewById(R.id.tv_to_pay).isEnabled());

        // an unpaid try, and another buyer's paid order, count nothing toward the buyer's limit
        buy(productId, 1, -1);
        JsonObject other = new JsonObject();
        other.addProperty("product_id", productId);
        other.addProperty("user_id", 2);
        other.addProperty("count", 1);
        other.addProperty("order_status", DianPingRoutes.TO_USE);
        host.store().insert(DianPingRoutes.ORDERS, "id", other);
        page = orderPage(productId);
        assertEquals(1, page.getPreOrderInfo().getProduct_count());
        DianPingRoutes.markPaid(host.store(), buy(productId, 1, -1).getOrder_sn());
        page = orderPage(productId);
        assertEquals(0, page.getPreOrderInfo().getProduct_count());
        assertFalse(page.findViewById(R.id.tv_to_pay).isEnabled());
    }

    // a negative user_limit is no per-user cap
    @Test
    public void productWithANegativeUserLimitIsOrderedUpToItsStock() throws Exception {
        int productId = product(1, 30, 5);
        host.store().find(DianPingRoutes.PRODUCTS, "id", productId).addProperty("user_limit", -1);
        DianPingCreateOrderView page = orderPage(productId);
        assertEquals(1, page.getPreOrderInfo().getProduct_count());
        assertTrue(page.findViewById(R.id.tv_to_pay).isEnabled());
    }

    private DianPingCreateOrderView orderPage(int productId) throws Exception {
        DianPingOrderProductionInfo info = DianPingApi.RequestFactory.loadProductInfo(false, productId, 0).execute();
        DianPingCreateOrderView page = new DianPingCreateOrderView(RuntimeEnvironment.getApplication());
        page.onCreateView(LayoutInflater.from(RuntimeEnvironment.getApplication()), null);
        page.bindProduction(info);
        return page;
    }

    @Test
    public void onlyAPaidOrderIsRefundedAndOnlyAnUnpaidOneCancelled() throws Exception {
        int productId = product(1, 30, 5);
        String sn = buy(productId, 1, -1).getOrder_sn();
        try {
            DianPingApi.RequestFactory.requestRefund(sn, 1).execute();
            fail("an unpaid order has nothing to refund");
        } catch (APIException expected) {
        }
        DianPingApi.RequestFactory.cancelOrder(sn).execute();
        DianPingOrderInfo order = DianPingApi.RequestFactory.loadOrderInfo(sn).execute();
        assertEquals(DianPingOrderState.STATE_YIGUANBI.getState(), order.getOrder_status());

        String paid = buy(productId, 1, -1).getOrder_sn();
        DianPingRoutes.markPaid(host.store(), paid);
        DianPingApi.RequestFactory.requestRefund(paid, 2).execute();
        order = DianPingApi.RequestFactory.loadOrderInfo(paid).execute();
        assertEquals(DianPingOrderState.STATE_TUIKUANZHONG, DianPingOrderState.StateLookup.fromValue(order.getOrder_status()));
    }

    @Test
    public void reviewCountsInTheShopScoreAndTakesComments() throws Exception {
        DianPingEditable review = new DianPingEditable();
        review.setShopId(1);
        review.setGlobalScore(4);
        review.setContent("洗得很干净");
        DianPingApi.RequestFactory.submitDianPing(review).execute();

        DianPingShopDianPingList list = DianPingApi.RequestFactory.loadShopDianPings(1, 0, 1).execute();
        assertEquals(1, list.getDpList().size());
        // the shop's review list shows it under its tag header
        ShopDianPingAdapter adapter = new ShopDianPingAdapter();
        adapter.addDianPings(list);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ShopViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        assertEquals("洗得很干净", ((TextView) holder.itemView.findViewById(R.id.tv_content)).getText().toString());
        int dpId = list.getDpList().get(0).getId();
        try {
            DianPingApi.RequestFactory.submitComment(dpId, " ").execute();
            fail("an empty comment is refused");
        } catch (APIException expected) {
        }
        DianPingApi.RequestFactory.submitComment(dpId, "同感").execute();
        list = DianPingApi.RequestFactory.loadShopDianPings(1, 0, 1).execute();
        assertEquals(1, list.getDpList().get(0).getComment_num());
        DianPingShopInfo shop = DianPingApi.RequestFactory.loadShopInfo(1).execute();
        assertEquals(1, shop.getDp_num());
        assertEquals(4f, shop.getScore(), 0.01f);
    }

    @Test
    public void editedProfileIsWhatTheUserCentreLoads() throws Exception {
        SimpleUser user = DianPingApi.RequestFactory.loadUserInfo().execute();
        DianPingUserInfoEditable edit = new DianPingUserInfoEditable();
        edit.init(user);
        edit.setNickname("老王");
        edit.setSex(1);
        DianPingApi.RequestFactory.updateUserInfo(edit).execute();
        user = DianPingApi.RequestFactory.loadUserInfo().execute();
        assertEquals("老王", user.getNickname());
        assertEquals(1, user.getSex());
    }

    @Test
    public void shareTokenOpensItsTargetAndAnUnknownOneFails() throws Exception {
        JsonObject token = new JsonObject();
        token.addProperty("token", "Ab12Cd34");
        token.addProperty("txt", "精洗车行 标准洗车");
        token.addProperty("target", "bd-martin://dianpingshopinfo?shop_id=1");
        host.store().insert(DianPingRoutes.TOKENS, "id", token);

        WeiCheTokenInfo info = DianPingApi.RequestFactory.loadWeiCheToken("Ab12Cd34").execute();
        assertEquals("bd-martin://dianpingshopinfo?shop_id=1", info.getTarget());
        try {
            DianPingApi.RequestFactory.loadWeiCheToken("Zz99").execute();
            fail("an unknown token opens nothing");
        } catch (APIException expected) {
        }
    }
}
