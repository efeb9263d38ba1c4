package cn.briletia.martin.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.briletia.host.HostServer;
import cn.briletia.host.NewCarRoutes;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.life.quote.QuoteActivity;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.mvp.quote.InquiryMode;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The price inquiry of a model (opened from the quote model list): the dealers of the city
 * that sell it are listed and pre-checked, and the order with the name, phone and checked dealers
 * reaches the server stand-in, which puts the model in the garage; the quote page's ticker tells of it.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleQuoteInquiryHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new NewCarRoutes());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void theInquiryIsSentToTheCheckedDealersOfTheCity() throws Exception {
        int city = LocationManager2.getInstance().getCurrentCity().getId();
        JsonObject type = new JsonObject();
        type.addProperty("vehicle_type_id", 3);
        type.addProperty("name", "雅阁");
        host.store().insert(NewCarRoutes.QUOTE_TYPES, "vehicle_type_id", type);
        JsonObject model = new JsonObject();
        model.addProperty("vehicle_model_id", 31);
        model.addProperty("vehicle_type_id", 3);
        model.addProperty("vehicle_type_name", "雅阁");
        model.addProperty("name", "260TURBO 豪华版");
        model.addProperty("year", "2024款");
        host.store().insert(NewCarRoutes.QUOTE_MODELS, "vehicle_model_id", model);
        dealer(101, "城东本田", city);
        dealer(102, "城西本田", city);
        dealer(103, "外地本田", city + 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleQuoteInquiryActivity.class);
        intent.putExtra(VehicleQuoteInquiryActivity.EXTRAS_VEHICLE_MODEL, new Gson().fromJson(model, CarQuoteVehicleModel.class));
        intent.putExtra(VehicleQuoteInquiryActivity.EXTRAS_VEHICLE_TYPE, new Gson().fromJson(type, CarQuoteVehicleType.class));
        intent.putExtra(VehicleQuoteInquiryActivity.EXTRAS_INJUIRY_MODE, InquiryMode.MODE_VEHICLE_MODEL.getValue());
        VehicleQuoteInquiryActivity inquiry = Robolectric.buildActivity(VehicleQuoteInquiryActivity.class, intent).setup().get();
        ListView dealers = inquiry.findViewById(R.id.list_view);
        waitFor(() -> dealers.getCheckedItemCount() == 2);
        assertEquals("2024款  260TURBO 豪华版", ((TextView) inquiry.findViewById(R.id.sub_title_view)).getText().toString());

        ((EditText) inquiry.findViewById(R.id.name_edit)).setText("王先生");
        ((EditText) inquiry.findViewById(R.id.phone_edit)).setText("13800138000");
        inquiry.findViewById(R.id.btn_submit_inquiry).performClick();
        waitFor(() -> host.store().table(NewCarRoutes.QUOTE_ORDERS).size() == 1);

        JsonObject order = host.store().table(NewCarRoutes.QUOTE_ORDERS).get(0);
        assertEquals("王先生", order.get("name").getAsString());
        assertEquals("13800138000", order.get("phone").getAsString());
        assertEquals(31, order.get("vehicle_model_id").getAsInt());
        assertEquals(city, order.get("city_id").getAsInt());
        JsonArray ids = new JsonArray();
        ids.add(101);
        ids.add(102);
        assertEquals(ids, order.getAsJsonArray("dealer_ids"));
        waitFor(() -> "询价成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_status)).getText().toString()));
        assertEquals(31, host.store().table(NewCarRoutes.QUOTE_GARAGE).get(0).get("vehicle_model_id").getAsInt());

        TextSwitcher ticker = Robolectric.buildActivity(QuoteActivity.class).setup().get().findViewById(R.id.ts_record);
        // the switcher shows the text in one of its two views
        waitFor(() -> (((TextView) ticker.getChildAt(0)).getText() + "|" + ((TextView) ticker.getChildAt(1)).getText())
                .contains("1分钟前，王先生询问了雅阁的价格"));
    }

    @Test
    public void anInquiryOpenedWithoutItsModeCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleQuoteInquiryActivity.class);
        VehicleQuoteInquiryActivity inquiry = Robolectric.buildActivity(VehicleQuoteInquiryActivity.class, intent).setup().get();
        assertTrue(inquiry.isFinishing());
    }

    private void dealer(int id, String name, int city) {
        JsonObject dealer = new JsonObject();
        dealer.addProperty("dealer_id", id);
        dealer.addProperty("name", name);
        dealer.addProperty("city_id", city);
        dealer.addProperty("vehicle_type_id", 3);
        dealer.addProperty("address", "城区汽车城");
        dealer.addProperty("mode", "4S店");
        dealer.addProperty("sale_range", "本市");
        dealer.addProperty("vendor_price", 17.5);
        host.store().insert(NewCarRoutes.QUOTE_DEALERS, "dealer_id", dealer);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
