/*
 * Fills the four pages of a ButterflyLayout with fragments described by PageInfo objects, kept in
 * a map keyed by page index. When views are created, pages are registered the first time and
 * rebuilt in one transaction after that; refresh rebuilds them on demand. A page hosts one
 * fragment per item, or one on the page container when it has no items. An item uses its alternate
 * class when the base layout reports the alternate as shown, and view animations swap fragments at
 * their start and end.
 */
package cn.briletia.martin.activity.butterfly;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.martin.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用Fragment填充各页
 */
public class ButterflyFragmentLayout extends ButterflyLayout implements OnChildViewClickListener, OnViewAnimListener {
    /**
     * Background colors indexed by page number, so only pages 0 to 3 are valid here; refresh and
     * onViewsCreated loop over exactly those four.
     */
    private int[] pageColors = {
            R.color.blue,
            R.color.white,
            R.color.blue_light,
            R.color.white
    };

    /**
     * PageInfo per page index; refreshPage skips an index that has no entry.
     */
    private Map<Integer, PageInfo> pages;

    private FragmentManager fragmentManager;
    /**
     * The manager passed here is used instead of one resolved from the activity.
     */
    public ButterflyFragmentLayout(Context context, FragmentManager manager) {
        this(context, (AttributeSet) null, manager);
    }

    public ButterflyFragmentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    private ButterflyFragmentLayout(Context context, AttributeSet attrs, FragmentManager manager) {
        super(context, attrs);
        fragmentManager = manager;

        setOnViewAnimListener(this);
        setOnChildViewClickListener(this);

        pages = new HashMap<Integer, PageInfo>();

        // fragmentManager is null here unless one was supplied; without one, a context that is
        // not a FragmentActivity throws.
        if (fragmentManager == null) {
            if (getContext() instanceof FragmentActivity)
                this.fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            else
                throw new RuntimeException("Must be used in FragmentActivity");
        }
    }

    /**
     * Tags join the class name and the container id with no separator, e.g. a class named a.B in
     * view 12 gives "a.B12".
     */
    private static String getFragmentTag(Class pageClass, int viewId) {
        return pageClass.getName() + viewId;
    }

    /**
     * Queues one page's fragments in the caller's transaction, and the caller runs that
     * transaction once after all pages are queued. Item index -1 addresses the page container
     * itself.
     */
    private void refreshPage(int page, FragmentTransaction transaction) {
        PageInfo info = pages.get(page);
        if (info == null) return;

        // The page is marked as having alternates exactly when its PageInfo lists alternate
        // classes.
        setHasAlternate(page, info.alternateClasses != null);

        ViewGroup pageView = getItemContainer(page, -1);
        if (pageView != null) {
            if (pageView instanceof ResettableLayout)
                ((ResettableLayout) pageView).reset();
            for (int i = 0; i < info.getItemCount(); i++) {
                getPageView(page).setBackgroundResource(pageColors[page]);
            }

            // Attach the fragment of each item, or its alternate when shown
            for (int i = 0; i < info.getItemCount(); i++) {
                ViewGroup itemView = getItemContainer(page, i);
                if (isAlternateShown(page, i)) {
                    attachAlternateItem(transaction, info, i, itemView);
                } else {
                    attachPageItem(transaction, info, i, itemView);
                }
            }

            // A page without items gets its fragment attached to the page itself
            if (info.getItemCount() == 0) {
                pageView.setBackgroundResource(pageColors[page]);
                if (isAlternateShown(page, -1)) {
                    attachAlternateItem(transaction, info, -1, pageView);
                } else {
                    attachPageItem(transaction, info, -1, pageView);
                }
            }
        }
    }

    private void attachPageItem(FragmentTransaction transaction, PageInfo info, int item, View itemView) {
        if (info == null) return;

        Class pageClass = info.getFragmentClass(item);
        Bundle bundle = info.getArguments(item);
        addFragment(transaction, pageClass, bundle, itemView);
    }

