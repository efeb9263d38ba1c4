/*
 * Builds the reminder list screen. It adds an add action and sets the title, then appends an ad
 * banner and a single-line footer below the list rows. The adapter and ad group are supplied later
 * by the caller, and the title text view is exposed for it to fill.
 */
package app.roll.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ad.banner.AdBannerView;
import app.roll.adapter.RollNumSectionAdapter;
import cn.briletia.ad.model.SatelLinkAdGroup;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;

public class RollRemindListView extends BaseFrameView {

    private ListView listView;
    private TextView titleText;
    private AdBannerView remindAdapter;

    public RollRemindListView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.martin_fragment_roll_remind_list;
    }


    /**
     * remindAdapter exists only after onViewInflated, so this must be called after inflation.
     */
    public void setAdGroup(SatelLinkAdGroup adGroup) {
        remindAdapter.bindAdGroup(adGroup);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        View addText = createTextView("添加", 0);
        addText.setId(R.id.add);
        setTitle("摇号提醒");
        listView = findViewById2(R.id.listview);
        titleText = findViewById2(R.id.title_text);

        // The context is cast to Activity, so this view needs an Activity context or the cast
        // throws. Both footers are added in this order before setListAdapter can attach the
        // adapter, which puts the banner above the single-line footer.
        remindAdapter = new AdBannerView((Activity) context, 30, false);
        remindAdapter.onCreateView(LayoutInflater.from(context), null);
        listView.addFooterView(remindAdapter.getRootView());
        listView.addFooterView(View.inflate(context,
                R.layout.view_list_footer_single_line, null));
    }

    public TextView getTitleText() {
        return titleText;
    }

    /**
     * A null adapter is ignored and leaves any existing adapter in place.
     */
    public void setListAdapter(RollNumSectionAdapter adapter) {
        if (adapter == null) {
            return;
        }
        listView.setAdapter(adapter);
    }
}
