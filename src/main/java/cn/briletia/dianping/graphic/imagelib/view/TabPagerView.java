/*
 * Binds a view pager and its tab strip from the inflated layout, then attaches a fragment page
 * adapter to both.
 */
package cn.briletia.dianping.graphic.imagelib.view;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

import com.google.android.material.tabs.TabLayout;

public class TabPagerView extends BaseView {
    private ViewPager pager;
    private TabLayout tabs;

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        pager = findViewById(R.id.pager);
        tabs = findViewById(R.id.tabs);
    }

    public void setPagerAdapter(FragmentPagerAdapter pagerAdapter) {
        pager.setAdapter(pagerAdapter);
        // Links the tabs only after the adapter is set, so the tab strip is filled from that
        // adapter's pages.
        tabs.setupWithViewPager(pager);
    }

    @Override
    public int getLayoutId2(){
        return R.layout.view_tab_pager;
    }
}
