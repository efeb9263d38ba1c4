/*
 * Base class for the import steps: it keeps the attached activity as a SwitchNextListener so that
 * goToNextStep can advance the flow, and does nothing while detached or hosted elsewhere.
 */
package cn.briletia.account.activity.settings.importwechat;

import android.app.Activity;

import cn.briletia.martin.activity.base.BaseFragment;

public abstract class SwitchFragment extends BaseFragment {
    private SwitchNextListener switcher;

    protected void goToNextStep() {
        if (switcher != null) {
            switcher.switchToNext();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SwitchNextListener) {
            switcher = (SwitchNextListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        switcher = null;
    }
}
