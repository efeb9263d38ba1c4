package cn.briletia.martin.widget.viewpager.loopviewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * 给 LoopViewPager 用的 Adapter：子类只需创建页面的 View；首尾补的两页由 createLoopItemView 创建，
 * 其余页由 createItemView 创建。位置都是真实位置。
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    /**
     * 创建首尾补页（循环用的那一页）
     */
    public abstract View createLoopItemView(ViewGroup container, int position, boolean isCorner);

    /**
     * 创建普通页
     */
    public abstract View createItemView(ViewGroup container, int position);

    public Object instantiateItem(ViewGroup container, int position, boolean isCorner) {
        View view = isCorner ? createLoopItemView(container, position, true) : createItemView(container, position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return instantiateItem(container, position, false);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
