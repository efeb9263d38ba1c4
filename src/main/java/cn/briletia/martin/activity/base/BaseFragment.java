/*
 * A base fragment that inflates getLayoutId into rootView, runs initViews once the view exists,
 * and can style the status bar. It reports page start and end to PageTracker under getPagePath.
 * Visibility comes from two sources, resume/pause and show/hide. reportPageVisibility merges them
 * through reportedVisible, so a repeated call with the same value reports nothing. back_button
 * clicks are passed on to the activity's onBackPressed.
 */
package cn.briletia.martin.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.util.PageTracker;

import com.gyf.immersionbar.ImmersionBar;
import com.kwad.sdk.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View rootView;
    /**
     * Last state sent to PageTracker. It starts false, so the first resume reports a start.
     */
    private boolean reportedVisible = false;

    private void reportPageVisibility(boolean visible) {
        if (visible == reportedVisible) {
            return;
        }
        String pagePath = getPagePath();
        // A blank path, which is the default, turns reporting off and leaves reportedVisible
        // unchanged.
        if (StringUtils.isBlank(pagePath)) {
            return;
        }
        if (visible) {
            PageTracker.onPageStart(pagePath);
        } else {
            PageTracker.onPageEnd(pagePath);
        }
        reportedVisible = visible;
    }

    protected abstract int getLayoutId();

    protected String getPagePath() {
        return "";
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId) {
        // Needs rootView, which stays null when getLayoutId returns 0. A view not found under it
        // is looked up in the activity's tree.
        View view = rootView.findViewById(viewId);
        if (view == null) {
            return getActivity().findViewById(viewId);
        }
        return (T) view;
    }

    public void applyImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(getStatusBarColorId())
                .init();
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        switch (view.getId()) {
            case R.id.back_button:
                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() != 0) {
            // Inflating with a null parent drops the root element's layout_* attributes.
            rootView = inflater.inflate(getLayoutId(), null);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Example: hiding a resumed fragment reports an end once. The later onPause finds
        // reportedVisible already false and reports nothing.
        reportPageVisibility(!hidden);
        if (needImmersionBar() && !hidden) {
            applyImmersionBar();
        }
    }

    protected void initViews() {
    }

    @Override
    public void onPause() {
        super.onPause();
        reportPageVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        reportPageVisibility(true);
        PageTracker.onFragmentResume(getActivity());
    }

    public boolean needImmersionBar(){
        return false;
    }

    public int getStatusBarColorId() {
        return R.color.tabbar_bg_color_light_red_dark;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The immersion bar is applied before initViews, and both run after rootView has been
        // returned as the fragment's view.
        if(needImmersionBar()){
            applyImmersionBar();
        }
        initViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
