/*
 * Full-screen guide overlay that cuts a rounded hole just above a vertical position passed by the
 * caller and places a hint text and an icon above that hole. Outside upgrade mode, any touch that
 * reaches the activity itself closes it through onBackPressed with a custom exit animation.
 */
package cn.briletia.violation.activity.vehicle;

import android.graphics.Path;
import android.graphics.RectF;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.widget.HollowView;

import com.gyf.immersionbar.ImmersionBar;
import com.kwad.sdk.R;

public class VehicleRemindGuideActivity extends BaseActivity {
    public static final String EXTRA_IS_UPGRADE = "extra_is_upgrade";
    public static final String EXTRA_VEHICLE_ID = "extra_vehicle_id";
    public static final String EXTRA_BASELINE = "extra_baseline";

    /**
     * These are converted once, when the class loads, through the application context, so that
     * context must already exist before the class is first used.
     */
    private static final int HOLLOW_BOTTOM_MARGIN = ScreenUtils.dpToPx(AppContext.getContext(), 64.0F);
    private static final int HOLLOW_LEFT_MARGIN = ScreenUtils.dpToPx(AppContext.getContext(), 20.0F);
    private static final int HOLLOW_CORNER_RADIUS = ScreenUtils.dpToPx(AppContext.getContext(), 15.0F);
    private boolean isUpgrade;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vehicle_remind_guide;
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).fitsSystemWindows(false).init();
    }

    @Override
    protected void initViews() {
        // EXTRA_BASELINE is a pixel position from the caller, 0 if absent; the hole's bottom edge
        // sits 18dp above it.
        int baseline = getIntent().getIntExtra(EXTRA_BASELINE, 0) - ScreenUtils.dpToPx(this, 18.0F);
        isUpgrade = getIntent().getBooleanExtra(EXTRA_IS_UPGRADE, false);
        showHollowGuide(baseline);
    }
    private void showHollowGuide(int baseline){
        HollowView hollowView = findViewById(R.id.hollow_view);
        hollowView.setVisibility(View.VISIBLE);
        Path hollowPath = new Path();
        // The hole is the screen width less 20dp on each side and is 64dp tall, ending at
        // baseline. At 3px per dp with an extra of 1000, baseline is 946, so the rect spans y 754
        // to 946 and x 60 to width minus 60.
        RectF hollowRect = new RectF(HOLLOW_LEFT_MARGIN,
                baseline-HOLLOW_BOTTOM_MARGIN,
                ScreenUtils.getScreenWidth(this)-HOLLOW_LEFT_MARGIN, baseline);
        hollowPath.addRoundRect(hollowRect, HOLLOW_CORNER_RADIUS, HOLLOW_CORNER_RADIUS, Path.Direction.CW);
        hollowView.setHollowPath(hollowPath);
        TextView textView = findViewById(R.id.text);
        textView.setText(Html.fromHtml(getResources().getString(R.string.vehicle_add_layer_high_light)));
        View imageView = findViewById(R.id.guide_icon);
        imageView.setVisibility(View.VISIBLE);
        ImageView image = findViewById(R.id.image);
        // The top padding lifts the icon so its image ends 30dp above the hole; the image view
        // must already hold a drawable, because its intrinsic height is used.
        imageView.setPadding(0,baseline-HOLLOW_BOTTOM_MARGIN-image.getDrawable().getIntrinsicHeight()-ScreenUtils.dpToPx(this,30.0F),0,0);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In upgrade mode, touches never close the guide.
        if(!isUpgrade){
            onBackPressed();
            overridePendingTransition(0, R.anim.plate_in);
        }
        return super.onTouchEvent(event);
    }

}
