/*
 * Shows one page per day (or per period the subclass defines) in a ten-slot looping ViewPager,
 * with newer dates to the right and the newest page at maxTime. The fragment keeps the centre page
 * as currentOffset, counted back from maxTime, and maps each pager slot to an offset by its
 * distance from centerPosition, so a slot's date follows from where it sits around the centre.
 * Every date jump goes through setDateAndAnimate, which sets the offset first, then moves the
 * pager and forces all pages to be rebuilt; user swipes update the offset in onPageSelected
 * instead. Subclasses supply the page count, the conversion between dates and offsets, and the
 * page views, while the adapter caches one view per slot and binds a date to it each time the slot
 * is instantiated.
 */
package cn.briletia.martin.activity.life.onroad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.util.Logger;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.OldBaseFrameActivity;
import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopPagerAdapter2;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopViewPager;

/**
 * 本类负责无限循环滚动逻辑，并自动绑定中间的page
 * 本类的分页按照时间从久到新排列，在我们的app看起来是从左到右，越新的时间越在右边
 */
public abstract class TimeScrollFragment extends Fragment implements ViewPager.OnPageChangeListener, PowerSettings.RouteChangeListener, View.OnClickListener {

    private int currentOffset = 0;//当前页相对maxTime的偏移。maxTime当天是0，一天前是1，2天前是2。
    /**
     * Starts at 9 because setDateAndAnimate places offset 0 at slot (pageCount - 1) = 9, so the
     * first jump to the newest day leaves the centre where it is.
     */
    private int centerPosition = 9;// 当前中间位置

    /**
     * destroyItem only detaches a view, so the same instance stays here and is rebound when its
     * slot is instantiated again.
     */
    View[] pageViews = new View[10];//缓存每个位置显示的view
    /**
     * Index 0 holds the view for infinite-loop side items and index 1 the others, as chosen in
     * instantiateLoopItem.
     */
    View[] sideViews = new View[2];//缓存左右两边的view
    private int visiblePageCount = 1;//有效offset的页数
    protected boolean isShown = false;//当前fragment是否正在展示中
    private boolean isSyncPending = false;//页面切换由setDate发起，onPageSelected时不再更新offset
    /**
     * While true, getItemPosition returns POSITION_NONE so notifyDataSetChanged rebuilds every
     * page; setDateAndAnimate clears it 5000 ms after setting it.
     */
    boolean isResettingPages = false; //是否正在Fragment重设page

    protected long maxTime;
    protected long minTime;

    protected PowerSettings timeManager;
    protected LoopViewPager viewPager;
    protected OldBaseFrameActivity activity;

    private View rootView;
    private BaseLoopAdapter adapter = new TimeScrollAdapter();
    private OnPageTimeChangedListener listener;

    public interface OnPageTimeChangedListener {
        public void onPageTimeChanged(long pageTime);
    }

    /**
     * Sends the loop adapter's destroy callback for side items to the ordinary destroyItem, so
     * both kinds of item are removed the same way.
     */
    private abstract class BaseLoopAdapter extends PagerAdapter implements LoopPagerAdapter2.ItemDestroyCallback {
        @Override
        public void destroyLoopItem(ViewGroup container, int position, boolean isInfinite, Object object) {
            destroyItem(container, position, object);
        }
    }

    /**
     * Slots to the right of the centre are newer, so their delta is subtracted. Example: offset 3,
     * centre 9, slot 0 gives delta 1 and offset 2.
     */
    final int toOffsetPosition(int pagerPosition) {
        return currentOffset - calcPageDelta(pagerPosition);
    }

    // 计算position相对中间位置的页差，跨越循环边界时按环形修正
    private int calcPageDelta(int position) {
        int pageCount = adapter.getCount();

        // Gaps of at least (int)(9 * .8) = 7 slots are read as crossing the ring. Example: centre
        // 9, slot 0 gives (0 - 9 + 10) % 10 = 1, one page right; centre 0, slot 9 gives (9 - 0 -
        // 10) % 10 = -1.
        if (Math.abs(centerPosition - position) >= (int) ((pageCount - 1) * .8)) {
            return (position - centerPosition + (position > centerPosition ? -1 : 1) * pageCount) % pageCount;
        }
        return position - centerPosition;
    }

