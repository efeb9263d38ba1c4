package app.newcar.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.newcar.holder.chart.SwipeViewHolder;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.selection.CompareListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editing the compare list. A tap ticks or unticks the model for comparing (in the edit mode
 * it only marks the row), a swipe to the left opens the row's delete button and a tap on it asks
 * for the model to be removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelSelectAdapterTest {

    private final List<CarModel> removed = new ArrayList<>();

    private static CarModel model(String cmid) {
        CarModel model = new CarModel();
        model.setCmid(cmid);
        model.setName("车型" + cmid);
        return model;
    }

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 20, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tapsTickTheModelAndASwipeOpensItsDeleteButton() {
        CompareListManager compare = CompareListManager.getInstance();
        compare.load();
        CarModel model = model("301");
        compare.addToCompare(model);
        compare.setSelected("301", false);

        ModelSelectAdapter adapter = new ModelSelectAdapter(new ModelSelectAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
            }

            @Override
            public void onRemoveRequested(CarModel model) {
                removed.add(model);
            }
        });
        adapter.setData(Arrays.asList(model));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        SwipeViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        parent.addView(holder.itemView);
        adapter.onBindViewHolder(holder, 0);

        holder.itemView.performClick();
        assertTrue(compare.isSelected("301"));
        adapter.setSelectionMode(true);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        assertTrue("the edit mode marks the row only", adapter.getSelectedCmids().contains("301"));
        assertTrue(compare.isSelected("301"));

        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        holder.itemView.layout(0, 0, 480, 100);
        touch(holder.itemView, MotionEvent.ACTION_DOWN, 400);
        touch(holder.itemView, MotionEvent.ACTION_MOVE, 300);
        touch(holder.itemView, MotionEvent.ACTION_MOVE, 200);
        touch(holder.itemView, MotionEvent.ACTION_UP, 200);
        assertTrue(holder.swipeLayout.isOpen());
        assertTrue("a swipe is no tap", adapter.getSelectedCmids().contains("301"));

        holder.itemText.performClick();
        assertSame(model, removed.get(0));
        assertFalse(adapter.getSelectedCmids().contains("301"));
        holder.resetItem();
        assertFalse("a reused row starts closed", holder.swipeLayout.isOpen());
        assertEquals(1, removed.size());
    }
}