    private void addFragment(FragmentTransaction transaction, Class pageClass, Bundle bundle, View itemView) {
        Context context = getContext();
        // Nothing is queued without a transaction, a class or a target view, or once the hosting
        // activity is finishing.
        if (transaction == null || pageClass == null || itemView == null ||
                (context instanceof Activity && ((Activity)context).isFinishing())) {

            return;
        }

        String tag = getFragmentTag(pageClass, itemView.getId());
        Fragment pageFragment = Fragment.instantiate(getContext(), pageClass.getName(), bundle);
        // The bundle can turn off clicks on the container through "extra_view_clickable", and a
        // missing key leaves the container clickable. A null bundle leaves the container's current
        // setting unchanged.
        if (bundle != null) {
            itemView.setClickable(bundle.getBoolean("extra_view_clickable", true));
        }

        transaction.b(itemView.getId(), pageFragment, tag);
    }

    private void attachAlternateItem(FragmentTransaction transaction, PageInfo info, int position, View itemView) {
        if (info == null) return;

        Class fragmentClass = info.getAlternateFragmentClass(position);
        Bundle bundle = info.getAlternateArguments(position);
        addFragment(transaction, fragmentClass, bundle, itemView);
    }

    /**
     * Only registers pages and attaches nothing, so fragments appear at the next refresh or view
     * creation. Page 1 uses HomePageInfo and the others use DefaultPageInfo.
     */
    private void initPages() {
        setPage(0, new DefaultPageInfo(this));
        setPage(3, new DefaultPageInfo(this));
        setPage(2, new DefaultPageInfo(this));
        setPage(1, new HomePageInfo(this));
    }

    @Override
    protected void onViewsCreated() {
        super.onViewsCreated();

        // An empty map means no page has been registered yet, so pages are created instead of
        // rebuilt.
        if (pages.size() == 0) {
            initPages();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < 4; i++) {
                refreshPage(i, transaction);
            }
            transaction.b();
        }
    }

    /**
     * True while no page animation is in progress. It makes each start and each end of an
     * animation act once, even though progress is reported many times.
     */
    private boolean wasSettled = true;
    @Override
    public void onViewAnim(int from, int to, float progress) {
        // Worked case: progress 0 with wasSettled true starts a fade and clears the flag. Later
        // values such as 0.5 do nothing, and 0.99 or more then ends the fade and sets the flag
        // again.
        boolean startFade = progress<=0 && wasSettled;
        boolean endFade = progress>=0.99 && !wasSettled;
        if (startFade || endFade) {
            wasSettled = endFade;
            int fromPage = getPageIndex(from);
            int fromPageItem = getItemIndex(from);
            int toPage = getPageIndex(to);
            int toPageItem = getItemIndex(to);

            View fromView = getChildView(from);
            View toView = getChildView(to);

            // A child view without a fragment leaves its reference null, and null fragments are
            // left out of the transaction.
            Fragment fromFragment = null;
            if (fromView != null) {
                fromFragment = fragmentManager.findFragmentById(fromView.getId());
            }
            Fragment toFragment = null;
            if (toView != null) {
                toFragment = fragmentManager.findFragmentById(toView.getId());
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            if (startFade) {
                if (fromFragment != null) {
                    transaction.a(fromFragment);
                }
                if (toFragment != null) {
                    transaction.a(toFragment);
                }
            } else if (endFade) {
                PageInfo fromInfo = pages.get(fromPage);
                PageInfo toInfo = pages.get(toPage);

                // At the end of an animation the source view takes its alternate fragment and the
                // target view its regular one.
                attachAlternateItem(transaction, fromInfo, fromPageItem, fromView);
                attachPageItem(transaction, toInfo, toPageItem, toView);
            }

            transaction.b();
        }
    }

    @Override
    public void onChildViewClick(int position, View itemView) {
        Log.i("ButterflyFragmentLayout", "onChildViewClick: " + position);
    }

    public void setPage(int index, PageInfo info) {
        pages.put(index, info);
    }

    public void refresh() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < 4; i++) {
            refreshPage(i, transaction);
        }
        // Errors from running the transaction are swallowed so that refresh does not throw, and
        // the layout is requested again either way.
        try {
            transaction.b();
        } catch (Exception ignored) {}

        requestLayout();
    }
}
