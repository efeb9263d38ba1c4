/*
 * Finance screen activity whose view is a new FinancePresenter built with this activity;
 * registerJobs accepts a job list and ignores it.
 */
package cn.briletia.finance.mvp.presenter;

import cn.briletia.finance.mvp.view.FinancePresenter;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;

import java.util.List;

public class FinanceActivity extends BasePresenterActivity {
    // a job list the base screens do not take
    public void registerJobs(List jobs) {
    }

    protected FinancePresenter createPresenter() {
        return new FinancePresenter(this);
    }

    @Override
    protected BaseView createView() {
        return createPresenter();
    }

}
