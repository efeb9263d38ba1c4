/*
 * Shows one agent's details and its project list, found by the app key in the launching intent,
 * and pages the projects ten at a time. onPresenterCreate reads the key and calls loadFirstPage.
 * loadFirstPage requests page 1, gives the result to the presenter, and then either advances page
 * or turns off load-more. loadMore, which ListLoader drives, fetches the page held in page and
 * appends its projects. The last non-null AgentDetail is kept in agentDetail, and the invest and
 * "more" buttons read it to open the agent's web page or its special column. Page views and button
 * clicks are sent as Sensors analytics events.
 */
package cn.briletia.finance.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.finance.api.FinanceApi;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.finance.mvp.view.AgentDetailPresenter;
import cn.briletia.finance.model.beans.Agent;
import cn.briletia.finance.model.beans.AgentDetail;
import cn.briletia.finance.model.beans.Project;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.util.analytics.sensors.SensorsEventBuilder;
import cn.briletia.martin.util.analytics.sensors.SensorsEventKeys;
import cn.briletia.martin.widget.pageable.binder.ListLoader;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import rx.functions.Action1;

public class AgentDetailActivity extends BasePresenterActivity implements ListLoader.ConditionFilterDelegate {
    /**
     * Comes from the "extra_app_key" intent extra; an empty value closes the screen before any
     * request.
     */
    private String appKey;
    /**
     * Null until the first non-null response arrives, then replaced by each later non-null
     * response, including load-more pages.
     */
    private AgentDetail agentDetail;
    private DialogHelper loadingView;
    private RefreshLayout refreshLayout;
    /**
     * Next 1-based page to request. loadFirstPage resets it to 1, and it grows only when a full
     * page arrives, so a first page of 10 projects moves it to 2 while 7 projects leave it at 1.
     */
    private int page;
    /**
     * Used both as the request size and as the threshold for deciding whether another page may
     * exist.
     */
    private final int pageSize = 10;

    @Override
    protected BaseView createView() {
        // The presenter doubles as the view, which is why contentView is cast to
        // AgentDetailPresenter throughout.
        return createPresenter();
    }

    protected AgentDetailPresenter createPresenter() {
        return new AgentDetailPresenter(this, this);
    }

    @Override
    protected void _onClick(View view) {
        // super._onClick runs after the switch for every id, whether or not a case matched.
        switch (view.getId()) {
            //立即投资
            case R.id.immediate_investment_btn: {
                openInvestPage();
                break;
            }
            //更多
            case R.id.more: {
                openSpecialColumn();
                break;
            }
            case R.id.retry: {
                // Retry restarts from page 1 rather than repeating the last page.
                loadFirstPage();
                break;
            }
        }
        super._onClick(view);
    }

    private void openSpecialColumn() {
        if (agentDetail != null) {
            // The special column id comes from the stored agent and is sent as "extra_column_id".
            int id = agentDetail.getAgent().getSpecial_column_id();
            Intent intent = new Intent(this, SpecialColumnActivity.class);
            intent.putExtra("extra_column_id", id);
            startActivity(intent);
            trackElementClick("平台详情页-查看更多按钮");
        }
    }

    private void openInvestPage() {
        // Like openSpecialColumn, guards taps made before a successful load has set agentDetail.
        if (agentDetail == null) {
            return;
        }
        // The agent's URL is handed to WebViewActivity as "extra_url".
        String url = agentDetail.getAgent().getUrl();
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_url", url);
        startActivity(intent);
        trackElementClick("平台详情页-立即投资按钮");
    }

    /**
     * Sends "appElementClick" with the fixed page name; both buttons report through this with
     * their own element names.
     */
    private void trackElementClick(String elementName) {
        SensorsEventBuilder.create("appElementClick")//
                .addProperty(SensorsEventKeys.Common.pageName, "平台详情页")//
                .addProperty(SensorsEventKeys.Common.elementName, elementName)//
                .send();
    }

