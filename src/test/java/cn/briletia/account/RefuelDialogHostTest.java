package cn.briletia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.briletia.account.activity.recharge.RefuelDialog;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;

import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Topping up the balance while paying for fuel: the top-up dialog loads the amounts the server
 * offers and picks the smallest one that covers the fee still to pay; confirming hands that amount on.
 */
@RunWith(RobolectricTestRunner.class)
public class RefuelDialogHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new AccountRoutes());
        for (int fee : new int[] {50, 200, 100}) {
            JsonObject row = new JsonObject();
            row.addProperty("fee", fee);
            row.addProperty("name", fee + "元");
            host.store().table(AccountRoutes.PREPAY_FEES).add(row);
        }
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void picksTheSmallestAmountCoveringTheFee() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefuelDialog dialog = new RefuelDialog(activity);
        dialog.setRecommendedFee(80);
        AtomicReference<Double> confirmed = new AtomicReference<>();
        dialog.setConfirmListener((channelPresenter, balanceFee) -> confirmed.set(balanceFee));
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        TextView feeText = root.findViewById(R.id.fee_text);
        for (int i = 0; i < 250 && feeText.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("100元", feeText.getText().toString());
        assertEquals("推荐充值金额：", ((TextView) root.findViewById(R.id.hint_text)).getText().toString());

        root.findViewById(R.id.btn_pay).performClick();
        assertNotNull(confirmed.get());
        assertEquals(100.0, confirmed.get(), 0.001);
    }
}
