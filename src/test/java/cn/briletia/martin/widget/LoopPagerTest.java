package cn.briletia.martin.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.briletia.martin.widget.viewpager.loopviewpager.LoopPagerAdapter;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners loop: after the last page comes the first, positions given out are real ones, and the
 * auto loop turns pages by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopPagerTest {

    private static class Pages extends LoopPagerAdapter {
        @Override
        public View createLoopItemView(ViewGroup container, int position, boolean isCorner) {
            return createItemView(container, position);
        }

        @Override
        public View createItemView(ViewGroup container, int position) {
            TextView view = new TextView(container.getContext());
            view.setText("page " + position);
            return view;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Test
    public void pagesLoopAndReportRealPositions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoopViewPager pager = new LoopViewPager(activity);
        activity.setContentView(pager, new FrameLayout.LayoutParams(400, 200));
        final List<Integer> selected = new ArrayList<>();
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        pager.setAdapter(new Pages());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getCurrentItem());
        pager.scrollToNext();
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Integer.valueOf(0), selected.get(selected.size() - 1));

        LoopViewPager banner = new LoopViewPager(activity);
        activity.setContentView(banner, new FrameLayout.LayoutParams(400, 200));
        banner.setAdapter(new Pages());
        banner.setLoopInterval(1000);
        banner.setAutoLoopEnabled(true);
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, banner.getCurrentItem());
    }
}
