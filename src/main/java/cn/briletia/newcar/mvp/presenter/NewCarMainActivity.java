/*
 * Hosts the new-car page as one NewCarTabFragment placed in R.id.content, and lets that fragment
 * hold back the Back key.
 */
package cn.briletia.newcar.mvp.presenter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter;
import cn.briletia.newcar.mvp.view.NewCarBasePageView;

public class NewCarMainActivity extends BaseActivityPresenter<NewCarBasePageView> {
    private NewCarTabFragment tabFragment;

    @Override
    protected NewCarBasePageView getViewIns() {
        return new NewCarBasePageView();
    }

    @Override
    public void onBackPressed() {
        // When isFirstTabReady returns true, the press is consumed and the activity stays.
        if (tabFragment.isFirstTabReady()) return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tabFragment starts null on every new activity instance, so a fresh fragment is built,
        // and replace swaps out any fragment already in the container.
        if (tabFragment == null) {
            Bundle bundle = new Bundle();
            tabFragment = (NewCarTabFragment) Fragment.instantiate(this, NewCarTabFragment.class.getName(), bundle);
            tabFragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content, tabFragment).commit();
    }
}
