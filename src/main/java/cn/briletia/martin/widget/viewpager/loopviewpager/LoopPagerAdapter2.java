package cn.briletia.martin.widget.viewpager.loopviewpager;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * LoopViewPager 内部使用的包装 Adapter：真实的 n 页（n > 1）前后各加一页，
 * 虚拟位置 0 显示最后一页，虚拟位置 n + 1 显示第一页，滑到这两页时再无动画地跳回对应的真实页。
 * 被包装的 Adapter 只看到真实位置。
 */
public class LoopPagerAdapter2 extends PagerAdapter {
    /**
     * 被包装的 Adapter 实现此接口时，页面销毁改由它处理（isCorner：是否是首尾补的那一页）
     */
    public interface ItemDestroyCallback {
        void destroyLoopItem(ViewGroup container, int position, boolean isCorner, Object object);

        /**
         * 首尾补页由它创建（返回 null 时按普通页创建）；isCorner 为 true 是首页之前的补页，false 是末页之后的补页
         */
        default Object instantiateLoopItem(ViewGroup container, int position, boolean isCorner) {
            return null;
        }
    }

    private final PagerAdapter adapter;
    private final SparseArray<Object> cornerItems = new SparseArray<>();
    private boolean boundaryCaching;
    private boolean notifying;

    public LoopPagerAdapter2(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public PagerAdapter getRealAdapter() {
        return adapter;
    }

    public int getRealCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * 为 true 时首尾补页在销毁时缓存起来，再次出现时直接复用
     */
    public void setBoundaryCaching(boolean flag) {
        this.boundaryCaching = flag;
    }

    public boolean isLooping() {
        return getRealCount() > 1;
    }

    public int toRealPosition(int position) {
        int realCount = getRealCount();
        if (!isLooping()) {
            return position;
        }
        int realPosition = (position - 1) % realCount;
        if (realPosition < 0) {
            realPosition += realCount;
        }
        return realPosition;
    }

    public int toVirtualPosition(int realPosition) {
        return isLooping() ? realPosition + 1 : realPosition;
    }

    boolean isCorner(int position) {
        return isLooping() && (position == 0 || position == getCount() - 1);
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        return realCount > 1 ? realCount + 2 : realCount;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        boolean corner = isCorner(position);
        if (boundaryCaching && corner) {
            Object cached = cornerItems.get(position);
            if (cached != null) {
                cornerItems.remove(position);
                return cached;
            }
        }
        int realPosition = toRealPosition(position);
        if (adapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) adapter).instantiateItem(container, realPosition, corner);
        }
        if (corner && adapter instanceof ItemDestroyCallback) {
            Object item = ((ItemDestroyCallback) adapter).instantiateLoopItem(container, realPosition, position == 0);
            if (item != null) {
                return item;
            }
        }
        return adapter.instantiateItem(container, realPosition);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        boolean corner = isCorner(position);
        if (boundaryCaching && corner && !notifying) {
            cornerItems.put(position, object);
            return;
        }
        int realPosition = toRealPosition(position);
        if (adapter instanceof ItemDestroyCallback) {
            ((ItemDestroyCallback) adapter).destroyLoopItem(container, realPosition, corner, object);
        } else {
            adapter.destroyItem(container, realPosition, object);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // 数据变化后所有页面重建
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        cornerItems.clear();
        notifying = true;
        try {
            super.notifyDataSetChanged();
        } finally {
            notifying = false;
        }
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        adapter.setPrimaryItem(container, toRealPosition(position), object);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(toRealPosition(position));
    }
}
