package cn.briletia.newcar.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.host.HostServer;
import cn.briletia.host.NewCarRoutes;
import cn.briletia.martin.R;
import cn.briletia.newcar.model.CarSeries;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The new-car main screen (what MainActivity opens for the new-car tab) lists the brands the
 * server keeps by letter; a brand opens its series, and a finger on a series opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCarMainHostTest {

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
    public void theBrandsAreListedAndABrandOpensItsSeries() throws Exception {
        brand("b1", "奥迪", "A");
        brand("b2", "本田", "B");
        JsonObject series = new JsonObject();
        series.addProperty("csid", "s7");
        series.addProperty("name", "雅阁");
        series.addProperty("bid", "b2");
        series.addProperty("brand", "本田");
        host.store().insert(NewCarRoutes.SERIES, "series_id", series);
        // the home page's blocks: no hot brands or conditions
        JsonObject home = new JsonObject();
        home.add("brandCondition", new JsonObject());
        host.store().put("newcar_home", home);

        NewCarMainActivity main = Robolectric.buildActivity(NewCarMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewCarMainActivity.class)).setup().get();
        ListView brands = main.findViewById(R.id.list_brands);
        waitFor(() -> show(brands, "本田") != null);
        assertTrue(position(brands, "奥迪") < position(brands, "本田"));

        View honda = show(brands, "本田");
        brands.performItemClick(honda, brands.getPositionForView(honda), 0);
        ListView seriesList = main.findViewById(R.id.list_brand_series);
        waitFor(() -> show(seriesList, "雅阁") != null);

        // the drawer slides open as frames are drawn; open, it shows the mask over the brand list
        View mask = main.findViewById(R.id.tv_sub_content_mask);
        for (int i = 0; i < 100 && !mask.isShown(); i++) {
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(mask.isShown());
        // a finger on the series row: the mask over the brands must not take it
        View accord = show(seriesList, "雅阁");
        int[] at = new int[2];
        accord.getLocationInWindow(at);
        float x = at[0] + accord.getWidth() / 2f;
        float y = at[1] + accord.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertTrue("the tap opened no series", detail != null);
        assertEquals(VehicleStyleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s7", ((CarSeries) detail.getSerializableExtra("extra_car_series")).getCsid());
    }

    private void brand(String bid, String name, String letter) {
        JsonObject brand = new JsonObject();
        brand.addProperty("bid", bid);
        brand.addProperty("name", name);
        brand.addProperty("letter", letter);
        host.store().insert(NewCarRoutes.BRANDS, "brand_id", brand);
    }

    /** The position of the row that holds the text, or -1. */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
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
