package cn.briletia.newcar.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.host.HostServer;
import cn.briletia.host.NewCarRoutes;
import cn.briletia.martin.R;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.model.selection.CompareListManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A series' detail lists its models from the server stand-in; the models picked there for
 * comparison are on the compare screen, which hands them to the comparison: its table shows the
 * configs the server keeps, with the values of the model in the first column.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelCompareHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new NewCarRoutes());
        // the compare list is kept for the process: start from an empty one
        CompareListManager.getInstance().load();
        CompareListManager.getInstance().clearAll();
    }

    @After
    public void tearDown() throws Exception {
        CompareListManager.getInstance().clearAll();
        host.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void modelsPickedOnTheSeriesDetailAreCompared() throws Exception {
        JsonObject series = new JsonObject();
        series.addProperty("csid", "s7");
        series.addProperty("name", "雅阁");
        series.addProperty("brand", "本田");
        host.store().insert(NewCarRoutes.SERIES, "series_id", series);
        model("m1", "260TURBO 精英版");
        model("m2", "260TURBO 豪华版");

        CarSeries picked = new CarSeries();
        picked.setCsid("s7");
        picked.setName("雅阁");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleStyleDetailActivity.class);
        intent.putExtra(VehicleStyleDetailActivity.EXTRA_CAR_SERIES, picked);
        VehicleStyleDetailActivity detail = Robolectric.buildActivity(VehicleStyleDetailActivity.class, intent).setup().get();
        ListView models = detail.findViewById(2131363723);
        waitFor(() -> show(models, "260TURBO 豪华版") != null);
        show(models, "260TURBO 精英版").findViewById(2131362404).performClick();
        show(models, "260TURBO 豪华版").findViewById(2131362404).performClick();
        assertEquals("2", ((TextView) detail.findViewById(2131362245)).getText().toString());

        detail.findViewById(R.id.bt_add_compare).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        ModelCompareActivity compare = Robolectric.buildActivity(ModelCompareActivity.class, next).setup().get();
        idle();
        TextView compareButton = compare.findViewById(R.id.btn_compare);
        assertEquals("配置对比（2）", compareButton.getText().toString());
        compareButton.performClick();

        next = shadowOf(compare).getNextStartedActivity();
        assertEquals(ModelCompareResultActivity.class.getName(), next.getComponent().getClassName());
        Set<String> compared = new HashSet<>();
        for (CarModel model : (List<CarModel>) next.getSerializableExtra(ModelCompareResultActivity.EXTRA_MODELS)) {
            compared.add(model.getCmid());
        }
        assertEquals(new HashSet<>(Arrays.asList("m1", "m2")), compared);
        // a finger at the first row's end, where its swipe-out 删除 lies under the row, deletes nothing
        View row = ((RecyclerView) compare.findViewById(R.id.rv_compare)).getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + row.getWidth() - 10, at[1] + row.getHeight() / 2f, 0));
        }
        idle();
        assertEquals(2, CompareListManager.getInstance().getCompareCount());

        ModelCompareResultActivity result = Robolectric.buildActivity(ModelCompareResultActivity.class, next).setup().get();
        View table = result.findViewById(R.id.chart_view);
        // a column fills the width: the first model's values are in sight
        waitFor(() -> texts(table).containsAll(Arrays.asList("动力", "最大功率", "140kW")));
    }

    private void model(String cmid, String name) {
        JsonObject model = new JsonObject();
        model.addProperty("cmid", cmid);
        model.addProperty("csid", "s7");
        model.addProperty("name", name);
        model.addProperty("year", "2024款");
        model.addProperty("engine", "1.5T");
        model.addProperty("guidePrice", "17.98万");
        model.addProperty("minPrice", "16.98万");
        JsonObject power = new JsonObject();
        power.addProperty("name", "最大功率");
        power.addProperty("value", cmid.equals("m1") ? "110kW" : "140kW");
        JsonArray items = new JsonArray();
        items.add(power);
        JsonObject section = new JsonObject();
        section.addProperty("label", "动力");
        section.add("items", items);
        JsonArray configs = new JsonArray();
        configs.add(section);
        model.add("configs", configs);
        host.store().insert(NewCarRoutes.MODELS, "model_id", model);
    }

    /** Scrolls the list to the row that holds the text and returns the row, or null. */
    private static View show(ListView list, String text) {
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
            idle();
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
