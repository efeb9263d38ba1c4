/*
 * Shows a swipeable pager of pages from a SharePagerAdapter, with a page indicator and a close
 * view, at full screen width. The adapter may be set before or after onCreate: setAdapter wires it
 * to any views already bound, and initPager wires it otherwise. A DataSetObserver registered on
 * the adapter keeps the indicator's page count current until dismiss unregisters it.
 */
package cn.briletia.martin.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.adapter.SharePagerAdapter;
import cn.briletia.martin.widget.viewpager.CirclePageIndicator;
import cn.briletia.martin.widget.viewpager.CustomViewPager;

public class BannerDialog extends Dialog {

    private CustomViewPager viewPager;
    private CirclePageIndicator indicator;
    private SharePagerAdapter adapter;
    private View closeView;

    /**
     * Lets hideCloseButton run before onCreate; onCreate applies the flag once the close view
     * exists.
     */
    private boolean closeHidden;
    /**
     * True while adapterObserver is registered on the current adapter, so the observer is
     * unregistered exactly once.
     */
    private boolean observerRegistered;

    public BannerDialog(Context context) {
        this(context, R.style.translucent_dialog);
    }

    public BannerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Refreshes the indicator's page count whenever the adapter reports a change. It is registered
     * only on a non-null adapter, so adapter is set whenever this runs.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (indicator != null) {
                indicator.updatePageCount(adapter.getCount(), true);
            }
        }
    };

    /**
     * Called from onCreate. It applies an adapter set earlier and links page selection to the
     * indicator, so the highlighted page follows the pager.
     */
    private void initPager() {
        viewPager = findViewById(R.id.icon_pager);
        viewPager.addOnPageChangeListener(new CustomViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrentPage(position);
                }
            }
        });

        if (adapter != null) {
            viewPager.setAdapter(adapter);
        }

        indicator = findViewById(R.id.page_indicator);
        if (adapter != null) {
            indicator.updatePageCount(adapter.getCount(), true);
        }
    }

    public void hideCloseButton() {
        closeHidden = true;
        if (closeView != null) {
            closeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After dismiss, the indicator stops following adapter changes until setAdapter registers
        // the observer again.
        if (adapter != null && observerRegistered) {
            adapter.unregisterDataSetObserver(adapterObserver);
            observerRegistered = false;
        }
    }

    /**
     * Null is ignored; the observer is moved to the new adapter, and dismiss unregisters it.
     */
    public void setAdapter(SharePagerAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (observerRegistered && this.adapter != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
            observerRegistered = false;
        }
        this.adapter = adapter;
        if (viewPager != null) {
            viewPager.setAdapter(this.adapter);
        }
        if (indicator != null) {
            indicator.updatePageCount(this.adapter.getCount(), true);
        }
        this.adapter.registerDataSetObserver(adapterObserver);
        observerRegistered = true;
    }

    @Override
    public void onBackPressed() {
        // Goes straight to dismiss, bypassing the cancelable check that Dialog's default back
        // handling applies.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_banner);
        setCanceledOnTouchOutside(true);
        closeView = findViewById(R.id.close_view);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        if (closeHidden) {
            closeView.setVisibility(View.GONE);
        }
        initPager();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Applied after super.show, while the window is showing. The width becomes the screen
            // width reported by ScreenUtils.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = ScreenUtils.getScreenWidth(AppContext.getContext());
            window.setAttributes(params);
        }
    }
}
