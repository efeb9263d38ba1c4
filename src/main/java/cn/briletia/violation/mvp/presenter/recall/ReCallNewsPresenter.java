/*
 * Web presenter whose share action returns until the base presenter reports sharing ready, then
 * calls the share routine of the hosting ReCallNewsDetailActivity.
 */
package cn.briletia.violation.mvp.presenter.recall;

import androidx.fragment.app.FragmentActivity;

import cn.briletia.martin.activity.web.BaseWebPresenter;

public class ReCallNewsPresenter extends BaseWebPresenter {

    public ReCallNewsPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override public void share() {
        if (!isShareReady()) return;
        ((ReCallNewsDetailActivity)activity).onShare();
    }
}
