/*
 * Shows the outcome of a vehicle recall lookup as one of four content panels, held in a single
 * container. setRecallResult stores the result and two flags, then refreshContent picks a panel
 * from hasQueried and the recall flag and builds it from scratch. The panel builders read the
 * shared result and showQueryHint fields, so those must be set first. The caller toggles the
 * placeholder, loading frame, failure view and submit bar separately. All view fields are bound in
 * onViewInflated, so no other method works before inflation.
 */
package violation.recall.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.widget.LoadingFrameLayout;
import cn.briletia.violation.model.beans.recall.ReCallDetail;
import cn.briletia.violation.model.beans.recall.ReCallResult;
import cn.briletia.violation.model.beans.recall.ReCallType;
import cn.briletia.violation.model.beans.recall.RecallNews;
import cn.briletia.violation.mvp.presenter.recall.ReCallNewsDetailActivity;

import java.util.List;

import org.android.agoo.huawei.R;

public class RecallResultView extends BaseFrameView {
    private ViewGroup mContentContainer;
    private android.view.View mPlaceholderView;
    /**
     * Derived in setRecallResult and false whenever the result is null.
     */
    private boolean isRecalled;
    private boolean hasQueried;
    /**
     * Controls the iv_query icon in the waiting and not-recalled panels.
     */
    private boolean showQueryHint;
    /**
     * Last result passed to setRecallResult; the news and detail panels read it and handle a null
     * value.
     */
    private ReCallResult result;
    private LoadingFrameLayout loadingFrame;
    private android.view.View failView;
    private View submitBar;

    private void logEvent(String eventId) {
        LogManager.getInstance(context).logEvent(eventId);
    }

    public RecallResultView(Context context) {
        super(context);
    }