    /**
     * The range runs from the newest day back to the day start of the manager's start time; a
     * start that is not positive or not earlier collapses it to the single day maxTime.
     * timeManager must be set before this runs.
     */
    private void initTimeRange(long maxTime) {
        Logger.error("InitTIme: " + timeManager);
        this.maxTime = TimeUtils3.getDayStart(maxTime);
        minTime = TimeUtils3.getDayStart(timeManager.getStartTime());
        if (minTime >= this.maxTime || minTime <= 0)
            minTime = this.maxTime;
        visiblePageCount = calcPageCount(minTime, this.maxTime);
    }

    private void notifyPageTimeChanged() {
        // Hidden fragments do not report, and onHiddenChanged reports again once shown; dates
        // failing isValidDate are never passed on.
        if (isHidden()) return;
        long pagerDate = getPageDate(currentOffset);
        Logger.error("notifyPageTimeChanged: " + this + ", " + TimeUtils3.formatDate(pagerDate));
        if (listener != null && isValidDate(pagerDate)) {
            listener.onPageTimeChanged(pagerDate);
        }
    }

    /**
     * When newTime is later and daysBetween reports 1, only maxTime and the page count change and
     * the pager stays on the previous newest day; any other difference rebuilds the range and
     * jumps to the new day. The same day does nothing.
     */
    private void syncToTime(long newTime) {
        newTime = TimeUtils3.getDayStart(newTime);
        int deltaDays = TimeUtils3.daysBetween(maxTime, newTime);
        if (deltaDays == 0)
            return;
        if (deltaDays == 1 && newTime > maxTime) {
            long currentDate = maxTime;
            maxTime = newTime;
            visiblePageCount = calcPageCount(minTime, newTime);
            setDate(currentDate);
        } else {
            initTimeRange(newTime);
            setDate(newTime);
        }
    }

    /**
     * currentOffset is assigned only here, so the listener hears of each new centre date.
     */
    private void setCurrentOffset(int newValue) {
        currentOffset = newValue;
        notifyPageTimeChanged();
    }

    public View getCenterView() {
        return pageViews[centerPosition];
    }

    /**
     * The time of the page in the centre (a day start, or a week start for weekly pages).
     */
    public long getPageTime() {
        return getPageDate(currentOffset);
    }

    /**
     * Steps back currentOffset days from maxTime, whereas getPageTime asks the subclass's
     * getPageDate.
     */
    protected long getCurrentDate() {
        return TimeUtils3.addDays(maxTime, -currentOffset);
    }

    protected void initViewPager() {
        // Needs rootView from onCreateView. timeManager is fetched before initTimeRange, which
        // reads its start time, and the adapter is attached before setDate, which returns early
        // without a pager.
        if (rootView == null) return;

        viewPager = rootView.findViewById(R.id.time_view_pager);
        timeManager = PowerSettings.getInstance(activity);
        initTimeRange(System.currentTimeMillis());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        timeManager.addRouteChangeListener(this);
        long date = System.currentTimeMillis();

        Bundle bundle = getArguments();
        // An EXTRA_DATE argument overrides the default of now; setDate clamps it into the range.
        if (bundle != null)
            date = bundle.getLong("EXTRA_DATE", date);

        setDate(date);
    }

    /**
     * True when the centre page's day, maxTime minus currentOffset days, is the same day as date.
     */
    protected boolean isCurrentDateBefore(long date) {
        return TimeUtils3.isSameDay(TimeUtils3.addDays(maxTime, -currentOffset), date);
    }

