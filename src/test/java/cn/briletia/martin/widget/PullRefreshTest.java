package cn.briletia.martin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Pull to refresh: starting a refresh tells the listener once; a listener that does not refresh
 * lets the layout go back at once; finishing returns it to idle. A drag down on a list scrolled
 * down inside the content scrolls the list, not a refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class PullRefreshTest {

    @Test
    public void refreshTellsTheListenerAndFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshLayout layout = new PullRefreshLayout(activity);
        layout.addView(new PullableListView(activity));
        activity.setContentView(layout, new FrameLayout.LayoutParams(400, 800));
        final int[] calls = {0};
        final boolean[] accept = {true};
        layout.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onRefresh() {
                calls[0]++;
                return accept[0];
            }
        });

        layout.startRefreshing();
        layout.startRefreshing();
        assertEquals(1, calls[0]);
        assertEquals(PullRefreshLayout.State.REFRESHING, layout.getState());
        layout.finishRefresh();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(PullRefreshLayout.State.IDLE, layout.getState());

        accept[0] = false;
        layout.startRefreshing();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, calls[0]);
        assertEquals(PullRefreshLayout.State.IDLE, layout.getState());
    }

    @Test
    public void aDragDownOnAListScrolledDownInsideTheContentScrollsTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshLayout layout = new PullRefreshLayout(activity);
        FrameLayout content = new FrameLayout(activity);
        ListView list = new ListView(activity);
        String[] rows = new String[60];
        java.util.Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        content.addView(list);
        layout.addView(content);
        activity.setContentView(layout, new FrameLayout.LayoutParams(400, 800));
        final int[] calls = {0};
        layout.setPullRefreshListener(() -> ++calls[0] > 0);
        list.setSelection(30);
        ShadowLooper.idleMainLooper();

        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, action, 200, 100 + i * 50, 0));
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, calls[0]);
        assertTrue(list.getFirstVisiblePosition() < 30);
    }
}