    /**
     * Builds one clickable news row. A click logs event 1772, then opens the news detail screen
     * with the news URL, the news object itself and a flag that turns its query button off.
     */
    private android.view.View createNewsItem(final RecallNews recall_news) {
        final View view = View.inflate(context, R.layout.reca_layout_recall_result_2_item, null);
        TextView titleText = view.findViewById(R.id.tv_title);
        TextView dateText = view.findViewById(R.id.tv_news_date);
        dateText.setText(recall_news.getPublish_date());
        titleText.setText(recall_news.getTitle());
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                logEvent("1772");
                Intent i = new Intent(context, ReCallNewsDetailActivity.class);
                i.putExtra("extra_url", recall_news.getUrl());
                i.putExtra("extra_key_recall_news",recall_news);
                i.putExtra("extra_key_show_query_button",false);
                context.startActivity(i);
            }
        });
        return view;
    }

    /**
     * Always inflates and returns the row, but attaches it to the container only when the value is
     * not blank, so callers can pass empty fields and get no empty rows.
     */
    private android.view.View addDetailRow(ViewGroup contentContainer, String key, String value) {
        View view = View.inflate(context, R.layout.reca_layout_recall_detail_item, null);
        TextView keyText = (android.widget.TextView) view.findViewById(R.id.tv_title);
        android.widget.TextView valueText = (android.widget.TextView) view.findViewById(R.id.tv_value);
        valueText.setText(value);
        keyText.setText(key);
        if (!cn.briletia.common.util.StringUtils.isBlank(value)) {
            contentContainer.addView(view);
        }
        return view;
    }

    /**
     * Like addDetailRow but uses the second row layout and trims each line of a multi-line value;
     * the row is still attached only for a non-blank value.
     */
    private android.view.View addMultilineDetailRow(ViewGroup contentContainer, String key, String value) {
        View view = View.inflate(context, R.layout.reca_layout_recall_detail_item_2, null);
        TextView keyText = view.findViewById(R.id.tv_title);
        android.widget.TextView valueText = (android.widget.TextView) view.findViewById(R.id.tv_value);
        keyText.setText(key);
        if (!cn.briletia.common.util.StringUtils.isBlank(value)) {
            // String.split drops trailing empty strings, so "A\n" gives one piece and is shown
            // unchanged, while "A \n  B" gives two pieces and becomes "A\nB".
            String[] splitArray = value.split("\n");
            if (splitArray == null || splitArray.length < 2) {
                valueText.setText(value);
            } else {
                // trim each line of a multi-line value
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < splitArray.length; i++) {
                    String line = splitArray[i].trim();
                    // A newline goes only between lines, so the joined text has no trailing
                    // newline.
                    if (i != splitArray.length - 1) {
                        sb.append(line).append("\n");
                    } else {
                        sb.append(line);
                    }

                }
                valueText.setText(sb.toString());
            }
            contentContainer.addView(view);
        }
        return view;
    }

    /**
     * Panel for a vehicle with no recall when no query has been run; the highlighted span comes
     * from inline HTML.
     */
    private android.view.View createUnrecalledView() {
        View view = View.inflate(context, R.layout.reca_layout_recall_result_2_unrecall, null);
        view.findViewById(R.id.iv_query).setVisibility(showQueryHint ? View.VISIBLE : View.GONE);
        TextView tv = (android.widget.TextView) view.findViewById(R.id.recall_result_text);
        tv.setText(android.text.Html.fromHtml("如后续有该车型召回信息我们会<font color='#00cb7c'>第一时间提醒您</font>"));
        return view;
    }

    /**
     * Panel for a recalled vehicle when hasQueried is false: the explanation text plus one row per
     * news item. The news section is hidden when the result or its news list is null or empty.
     */
    private android.view.View createRecallNewsView() {
        View view = View.inflate(context, R.layout.reca_layout_recall_result_2_recall, null);
        ViewGroup contentContainer = view.findViewById(R.id.ll_news);
        View newsWrapper = view.findViewById(R.id.layout_news_wrapper);
        TextView explainText = view.findViewById(R.id.tv_explain);
        explainText.setText(Html.fromHtml(context.getResources().getString(R.string.recall_explain)));
        if (result == null || result.getRecall_news() == null || result.getRecall_news().isEmpty()) {
            newsWrapper.setVisibility(View.GONE);
        } else {
            newsWrapper.setVisibility(View.VISIBLE);
            contentContainer.removeAllViews();
            List<RecallNews> newsList = result.getRecall_news();
            for (int i = 0; i < newsList.size(); i++) {
                android.view.View newsItem = createNewsItem(newsList.get(i));
                // Hides the divider under the last row only; with three news items the first two
                // keep theirs.
                newsItem.findViewById(R.id.divider).setVisibility(i == newsList.size() - 1 ? View.GONE : View.VISIBLE);
                contentContainer.addView(newsItem);
            }
        }
        return view;
    }

    /**
     * Panel for a query that found no recall; only the query icon depends on state.
     */
    private android.view.View createWaitingView() {
        View view = View.inflate(context, R.layout.reca_layout_recall_result_2_recall_waiting, null);
        view.findViewById(R.id.iv_query).setVisibility(showQueryHint ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Panel for a queried, recalled vehicle. With a null result or detail the inflated layout
     * comes back unfilled. Sections are filled in order: basic info, type info collapsed, then
     * defect info.
     */
    private android.view.View createRecallDetailView() {
        View view = View.inflate(context, R.layout.reca_layout_recall_result_2_recall_detail, null);
        if (result != null && result.getDetail() != null) {
            final ReCallDetail detail = result.getDetail();
            TextView titleText = view.findViewById(R.id.tv_title);
            titleText.setText(detail.getTitle());
            TextView dateText = view.findViewById(R.id.tv_news_date);
            // The date comes from the detail's nested news item and is hidden when that item is
            // null or its date is blank.
            if(detail.getRecall_news()!=null&&StringUtils.isNotBlank(detail.getRecall_news().getPublish_date())){
                dateText.setText(detail.getRecall_news().getPublish_date());
            }else{
                dateText.setVisibility(View.GONE);
            }
            fillBasicInfo(view, detail);
            fillTypeInfo(view, detail, false);
            fillDefectInfo(view, detail);
        }
        return view;
    }

    /**
     * Adds up to eight defect rows, skipping blank fields, then hides the divider of whichever row
     * ends up last. If all eight fields are blank the container stays empty and the early return
     * skips the divider step.
     */
    private void fillDefectInfo(View view, final ReCallDetail detail) {
        ViewGroup container = view.findViewById(R.id.ll_defect_info_container);
        addDetailRow(container, "缺陷情况", detail.getDefects());
        addDetailRow(container, "可能后果", detail.getConsequences());
        addDetailRow(container, "维修措施", detail.getModification());
        addDetailRow(container, "改进措施", detail.getImprovement());
        addDetailRow(container, "投诉情况", detail.getComplainment());
        addDetailRow(container, "事故情况", detail.getAccident());
        addDetailRow(container, "车主通知", detail.getOwner_notice());
        addDetailRow(container, "其他信息", detail.getOther_info());
        int lastIndex = container.getChildCount() - 1;
        if (lastIndex < 0) {
            return;
        }
        View lastView = container.getChildAt(lastIndex);
        if(lastView != null && lastView.findViewById(R.id.divider) != null) {
            lastView.findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }

    /**
     * All three rows use the multi-line variant. The count row always gets the unit suffix
     * appended, so its value is never blank and that row is always added.
     */
    private void fillBasicInfo(View view, final ReCallDetail detail) {
        ViewGroup container = view.findViewById(R.id.ll_basic_info_container);
        addMultilineDetailRow(container, "制造商", detail.getManufacturer());
        addMultilineDetailRow(container, "召回时间", detail.getRecall_time());
        addMultilineDetailRow(container, "涉及数量", detail.getTotal_count() + "辆");
    }

    /**
     * Lists each vehicle type as up to five rows. The container is cleared first, so a rebuild
     * replaces what was there. For example, with three types the collapsed form shows the first
     * type plus a show-more button, and a click on it rebuilds with all three types and two
     * dividers.
     */
    private void fillTypeInfo(View view, final ReCallDetail detail, boolean showAll) {
        ViewGroup typeWrapper = view.findViewById(R.id.layout_type_info_wrapper);
        final List<ReCallType> typeList = detail.getTypes();
        // With no types the whole type wrapper is hidden and nothing is built.
        if (typeList == null || typeList.isEmpty()) {
            typeWrapper.setVisibility(View.GONE);
            return;
        }
        ViewGroup contentContainer = view.findViewById(R.id.ll_type_info_container);
        contentContainer.removeAllViews();
        // collapsed: only the first type plus a "show more" button; expanded: all types
        for (int i = 0; i < typeList.size(); i++) {
            ReCallType type = typeList.get(i);
            addMultilineDetailRow(contentContainer, "车型", type.getVehicle_type());
            addMultilineDetailRow(contentContainer, "型号", type.getVehicle_version());
            addMultilineDetailRow(contentContainer, "年款", type.getVehicle_year());
            addMultilineDetailRow(contentContainer, "生产日期", type.getVehicle_birth());
            addMultilineDetailRow(contentContainer, "VIN范围", type.getVehicle_vin());
            // Dividers go only between types, never after the last one.
            if (showAll) {
                if (i < typeList.size() - 1) {
                    View divider = View.inflate(context, R.layout.item_divide_line_between_recall_type_list, null);
                    contentContainer.addView(divider);
                }
            } else {
                if (typeList.size() > 1) {
                    View showMoreButton = View.inflate(context, R.layout.reca_layout_recall_result_show_more_button, null);
                    showMoreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fillTypeInfo(view, detail, true);
                        }
                    });
                    contentContainer.addView(showMoreButton);
                }
                // Stops after the first type whether or not a button was added.
                break;
            }

        }

    }

    /**
     * Queried and recalled gives the detail panel, queried only gives the waiting panel, recalled
     * only gives the news panel, and neither gives the not-recalled panel. The old panel is
     * removed first, so the container holds exactly one child.
     */
    private void refreshContent() {
        mContentContainer.removeAllViews();
        android.view.View view;
        if (hasQueried) {
            if (isRecalled) {
                view = createRecallDetailView();
            } else {
                view = createWaitingView();
            }
        } else {
            if (isRecalled) {
                view = createRecallNewsView();
            } else {
                view = createUnrecalledView();
            }
        }
        mContentContainer.addView(view);
    }

    /**
     * Exact opposite of showPlaceholder on the same two views.
     */
    public void showContent() {
        mPlaceholderView.setVisibility(android.view.View.GONE);
        mContentContainer.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Also hides the failure view, so after this call neither the loading frame nor the failure
     * panel is shown.
     */
    public void hideLoading() {
        loadingFrame.hideLoading();
        failView.setVisibility(View.GONE);

    }
    public void setSubmitBarVisible(boolean show){
        submitBar.setVisibility(show?View.VISIBLE:View.GONE);
    }
    /**
     * The fields are assigned before refreshContent, which reads all of them. A null result counts
     * as not recalled.
     */
    public void setRecallResult(ReCallResult result, boolean hasQueried, boolean showQueryHint) {
        this.result = result;
        this.isRecalled = result != null && result.is_recall();
        this.hasQueried = hasQueried;
        this.showQueryHint = showQueryHint;
        refreshContent();
    }

    public void showPlaceholder() {
        mPlaceholderView.setVisibility(android.view.View.VISIBLE);
        mContentContainer.setVisibility(android.view.View.GONE);
    }

    public void showLoading() {
        // The failed view is hidden when loading starts and again in hideLoading.
        failView.setVisibility(View.GONE);
        loadingFrame.showLoading();
    }

    @Override
    public int getLayoutId2() {
        return R.layout.reca_view_recall_result_2;
    }

    /**
     * Binds every view field the public methods use, so those methods need this to have run.
     */
    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("汽车召回查询");
        mPlaceholderView = findViewById2(R.id.layout_car_not_added_hint_fullscreen);
        mContentContainer = findViewById2(R.id.flipper);
        loadingFrame = findViewById2(R.id.layout_loading);
        failView = findViewById2(R.id.layout_load_failed);
        submitBar = findViewById2(R.id.submit_bar);
        // Gives the text view returned by createTextView the tv_confirm id.
        TextView tvMileageConfirm = createTextView("完成", 0);
        tvMileageConfirm.setId(R.id.tv_confirm);
    }

    /**
     * A null id array is ignored, and ids with no matching view are skipped instead of failing.
     */
    @Override
    public void setClickListeners(android.view.View.OnClickListener listener, int... ids) {
        if (ids == null) return;
        android.view.View view;
        for (int id : ids) {
            view = findViewById2(id);
            if (view != null) view.setOnClickListener(listener);
        }
    }
}