    /**
     * True when date falls on the newest day, maxTime.
     */
    protected boolean isDateBeforeEnd(long date) {
        return TimeUtils3.isSameDay(date, maxTime);
    }

    abstract protected int calcPageCount(long minTime, long maxTime);

    protected abstract int getPageIndex(long pageTime);

    protected abstract long getPageDate(int offset);

    public void setDate(long newDate) {
        setDateAndAnimate(newDate, false);
    }

    // 跳转到某个日期
    // 方案：首先更新维护的offset，然后调用Pager的方法让其跳转
    public void setDateAndAnimate(long newDate, boolean animate) {
        if (viewPager == null)//viewPager可能尚未初始化
            return;

        // Example after clamping: pageIndex 0 gives slot 9, pageIndex 3 gives slot 6, and
        // pageIndex 12 gives -3, folded to (-3 % 10 + 10) % 10 = 7.
        newDate = Math.min(Math.max(minTime, newDate), maxTime);
        int pageIndex = getPageIndex(newDate); // 获取时间对应的偏移量
        int pageCount = adapter.getCount();
        int offsetIndex = (pageCount - 1) - pageIndex; // 获取对应的Pager位置
        offsetIndex = (offsetIndex % pageCount + pageCount) % pageCount; // 通过取模获取偏移位置跳转

        // The offset is set before the pager moves; isSyncPending then stops onPageSelected from
        // recomputing it against the old centre, which would count the slot distance on top of the
        // already new offset.
        isResettingPages = true;
        setCurrentOffset(pageIndex);

        isSyncPending = (offsetIndex != centerPosition); // 中间位置改变，说明要跳转页面
        viewPager.setCurrentItem(offsetIndex, animate); // ViewPager跳转
        if (animate) {
            viewPager.startAnimation(AnimationUtils.loadAnimation(activity, cn.briletia.martin.R.anim.page_fade_in));
        }
        // With isResettingPages set, this makes every slot be instantiated again and rebound for
        // the new dates.
        viewPager.getLoopPagerAdapter().notifyDataSetChanged(); // 更新PagerAdapter
        // For 5000 ms after a jump, any notifyDataSetChanged also rebuilds every page.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                isResettingPages = false;
            }
        }, 5000);
    }

    protected abstract View createPageView(long ofpageDate);

    protected abstract void bindPageView(View view, long pageDate);

    protected abstract void bindCenterView(View view, long pageDate);

    protected abstract boolean isValidDate(long date);

    @Override
    public void onRouteChanged(long time) {
        // The reported time is not used; the range is resynced to the current clock.
        syncToTime(System.currentTimeMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_time_scroll, null);
        // The host activity becomes the page-time listener only if it implements the interface.
        activity = (OldBaseFrameActivity) getActivity();
        if (activity instanceof OnPageTimeChangedListener) {
            listener = (OnPageTimeChangedListener) activity;
        }
        initViewPager();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the route listener that initViewPager added.
        timeManager.removeRouteChangeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        Logger.error("TimeScrollFragment onHiddenChanged!!!!! hide="+hide+"     "+this);
        if(!hide){
            // On showing, the centre date is reported again and the centre view rebound with it.
            notifyPageTimeChanged();
            bindCenterView(pageViews[centerPosition],getPageDate(currentOffset));
            isShown = true;
        } else
            isShown = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        isShown = false;
        // 判断是否需要循环滚动
        if (toOffsetPosition(position) < 0) {
            viewPager.setCurrentItem(9, false);
        } else if (toOffsetPosition(Math.round(position + positionOffset)) >= visiblePageCount) {
            viewPager.setCurrentItem((position + 1) % 10, false);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Reselecting the centre slot changes nothing.
        if (centerPosition == position) {
            return;
        }
        int offsetPos = toOffsetPosition(position);
        // After a setDateAndAnimate jump the offset is already right; only swipes set it here.
        if (!isSyncPending) {
            setCurrentOffset(offsetPos);
        }
        isSyncPending = false;
        // Stored after offsetPos is computed, because that offset is relative to the old centre.
        centerPosition = position;

        // Only slots whose offset lies inside the range get the centre binding.
        if (offsetPos >= 0 && offsetPos < visiblePageCount) {
            bindCenterView(pageViews[position], getPageDate(offsetPos));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 以 replace 加入的页面没有 onHiddenChanged，开始时就在展示中
        isShown = !isHidden();
        // Catches a day change that happened while stopped, before reporting the current page.
        syncToTime(System.currentTimeMillis());
        notifyPageTimeChanged();
    }

    class TimeScrollAdapter extends TimeScrollFragment.BaseLoopAdapter {

        /**
         * Day start of the date the slot holds, derived from its offset around the centre.
         */
        private long getDateAt(int pagerPosition) {
            int offsetPosition = toOffsetPosition(pagerPosition);
            return TimeUtils3.getDayStart(getPageDate(offsetPosition));
        }

        private View emptyView;

        /**
         * One empty view serves every invalid slot; it is detached from its previous parent first
         * because a view can have only one parent, so the slot that asked last shows it.
         */
        private View getEmptyView() {
            if (emptyView == null) {
                emptyView = getActivity().getLayoutInflater().inflate(R.layout.view_time_scroll_empty, null);
            }
            try {
                ViewParent parent = emptyView.getParent();
                if (parent != null) ((ViewGroup) parent).removeView(emptyView);
            } catch (Exception e) {
            }
            return emptyView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return pageViews.length;
        }

        @Override
        public Object instantiateLoopItem(ViewGroup container, int position, boolean isInfinite) {
            long pageDate = getDateAt(position);

            if (!isValidDate(pageDate)) {
                View v = getEmptyView();
                container.addView(v);
                return v;
            } else {
                // Side items use sideViews, created once and rebound on each call.
                int index = isInfinite ? 0 : 1;
                if (sideViews[index] == null)
                    sideViews[index] = createPageView(pageDate);

                View currentPageView = sideViews[index];

                if (currentPageView == null) {
                    View v = getEmptyView();
                    container.addView(v);
                    return v;
                }
                bindPageView(currentPageView, pageDate);
                try {
                    ViewParent parent = currentPageView.getParent();
                    if (parent != null) ((ViewGroup) parent).removeView(currentPageView);
                } catch (Exception e) {
                }
                container.addView(currentPageView);
                return currentPageView;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Negative positions and positions above getCount fall back to slot 0.
            if(position < 0 || position > getCount())
                position = 0;
            long pageDate = getDateAt(position); // 获取Pager的近似的position的时间
            Logger.debug("instantiateItem date = " + TimeUtils3.formatDate(pageDate) + " isLegalPageDate=" + isValidDate(pageDate));
            if (!isValidDate(pageDate)) {
                View v = getEmptyView();
                container.addView(v);
                return v;
            }
            // The slot's view is created on first use; if the subclass returns null the empty view
            // is shown and the next call tries again.
            View currentPageView = pageViews[position];
            if (currentPageView == null) {
                pageViews[position] = createPageView(pageDate);
                currentPageView = pageViews[position];
            }

            if (currentPageView == null) {
                View v = getEmptyView();
                container.addView(v);
                return v;
            }
            // Bound on every call, since a slot's date changes as the centre moves.
            bindPageView(currentPageView, pageDate);
            // Detaching first lets a cached view move into the container the pager passes now.
            try {
                ViewParent parent = currentPageView.getParent();
                if (parent != null) ((ViewGroup) parent).removeView(currentPageView);
            } catch (Exception e) {
            }
            container.addView(currentPageView);
            return currentPageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches; the view stays cached in pageViews or sideViews.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Otherwise the default keeps existing pages, so only a date jump forces rebuilds.
            if (isResettingPages) {
                return POSITION_NONE; //修改了日期后，主动要求ViewPager将所有Page回收，重新创建。
            }
            return super.getItemPosition(object);
        }
    }
}
