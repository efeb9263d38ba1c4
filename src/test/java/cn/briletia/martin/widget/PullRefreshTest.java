package cn.briletia.martin.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Pull to refresh: starting a refresh tells the listener once; a listener that does not refresh
 * lets the layout go back at once; finishing returns it to idle.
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
}
