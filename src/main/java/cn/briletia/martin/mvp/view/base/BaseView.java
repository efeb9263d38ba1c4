/*
 * Base for view parts: it holds a root view and caches child lookups by id in a SparseArray. A
 * root can be set in three ways, by inflating getLayoutId() in onCreateView, by finding an
 * existing view with bindRootViewById, or by passing one to setRootView, and each of these calls
 * onViewInflated once a non-null root is in place. findViewById, the listener helpers and the show
 * and hide methods all use rootView without a null check, so a root must be set first.
 */
package cn.briletia.martin.mvp.view.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import cn.briletia.core.R;

public abstract class BaseView implements ViewContract {
    protected View rootView;
    protected final SparseArray<View> viewCache = new SparseArray<>();

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container) {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return;
        }
        View inflated = inflater.inflate(layoutId, container);
        // With a container, inflate returns the container rather than the new view, so the last
        // child is taken as the root; a container that held 2 children gives the view at index 2.
        rootView = container != null ? container.getChildAt(container.getChildCount() - 1) : inflated;
        if (rootView == null) return;
        onViewInflated();
    }

    public void bindRootViewById(int id, View parent) {
        if (id == 0 || parent == null) return;
        rootView = parent.findViewById(id);
        if (rootView == null) return;
        onViewInflated();
    }

    /**
     * viewCache is cleared, so views cached from an earlier root are not returned.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
        viewCache.clear();
        if (rootView != null) {
            onViewInflated();
        }
    }

    // 返回 0 表示不由 onCreateView 自动加载布局
    public int getLayoutId() {
        // Delegation lets a subclass supply its layout by overriding either method.
        return getLayoutId2();
    }

    // 子类可以重写它或 getLayoutId 给出布局
    public int getLayoutId2() {
        return 0;
    }

    protected void onViewInflated() {

    }

    // Empty by default; subclasses override it when they need cleanup
    @Override
    public void onDestroyView() {

    }

    /**
     * A missing view is stored as null, but SparseArray.get treats that the same as a miss, so the
     * next call searches the root again. The cast is unchecked, so a wrong T fails at the call
     * site with ClassCastException.
     */
    public <T extends View> T findViewById(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }

    public <T extends View> T findViewById2(int id) {
        return findViewById(id);
    }

    public void hideRootView() {
        rootView.setVisibility(View.GONE);
    }

    public void setCheckedListeners(CompoundButton.OnCheckedChangeListener listener, int... ids) {
        if (ids == null) return;
        for (int id : ids) {
            View view = findViewById(id);
            // Ids whose view is missing or not a CompoundButton are skipped.
            if (view instanceof CompoundButton) {
                ((CompoundButton) view).setOnCheckedChangeListener(listener);
            }
        }
    }

    public void setClickListeners(View.OnClickListener listener, int... ids) {
        if (ids == null) return;
        for (int id : ids) {
            // No type or null check here, so an id with no matching view throws.
            View view = findViewById(id);
            view.setOnClickListener(listener);
        }
    }

    public void showRootView() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public int getBackgroundColor() {
        return R.color.transparent;
    }

}
