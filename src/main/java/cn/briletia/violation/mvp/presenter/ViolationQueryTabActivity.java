/*
 * Hosts a single ViolationQueryFragment as a secondary page. The vehicle passed to start() travels
 * in the intent and is handed to the fragment together with an "is_in_second_page" flag. When a
 * screen started with request code 10 returns RESULT_OK, a dialog tells the user the account
 * changed and asks them to pick a vehicle again. The page slides in and out from the right.
 */
package cn.briletia.violation.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.license.view.HotServiceEmptyView;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.mvp.presenter.violation.ViolationQueryFragment;

public class ViolationQueryTabActivity extends RewriteLifecycleActivity<HotServiceEmptyView> {

    /**
     * The same key is used for the intent extra and for the fragment's argument bundle. The value
     * it holds is a Serializable Vehicle and may be null.
     */
    public static String SELECT_VEHICLE = "select_vehicle";

    private ViolationQueryFragment fragment;

    private void showAccountChangedDialog(String desc){
        AlertDialog2 dialog = new AlertDialog2(this);
        dialog.setTitle("");
        // A blank desc falls back to the built-in message. The only caller passes "", so the
        // built-in message is what users see.
        dialog.setMessage(StringUtils.isNotBlank(desc) ? desc : "账户信息发生变化，请重新选择车辆");
        dialog.setPositiveButton("", null);
        dialog.show();
    }

    @Override
    protected HotServiceEmptyView getViewIns() {
        return new HotServiceEmptyView(this);
    }

    public static void start(Context context, Vehicle vehicle) {
        Intent starter = new Intent(context, ViolationQueryTabActivity.class);
        starter.putExtra(SELECT_VEHICLE, vehicle);
        context.startActivity(starter);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_in_second_page", true);
        // Copies the vehicle straight from the intent. It stays null when the page was started
        // without one.
        bundle.putSerializable(SELECT_VEHICLE, getIntent().getSerializableExtra(SELECT_VEHICLE));
        // The fragment is created only once per instance, and the replace below runs on every
        // _onCreate with that same fragment.
        if (fragment == null) {
            fragment = (ViolationQueryFragment) Fragment.instantiate(this, ViolationQueryFragment.class.getName(), bundle);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK triggers the dialog. Any other result is ignored
        // here.
        if (10 == requestCode){
            if (resultCode == RESULT_OK){
                showAccountChangedDialog("");
            }
        }
    }

    protected int getEnterAnim() {
        return R.anim.slide_in_right;
    }

    protected int getExitAnim() {
        return R.anim.slide_out_right;
    }
}
