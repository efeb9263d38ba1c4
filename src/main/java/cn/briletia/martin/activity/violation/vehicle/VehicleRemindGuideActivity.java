/*
 * Shows a one-time overlay that points at a spot on the calling screen, given as a vertical pixel
 * position in the extra_baseline intent extra. In new-user mode it cuts a rounded hole above that
 * position and places a guide image above the hole; any touch closes it. In upgrade mode it dims
 * the screen and places an arrow and a "remind" image above the position. Tapping that image runs
 * goToRemind, which always closes the overlay.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.content.Intent;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.presenter.remind.VehicleRemindActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.HollowView;

public class VehicleRemindGuideActivity extends BaseActivity {

    /**
     * Converted to pixels once, when the class loads, using the application context.
     */
    private static final int hollowHeight = ScreenUtils.dpToPx(AppContext.getContext(),
            64.0F);
    private static final int hollowMargin = ScreenUtils.dpToPx(AppContext.getContext(),
            20.0F);
    private static final int hollowCornerRadius = ScreenUtils.dpToPx(AppContext.getContext(),
            15.0F);
    private boolean isUpgrade;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_vehicle_remind_guide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In new-user mode any touch closes the overlay with a fade-out; in upgrade mode only the
        // remind image closes it.
        if (!isUpgrade) {
            onBackPressed();
            overridePendingTransition(0, R.anim.fade_out);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void initViews() {
        // Example: an extra of 1054 px at a density of 3 gives a baseline of 1054 − 54 = 1000 px.
        // A missing extra gives a negative baseline.
        int baseline = getIntent().getIntExtra("extra_baseline", 0) - ScreenUtils.dpToPx(this, 18.0F);
        isUpgrade = getIntent().getBooleanExtra("extra_is_upgrade", false);
        if (isUpgrade) {
            showUpgradeGuide(baseline);
        } else {
            showNewUserGuide(baseline);
        }
    }

    private void showNewUserGuide(int baseline) {
        HollowView hollowView = (HollowView) findViewById(R.id.hollow_view);
        hollowView.setVisibility(View.VISIBLE);

        Path hollowPath = new Path();
        // The hole spans the screen width minus hollowMargin on each side and is hollowHeight
        // tall, with its bottom edge at the baseline.
        int right = ScreenUtils.getScreenWidth(this) - hollowMargin;
        RectF rectF = new RectF(hollowMargin, baseline - hollowHeight, right, baseline);
        hollowPath.addRoundRect(rectF, hollowCornerRadius, hollowCornerRadius, Path.Direction.CW);
        hollowView.setHollowPath(hollowPath);

        TextView tv = (TextView) findViewById(R.id.tv_new_user);
        tv.setText(Html.fromHtml(getResources().getString(R.string.vehicle_remind_guide_for_new_user)));

        View container = findViewById(R.id.guide_content);
        container.setVisibility(View.VISIBLE);
        ImageView guide = (ImageView) findViewById(R.id.image);
        int guideHeight = guide.getDrawable().getIntrinsicHeight();
        // The top padding puts the guide image 30dp above the hole. Example at a density of 3 with
        // a 200 px image: 1000 − 192 − 200 − 90 = 518 px.
        container.setPadding(0, baseline - hollowHeight - guideHeight - ScreenUtils.dpToPx(this, 30.0F), 0, 0);
    }

    private void showUpgradeGuide(int baseline) {
        View container = findViewById(R.id.container_root);
        container.setBackgroundResource(R.color.background_color_dim);

        View content = findViewById(R.id.content_for_upgrade);
        content.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.tv_upgrade);
        tv.setText(Html.fromHtml(getResources().getString(R.string.vehicle_remind_guide_for_upgrade)));
        ImageView arrow = (ImageView) findViewById(R.id.image_arrow);
        int arrowHeight = arrow.getDrawable().getIntrinsicHeight();
        ImageView remindMore = (ImageView) findViewById(R.id.img_remind_more);
        remindMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRemind();
            }
        });
        int remindHeight = remindMore.getDrawable().getIntrinsicHeight();
        // Stacks the remind image and the arrow so the arrow ends 23dp above the baseline.
        content.setPadding(0, baseline - arrowHeight - remindHeight - ScreenUtils.dpToPx(this, 23.0F), 0, 0);
    }


    /**
     * A logged-out user is redirected to the login flow, and a user with no vehicles gets a toast.
     * A vehicle reminder opens only when the intent carries a vehicle id. If the user is logged in
     * and has vehicles but no id was given, the overlay just closes.
     */
    protected void goToRemind() {
        if (!UserRepository.getInstance().isLoggedIn()) {
            startActivity(RedirectUtils.createIntent(this, "tag_violation"));
        } else if (VehicleRepository.getInstance().getVehicles().isEmpty()) {
            ToastUtils.makeText(Application.getAppContext(), "请先添加车辆").show();
        } else if (getIntent().hasExtra("extra_vehicle_id")) {
            Intent intent = new Intent(this, VehicleRemindActivity.class);
            intent.putExtra("extra_vehicle_id", getIntent().getIntExtra("extra_vehicle_id", -1));
            startActivity(intent);
        }
        onBackPressed();
        overridePendingTransition(0, R.anim.fade_out);
    }
}
