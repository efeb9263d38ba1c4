package cn.briletia.martin.activity.life.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.briletia.host.HomeRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.host.NewCarRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.quote.QuoteGarageActivity;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.mvp.VehicleQuoteInquiryActivity;
import cn.briletia.martin.mvp.quote.InquiryMode;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The car quote a bd-martin://carquote link opens: the brands the server keeps, by initial; a
 * brand shows its series in the drawer, a series its models, and a model opens its inquiry. A model
 * ticked for the garage on its inquiry is listed in the garage (bd-martin://carquotegarage). The 选车
 * tab shows the quote home's ad; a series' 相似车系 opens 感兴趣的车, the other series of its sub-brand.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aBrandShowsItsSeriesAndASeriesOpensItsModels() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new HomeRoutes(), new NewCarRoutes());
        brand(1, "奥迪", "A");
        brand(2, "本田", "B");
        type(3, 2, "雅阁");
        type(4, 1, "A6L");
        model(31, 3, "260TURBO 豪华版");
        JsonObject ad = new JsonObject();
        ad.addProperty("position", 1);
        ad.addProperty("url", "bd-martin://carquotegarage");
        ad.addProperty("end_time", Integer.MAX_VALUE);
        host.store().insert(NewCarRoutes.QUOTE_ADS, "ad_id", ad);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the home page opened on its own
        }

        RedirectUtils.openUrl(main, "bd-martin://carquote");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QuoteActivity.class.getName(), intent.getComponent().getClassName());
        QuoteActivity quote = Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
        ListView brands = quote.findViewById(R.id.content_listview);
        waitFor(() -> show(brands, "本田") != null);
        View honda = show(brands, "本田");
        brands.performItemClick(honda, brands.getPositionForView(honda), 0);

        ListView types = quote.findViewById(R.id.drawer_car_type).findViewById(R.id.list_view);
        waitFor(() -> show(types, "雅阁") != null);
        assertNull(show(types, "A6L"));
        View accord = show(types, "雅阁");
        types.performItemClick(accord, types.getPositionForView(accord), 0);
        Intent models = shadowOf(quote).getNextStartedActivity();
        assertEquals(QuoteModelListActivity.class.getName(), models.getComponent().getClassName());
        assertEquals(3, models.getIntExtra(QuoteModelListActivity.EXTRA_VEHICLE_TYPE_ID, -1));

        QuoteModelListActivity list = Robolectric.buildActivity(QuoteModelListActivity.class, models).setup().get();
        ListView modelList = list.findViewById(R.id.list);
        waitFor(() -> show(modelList, "2024款 - 260TURBO 豪华版") != null);
        View luxury = show(modelList, "2024款 - 260TURBO 豪华版");
        modelList.performItemClick(luxury, modelList.getPositionForView(luxury), 0);
        Intent inquiry = shadowOf(list).getNextStartedActivity();
        assertEquals(VehicleQuoteInquiryActivity.class.getName(), inquiry.getComponent().getClassName());
        assertEquals(31, ((CarQuoteVehicleModel) inquiry.getSerializableExtra(VehicleQuoteInquiryActivity.EXTRAS_VEHICLE_MODEL)).getVehicle_model_id());

        // the 选车 tab heads its list with the quote home's ad
        quote.findViewById(R.id.tv_tab_right).performClick();
        waitFor(() -> quote.findViewById(R.id.ad_image) != null && quote.findViewById(R.id.ad_image).isShown());
    }

    @Test
    public void aSeriesSimilarSeriesAreItsSubBrandsOthers() throws Exception {
        host = HostServer.start(new NewCarRoutes());
        type(3, 2, "雅阁");
        type(4, 2, "飞度");
        type(6, 2, "思域");
        for (int id : new int[] {3, 4}) {
            host.store().find(NewCarRoutes.QUOTE_TYPES, "vehicle_type_id", id).addProperty("sub_brand_name", "广汽本田");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteModelListActivity.class);
        intent.putExtra(QuoteModelListActivity.EXTRA_VEHICLE_TYPE_ID, 3);
        QuoteModelListActivity list = Robolectric.buildActivity(QuoteModelListActivity.class, intent).setup().get();
        waitFor(() -> list.findViewById(R.id.ll_vehicle_series_quote_more) != null);
        list.findViewById(R.id.ll_vehicle_series_quote_more).performClick();
        Intent similar = shadowOf(list).getNextStartedActivity();
        assertEquals(InterestingVehicleActivity.class.getName(), similar.getComponent().getClassName());

        InterestingVehicleActivity page = Robolectric.buildActivity(InterestingVehicleActivity.class, similar).setup().get();
        ListView types = page.findViewById(R.id.listview);
        waitFor(() -> show(types, "飞度") != null);
        assertNull(show(types, "思域"));
        View fit = show(types, "飞度");
        types.performItemClick(fit, types.getPositionForView(fit), 0);
        assertEquals(4, shadowOf(page).getNextStartedActivity().getIntExtra(QuoteModelListActivity.EXTRA_VEHICLE_TYPE_ID, -1));
    }

    @Test
    public void similarSeriesShowOnceARefreshBringsThem() throws Exception {
        host = HostServer.start(new NewCarRoutes());
        type(3, 2, "雅阁");
        model(31, 3, "260TURBO 豪华版");
        host.store().find(NewCarRoutes.QUOTE_TYPES, "vehicle_type_id", 3).addProperty("sub_brand_name", "广汽本田");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteModelListActivity.class);
        intent.putExtra(QuoteModelListActivity.EXTRA_VEHICLE_TYPE_ID, 3);
        QuoteModelListActivity list = Robolectric.buildActivity(QuoteModelListActivity.class, intent).setup().get();
        ListView modelList = list.findViewById(R.id.list);
        // the series has no similar series yet: the list loads without them
        waitFor(() -> show(modelList, "2024款 - 260TURBO 豪华版") != null);

        type(4, 2, "飞度");
        host.store().find(NewCarRoutes.QUOTE_TYPES, "vehicle_type_id", 4).addProperty("sub_brand_name", "广汽本田");
        waitFor(() -> ((PullRefreshLayout) list.findViewById(R.id.refresh_layout)).getState() == PullRefreshLayout.State.IDLE);
        ((PullRefreshLayout) list.findViewById(R.id.refresh_layout)).startRefreshing();
        waitFor(() -> shown(list.findViewById(R.id.ll_vehicle_series_quote_more), modelList));
    }

    /** The view and each of its parents up to the list are visible. */
    private static boolean shown(View view, View list) {
        for (View v = view; v != null && v != list; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return view != null;
    }

    @Test
    public void aModelTickedOnItsInquiryIsInTheGarage() throws Exception {
        host = HostServer.start(new NewCarRoutes());
        type(3, 2, "雅阁");
        JsonObject model = model(31, 3, "260TURBO 豪华版");

        // as the quote model list opens a model's inquiry
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleQuoteInquiryActivity.class);
        intent.putExtra(VehicleQuoteInquiryActivity.EXTRAS_VEHICLE_MODEL, new Gson().fromJson(model, CarQuoteVehicleModel.class));
        intent.putExtra(VehicleQuoteInquiryActivity.EXTRAS_VEHICLE_TYPE,
                new Gson().fromJson(host.store().find(NewCarRoutes.QUOTE_TYPES, "vehicle_type_id", 3), CarQuoteVehicleType.class));
        intent.putExtra(VehicleQuoteInquiryActivity.EXTRAS_INJUIRY_MODE, InquiryMode.MODE_VEHICLE_MODEL.getValue());
        VehicleQuoteInquiryActivity inquiry = Robolectric.buildActivity(VehicleQuoteInquiryActivity.class, intent).setup().get();
        idle();
        inquiry.findViewById(R.id.tv_garage).performClick();
        waitFor(() -> host.store().table(NewCarRoutes.QUOTE_GARAGE).size() == 1);
        assertEquals(31, host.store().table(NewCarRoutes.QUOTE_GARAGE).get(0).get("vehicle_model_id").getAsInt());

        RedirectUtils.openUrl(inquiry, "bd-martin://carquotegarage");
        Intent garageIntent = shadowOf(inquiry).getNextStartedActivity();
        assertEquals(QuoteGarageActivity.class.getName(), garageIntent.getComponent().getClassName());
        QuoteGarageActivity garage = Robolectric.buildActivity(QuoteGarageActivity.class, garageIntent).setup().get();
        View root = garage.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("260TURBO 豪华版"));
    }

    @Test
    public void theTickerKeepsTheNewestRecords() throws Exception {
        host = HostServer.start(new NewCarRoutes());
        type(3, 2, "雅阁");
        for (int i = 1; i <= 21; i++) {
            JsonObject order = new JsonObject();
            order.addProperty("name", "车主" + i);
            order.addProperty("vehicle_type_id", 3);
            order.addProperty("create_time", System.currentTimeMillis() / 1000 - 60);
            host.store().insert(NewCarRoutes.QUOTE_ORDERS, "order_id", order);
        }
        QuoteActivity quote = Robolectric.buildActivity(QuoteActivity.class).setup().get();
        TextSwitcher ticker = quote.findViewById(R.id.ts_record);
        // the 20 it keeps are the newest: the ticker starts with the last order
        waitFor(() -> texts(ticker).toString().contains("车主21询问了雅阁的价格"));
    }

    private void brand(int id, String name, String spell) {
        JsonObject brand = new JsonObject();
        brand.addProperty("brand_id", id);
        brand.addProperty("name", name);
        brand.addProperty("spell", spell);
        host.store().insert(NewCarRoutes.QUOTE_BRANDS, "brand_id", brand);
    }

    private void type(int id, int brandId, String name) {
        JsonObject type = new JsonObject();
        type.addProperty("vehicle_type_id", id);
        type.addProperty("brand_id", brandId);
        type.addProperty("name", name);
        type.addProperty("min_price", 16.98);
        type.addProperty("max_price", 25.98);
        host.store().insert(NewCarRoutes.QUOTE_TYPES, "vehicle_type_id", type);
    }

    private JsonObject model(int id, int typeId, String name) {
        JsonObject model = new JsonObject();
        model.addProperty("vehicle_model_id", id);
        model.addProperty("vehicle_type_id", typeId);
        model.addProperty("vehicle_type_name", "雅阁");
        model.addProperty("name", name);
        model.addProperty("year", "2024");
        model.addProperty("displacement", "1.5T");
        return host.store().insert(NewCarRoutes.QUOTE_MODELS, "vehicle_model_id", model);
    }

    /** Scrolls the list to the row that holds the text and returns the row, or null. */
    private static View show(ListView list, String text) {
        if (list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.setSelection(i);
                idle();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
