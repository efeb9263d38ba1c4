/*
 * Drives the "more services" screen: a sectioned list of service groups with a footer, plus an
 * error panel that asks the caller to reload. onViewInflated must run before any other call,
 * because it binds the views, creates the adapter and adds the footer. showServices shows the list
 * footer, while both error methods hide it. A tapped service clears its persisted flag, sets
 * RESULT_OK on the host activity and then runs its own click action.
 */
package cn.briletia.martin.mvp.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.cache.ToggleCache;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.model.beans.main.service.Service;
import cn.briletia.martin.model.beans.main.service.ServiceGroup;
import cn.briletia.martin.mvp.adapter.ServiceSectionAdapter;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.flag.PersistentFlagStrategy;
import cn.briletia.martin.widget.sectionlist.SectionedListView;

import java.util.List;

/**
 * 更多服务页面
 */
public class MoreServicesView extends BaseFrameView {
    /**
     * Read once when the class loads, so AppContext must already hold a context by then; it forms
     * the prefix of each service's flag key.
     */
    private static final String title = AppContext.getContext().getString(R.string.more_service_tab_no_promotion_title);

    @Override
    public int getLayoutId2() {
        return R.layout.activity_more_servicesv2;
    }

    public interface NetErrorClickListener {
        void onNetErrorClick();
    }

    private View footerView;
    private ViewGroup errorContainer;
    private TextView errorText;
    private ImageView errorIcon;
    private SectionedListView sectionList;
    private ServiceSectionAdapter adapter;
    /**
     * Optional; while it is null, tapping the error panel does nothing.
     */
    private NetErrorClickListener netErrorListener;
    private Activity activity;

    public MoreServicesView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void hideErrorView() {
        // The error methods only show the panel, so callers hide it here when data arrives.
        errorContainer.setVisibility(View.GONE);
    }

    public void showNetError() {
        footerView.setVisibility(View.GONE);
        errorText.setText("暂无频道在线，请刷新重试");
        errorIcon.setImageResource(R.drawable.blankpage_network_error);
        errorContainer.setVisibility(View.VISIBLE);
    }

    public void showServices(List<ServiceGroup> groups) {
        // showServices does not hide the error panel; hideErrorView does that separately.
        adapter.setGroups(groups);
        footerView.setVisibility(View.VISIBLE);
    }


    public void setNetErrorListener(NetErrorClickListener l) {
        this.netErrorListener = l;
    }

    public void showDataError() {
        footerView.setVisibility(View.GONE);
        errorText.setText("数据请求失败，请重试");
        errorIcon.setImageResource(R.drawable.drawable_empty_network_error);
        errorContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("更多服务");
        setDividerVisibility(View.GONE);
        sectionList = findViewById(R.id.common_service_list);
        errorContainer = findViewById(R.id.error_container);
        errorText = findViewById(R.id.error_text);
        errorIcon = findViewById(R.id.error_icon);

        adapter = new ServiceSectionAdapter(rootView.getContext());


        adapter.setCallback(new BaseService.ServiceCallback() {
            @Override
            public void onServiceResult(BaseService service) {
                // Every service handed to this callback is cast to Service to read its id. The
                // flag key is the title, "_" and the service id, and it is saved as false.
                ToggleCache.getInstance().saveFlag(PersistentFlagStrategy.buildFlagKey(title + "_" + ((Service)service).getService_id()), false);
                // The result is set before the click action runs, so the launching activity gets
                // RESULT_OK even if that action finishes this activity.
                activity.setResult(Activity.RESULT_OK);
                service.onServiceClick(activity);
            }
        });
        sectionList.setAdapter(adapter);
        footerView = View.inflate(getContext2(), R.layout.view_list_footer_more_service, null);
        // The footer is added with selectable false, so it takes no item clicks.
        sectionList.addFooterView(footerView, null, false);
        // Section headers scroll with the list instead of staying pinned at the top.
        sectionList.setPinHeaders(false);

        // The whole error container is the retry target, not just its text or icon.
        errorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (netErrorListener != null)
                    netErrorListener.onNetErrorClick();
            }
        });
    }
}
