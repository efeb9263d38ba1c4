/*
 * Agent list tab. The base class fills response from cache and network and calls showData, which
 * shows the agent bases through AgentListPresenter. loadMore pages further agents with the
 * inherited tabId, page and pageSize and appends them. The refresh layout is taken from the
 * presenter when the view is created, and the presenter is released when the view is destroyed.
 */
package cn.briletia.finance.mvp.presenter;

import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.finance.api.FinanceApi;
import cn.briletia.finance.model.beans.Agent;
import cn.briletia.finance.model.beans.PlatformAndProjectResponse;
import cn.briletia.finance.mvp.view.AgentListPresenter;
import cn.briletia.martin.mvp.view.base.BaseView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import rx.functions.Action1;

public class FinanceAgentListFragment extends BaseFinanceListFragment {
    private RefreshLayout refreshLayout;

    @Override
    public void _onViewCreated(View view, Bundle savedInstanceState) {
        super._onViewCreated(view, savedInstanceState);
        // showData and loadMore switch load-more on this layout.
        refreshLayout = ((AgentListPresenter) mvpView).getRefreshLayout();
    }

    @Override
    public BaseView createView() {
        return  createPresenter();
    }

    public AgentListPresenter createPresenter() {
        // isSecondPage and tabIndex are already set at this point, because onAttach reads them
        // from the arguments.
        return new AgentListPresenter(getActivity(), this, isSecondPage, tabIndex);
    }


    @Override
    protected void showData() {
        List<Agent> agents = response.getAgent_bases();
        // A first page shorter than pageSize, e.g. 6 of 10, disables load-more; exactly 10 leaves
        // it on.
        if (agents == null || agents.isEmpty()||agents.size()<pageSize) {
            refreshLayout.setEnableLoadMore(false);
        }
        ((AgentListPresenter) mvpView).setAgents(agents);
    }

    @Override
    public Job loadMore() {
        ApiJob request = new ApiJob<>(FinanceApi.getPlatformAndProjects(tabId, page, pageSize));
        request.onSuccess(new Action1<PlatformAndProjectResponse>() {
                    @Override
                    public void call(PlatformAndProjectResponse response) {
                            if (response != null) {
                                // Unlike showData, a short page here keeps load-more on; only a
                                // null or empty agent list turns it off.
                                page++;
                                FinanceAgentListFragment.this.response = response;
                                List<Agent> agents = response.getAgent_bases();
                                ((AgentListPresenter) mvpView).addAgents(agents);
                                if (agents == null || agents.isEmpty()) {
                                    refreshLayout.setEnableLoadMore(false);
                                }
                                refreshLayout.finishLoadMore(true);
                            }
                    }
                })//
                .onError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // page is not advanced, so the next attempt repeats the same page.
                        refreshLayout.finishLoadMore(false);
                    }
                })//
                .execute();
        return request;
    }

    @Override
    public void onDestroyView() {
        // The presenter is released once the base class has torn the view down.
        super.onDestroyView();
        ((AgentListPresenter) mvpView).release();
    }
}
