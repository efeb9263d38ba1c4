package cn.briletia.account;

import static cn.briletia.account.Screens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.account.activity.pay.BaseCouponActivity;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.OilRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.refuel.RefuelOrderActivity;
import cn.briletia.oil.activity.RefuelCouponActivity;
import cn.briletia.oil.model.OilStation;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * A coupon picked for an order: the picker preselects the first coupon, the user ticks
 * another, and the order takes the picked one.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponPickerHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        // the order page's spinners animate endlessly: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        host = HostServer.start(new OilRoutes(), new AccountRoutes());
        AccountManager.getInstance().updateSession(null);
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    private void coupon(int userId, String title, double discount) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("user_id", userId);
        coupon.addProperty("title", title);
        coupon.addProperty("discount_absolute", discount);
        host.store().insert(OilRoutes.COUPONS, "coupon_id", coupon);
    }

    @Test
    public void theTickedCouponIsTheOneTheOrderTakes() throws Exception {
        int userId = Screens.login(host, "13700137004").get("user_id").getAsInt();
        coupon(userId, "加油立减10元", 10);
        coupon(userId, "加油立减5元", 5);
        JsonObject oil = new JsonObject();
        oil.addProperty("oil_name", "92#");
        oil.addProperty("station_price", 7.2);
        oil.addProperty("weiche_price", 7.2);
        JsonArray oils = new JsonArray();
        oils.add(oil);
        JsonObject station = new JsonObject();
        station.addProperty("name", "近的加油站");
        station.addProperty("direct_payment_available", true);
        station.add("oils", oils);
        host.store().insert(OilRoutes.STATIONS, "oil_station_id", station);

        RefuelOrderActivity order = Robolectric.buildActivity(RefuelOrderActivity.class, new Intent()
                .putExtra("extra_oil_station", new Gson().fromJson(station, OilStation.class))).setup().get();
        waitFor(() -> order.findViewById(R.id.pay_button).isClickable());
        order.findViewById(R.id.coupon_row).performClick();
        RefuelCouponActivity picker = follow(order, RefuelCouponActivity.class);
        waitFor(() -> find(picker.getWindow().getDecorView(), "加油立减5元") != null);
        assertEquals("加油立减10元", picker.getSelectCoupon().getTitle());

        View row = find(picker.getWindow().getDecorView(), "加油立减5元");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        picker.findViewById(R.id.confirm).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("加油立减5元", ((Coupon) result.getSerializableExtra(BaseCouponActivity.EXTRA_SELECTED_COUPON)).getTitle());
        shadowOf(order).receiveResult(picker.getIntent(), Activity.RESULT_OK, result);
        assertEquals("减5元", ((TextView) order.findViewById(R.id.coupon)).getText().toString());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