    @Override
    public void onPresenterCreate(Bundle savedInstanceState) {
        super.onPresenterCreate(savedInstanceState);
        loadingView = new DialogHelper(this);
        ((AgentDetailPresenter) contentView).setClickListeners(this, R.id.immediate_investment_btn, R.id.more);
        // Taken before loading starts, because the load callbacks switch load-more on this layout.
        refreshLayout = ((AgentDetailPresenter) contentView).getRefreshLayout();
        appKey = getIntent().getStringExtra("extra_app_key");
        // finish() does not stop this method, so return before loadFirstPage runs with the empty key.
        if (StringUtils.isEmpty(appKey)) {
            finish();
            return;
        }
        loadFirstPage();
    }

    private void loadFirstPage() {
        page = 1;
        ((AgentDetailPresenter) contentView).showLoading();
        ApiJob request = new ApiJob<>(FinanceApi.getAgentDetail(appKey, page, pageSize));
        // The request uses the DialogHelper as its UI together with a LoadingDialog set in its
        // options.
        request.setUi(loadingView);
        request.getOptions().setDialog(new LoadingDialog(this));
        request.onSuccess(new Action1<AgentDetail>() {
                    @Override
                    public void call(AgentDetail agentDetail) {
                        if (agentDetail != null) {
                            AgentDetailActivity.this.agentDetail = agentDetail;
                            ((AgentDetailPresenter) contentView).showDetail(agentDetail);
                            List<Project> list = agentDetail.getProjects();
                            // A list of at least pageSize items means more may follow, so page
                            // advances; a shorter or null list switches load-more off.
                            if (list != null && list.size() >= pageSize) {
                                page++;
                            } else {
                                refreshLayout.setEnableLoadMore(false);
                            }
                        }
                    }
                })//
                .onError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ((AgentDetailPresenter) contentView).showError();
                    }
                })//
                .execute();
    }

    @Override
    public void onPresenterResume() {
        super.onPresenterResume();
        // Sent on every resume, with the page name and the channel.
        SensorsEventBuilder.create("appPageBrowsing")//
                .addProperty(SensorsEventKeys.Common.pageName, "平台详情页")//
                .addProperty(SensorsEventKeys.Common.subordinateChannel, "样例理财频道")//
                .send();
    }

    @Override
    public Job refresh() {
        // No job is created for pull-to-refresh on this screen.
        return null;
    }

    @Override
    public Job loadMore() {
        // Requests the page that the last full page advanced to, with the same dialog setup as
        // loadFirstPage.
        ApiJob request = new ApiJob<>(FinanceApi.getAgentDetail(appKey, page, pageSize));
        request.setUi(loadingView);
        request.getOptions().setDialog(new LoadingDialog(this));
        request.onSuccess(new Action1<AgentDetail>() {
                    @Override
                    public void call(AgentDetail agentDetail) {
                        if (agentDetail != null) {
                            // Keeps the newest response so the buttons use the latest agent data.
                            AgentDetailActivity.this.agentDetail = agentDetail;
                            List<Project> list = agentDetail.getProjects();
                            Agent agent = AgentDetailActivity.this.agentDetail.getAgent();
                            // When the agent is frozen (is_freeze == 1), every project on this
                            // page is marked frozen before it is added.
                            if (agent != null && agent.getIs_freeze() == 1 && list != null) {
                                for (Project project : list) {
                                    project.setIs_freeze(1);
                                }
                            }
                            // Null or empty: stop loading. Short page, e.g. 4 of 10: add the 4 and
                            // stop. Full page: add it and advance page.
                            if(list==null||list.isEmpty()){
                                refreshLayout.setEnableLoadMore(false);
                            }else {
                                if (list.size() < pageSize) {//小于每页显示条目数量不允许继续加载
                                    refreshLayout.setEnableLoadMore(false);
                                } else {
                                    page++;
                                }
                                ((AgentDetailPresenter) contentView).addProjects(list);
                            }
                            // Ends the load-more state after any non-null response; a null
                            // response leaves it unfinished.
                            refreshLayout.finishLoadMore(true);
                        }
                    }
                })//
                .onError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // page stays unchanged, so the next load-more asks for the same page
                        // again.
                        refreshLayout.finishLoadMore(false);
                    }
                })//
                .execute();
        // Returned so ListLoader can track the running job.
        return request;
    }
}
