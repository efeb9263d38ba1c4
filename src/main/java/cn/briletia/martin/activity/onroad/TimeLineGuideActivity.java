/*
 * Shows a one-time guide screen with today's date and weekday. The screen closes on the first
 * touch-down. On that touch, devices of one brand are sent to a second guide, only until its shown
 * preference is set. The result is set to OK at creation, so every close of this screen reports OK
 * to its caller.
 */
package cn.briletia.martin.activity.onroad;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TimeUtils;

public class TimeLineGuideActivity extends Activity {
    public static final String OPPO_GUIDE_SHOWED_KEY = PrefKeys.getKey("key_oppo_guide_showed");
    TextView timeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_guide);
        timeText = (TextView) findViewById(R.id.tv_guide_date);

        long date = System.currentTimeMillis();
        String text = TimeUtils.toDisplayDate(date) + " 周" + "日一二三四五六".charAt(TimeUtils.getDayOfWeek(date));
        timeText.setText(text);

        // Set up front, so whichever path finishes the screen, the result is already OK.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Replaces the closing transition with a fade-out.
            overridePendingTransition(0, R.anim.fade_out_anim);

            boolean shown = PreferenceUtils.getBoolean(OPPO_GUIDE_SHOWED_KEY);
            String brand = Build.BRAND;
            // With an empty brand string the screen just closes, and the brand-specific guide is
            // skipped.
            if (StringUtils2.isEmpty(brand)) {
                finish();
                return super.onTouchEvent(event);
            }

            // Show oppo guide activity.
            if (!shown && brand.equalsIgnoreCase("OPPO")) {
                startActivity(new Intent(this, OppoGuideActivity.class));
                PreferenceUtils.putBoolean(OPPO_GUIDE_SHOWED_KEY, true);
            }
            finish();
        }
        return super.onTouchEvent(event);
    }
}
