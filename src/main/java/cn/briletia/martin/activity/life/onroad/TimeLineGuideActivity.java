/*
 * Shows a full-screen guide with today's date and weekday, and closes on the first touch. On a
 * device whose brand is OPPO, that touch also opens OppoGuideActivity, but only once, as recorded
 * by a preference flag.
 */
package cn.briletia.martin.activity.life.onroad;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;

public class TimeLineGuideActivity extends Activity {

    TextView dateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_guide);
        dateView = findViewById(R.id.tv_date);
        long now = System.currentTimeMillis();
        // The seven characters run from Sunday's, so getWeekdayIndex must give 0 for Sunday
        // through 6 for Saturday.
        String date = TimeUtils3.formatMonthDay(now) + " 周" + "日一二三四五六".charAt(TimeUtils3.getWeekdayIndex(now));
        dateView.setText(date);
        // The result is set before any touch, so the caller sees RESULT_OK however the guide
        // closes.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            overridePendingTransition(0, R.anim.fade_semi2_out);
            // The flag limits the OPPO guide to the first qualifying touch; later runs just close
            // this screen.
            boolean shown = PreferenceUtils.getBoolean(KEY_OPPO_GUIDE_SHOWED);
            // A blank brand skips the OPPO check.
            if(StringUtils.isBlank(Build.BRAND)){
                finish();
            }else if (!shown && Build.BRAND.equalsIgnoreCase("OPPO")) {
                startActivity(new Intent(this, OppoGuideActivity.class));
                PreferenceUtils.putBoolean(KEY_OPPO_GUIDE_SHOWED, true);
                finish();
            } else {
                finish();
            }
        }
        return super.onTouchEvent(event);
    }

    public static final String KEY_OPPO_GUIDE_SHOWED = PrefKeys.prefKey("key_oppo_guide_showed");
}
