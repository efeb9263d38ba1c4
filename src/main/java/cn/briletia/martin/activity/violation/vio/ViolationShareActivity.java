/*
 * Shows a sharing screen for one vehicle's violations and shares screenshots taken from it.
 * initViews reads the vehicle, share configs and entrance config under the keys
 * ViolationListActivity sets, then adds a driver-number fragment when the entrance position is 1
 * and the share fragment otherwise. shareScreenshot renders a ShareViewRenderer's view into a
 * timestamped JPEG through ScreenShotTask and, on success, hands the file to ShareHelper for the
 * chosen channel. At most one screenshot task is kept, and onDestroy cancels it.
 */
package cn.briletia.martin.activity.violation.vio;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.briletia.common.util.AndroidUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity3;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.json.SingleViolationListShareConfig;
import cn.briletia.martin.model.beans.violation.vio.ViolationShareEntranceConfig;
import cn.briletia.martin.task.ScreenShotTask;
import cn.briletia.martin.util.ShareHelper;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.screenshot.ScreenshotBuilder;
import cn.briletia.martin.util.screenshot.ScreenshotFiles;
import cn.briletia.share.ShareChannel;

import java.io.Serializable;
import java.util.List;

public class ViolationShareActivity extends BaseActivity3 {
    private FragmentManager fragmentManager;

    private Vehicle vehicle;

    private List<SingleViolationListShareConfig> shareConfigs;

    private ViolationShareEntranceConfig entranceConfig;

    private ScreenShotTask screenShotTask;

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("分享");
        fragmentManager = getSupportFragmentManager();
        vehicle = (Vehicle) getIntent().getSerializableExtra("extra_violation_vehicle");
        shareConfigs = (List<SingleViolationListShareConfig>) getIntent().getSerializableExtra("extra_single_violation_share_configs");
        entranceConfig = (ViolationShareEntranceConfig) getIntent().getSerializableExtra("extra_violation_share_entrance_config");
        this.showByPosition();
    }


    /**
     * Passes the vehicle, entrance config and share configs to the share fragment as its
     * arguments.
     */
    private void showShareFragment() {
        Bundle b = new Bundle();
        b.putSerializable("arg_violation_vehicle", vehicle);
        b.putSerializable("arg_violation_entrance_config", entranceConfig);
        b.putSerializable("arg_violation_share_infos", (Serializable) shareConfigs);
        fragmentManager.a().b(R.id.stub, ViolationShareFragment.newInstance(b)).a();
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    /**
     * Position 1 gets the driver-number page; every other value, including 2, gets the share page.
     */
    private void showByPosition() {
        if (entranceConfig.getPosition() == 1) {
            showDriverNumberFragment();
        } else {
            showShareFragment();
        }
    }

    /**
     * Only the vehicle's driver number and its color, plus the entrance config, go to this
     * fragment.
     */
    private void showDriverNumberFragment() {
        Bundle b = new Bundle();
        b.putString("extra_driver_number", vehicle.getGood_driver_no());
        b.putInt("extra_driver_number_color", vehicle.getGood_driver_no_color());
        b.putSerializable("arg_violation_entrance_config", entranceConfig);
        fragmentManager.a().a(R.id.stub, DriverNumberFragment.newInstance(b), "none_violation").a();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty;
    }


    /**
     * The file name carries the current time string, so each share writes its own file. The
     * renderer's height applies only when positive. Any previous task is cancelled first, and a
     * result that arrives while the activity is finishing is ignored. An empty error means success
     * and leads to sharing; anything else is shown as a toast.
     */
    public void shareScreenshot(final ShareChannel channel, final ShareViewRenderer vieRenderer) {
        String now = TimeUtils.getTimeString(System.currentTimeMillis());
        final ScreenshotBuilder builder = new ScreenshotBuilder(vieRenderer.getShareView(),
                ScreenshotFiles.getPath("violation_share_" + now + ".jpg"));
        if (vieRenderer.getScreenshotHeight() > 0) {
            builder.setHeight(vieRenderer.getScreenshotHeight());
        }
        TaskUtil.cancel(screenShotTask);
        screenShotTask = new ScreenShotTask(this, builder);
        screenShotTask.setOnScreenShotTaskListener(new ScreenShotTask.OnScreenShotTaskListener() {
            @Override
            public void onPostExecute(ScreenshotBuilder shotBuilder, String error) {
                if (ViolationShareActivity.this.isFinishing()) return;

                if (StringUtils2.isEmpty(error)) {
                    sendShareContent(builder, channel, vieRenderer);
                } else {
                    AndroidUtils.showToast(ViolationShareActivity.this, error);
                }
            }
        });
        screenShotTask.setShowProgress(true);
        screenShotTask.execute();

    }

    /**
     * Shares only when the builder has a file path; a null path sends nothing.
     */
    private void sendShareContent(ScreenshotBuilder builder, ShareChannel channel, ShareViewRenderer vieRenderer) {
        ShareContent shareContent = new ShareContent();
        String fileName = builder.filePath;
        if (fileName != null) {
            shareContent.setImageByLocalRes(fileName);
            ShareHelper.share(this, shareContent, channel, new StatedShareCallback(this, vieRenderer));
        }
    }

    /**
     * Cancels any running screenshot task before the base class tears the screen down.
     */
    @Override
    protected void onDestroy() {
        TaskUtil.cancel(screenShotTask);
        super.onDestroy();
    }
}
