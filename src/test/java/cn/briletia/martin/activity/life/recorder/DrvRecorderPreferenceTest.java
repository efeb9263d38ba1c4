package cn.briletia.martin.activity.life.recorder;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.preference.Preference;

import androidx.viewpager.widget.ViewPager;

import cn.briletia.martin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Dashcam settings: the quality and segment-length summaries follow the stored values and the
 * user's changes, and the recorder reads the segment length in milliseconds, 5 minutes by default;
 * the tutorial opens as a four-page guide.
 */
@RunWith(RobolectricTestRunner.class)
public class DrvRecorderPreferenceTest {

    @Test
    public void settingsShowAndKeepQualityAndSegmentLength() {
        DrvRecorderPreference activity = Robolectric.buildActivity(DrvRecorderPreference.class).setup().get();
        DrvRecorderPreference.RecorderSettings settings = DrvRecorderPreference.RecorderSettings.getInstance(activity);
        assertEquals(5 * 60 * 1000, settings.getSegmentDurationMillis());

        Preference quality = activity.findPreference("vedio_quality");
        Preference duration = activity.findPreference("vedio_seg_duration");
        assertEquals("标清", quality.getSummary().toString());
        assertEquals("5分钟", duration.getSummary().toString());

        activity.onPreferenceChange(quality, "2");
        activity.onPreferenceChange(duration, "10");
        assertEquals("高清", quality.getSummary().toString());
        assertEquals("10分钟", duration.getSummary().toString());

        settings.getPreferences().edit().putString("vedio_seg_duration", "3").putString("vedio_quality", "7").apply();
        assertEquals(3 * 60 * 1000, settings.getSegmentDurationMillis());
        assertEquals(1, settings.getQualityIndex());
    }

    @Test
    public void tutorialOpensTheGuide() {
        DrvRecorderPreference activity = Robolectric.buildActivity(DrvRecorderPreference.class).setup().get();
        Preference teacher = activity.findPreference("recorder_teacher");
        teacher.getOnPreferenceClickListener().onPreferenceClick(teacher);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
