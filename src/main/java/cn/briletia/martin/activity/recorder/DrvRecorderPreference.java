/*
 * Settings screen for the recorder, built from the preference XML resource inside a custom layout
 * with a back button. The "recorder_teacher" entry opens through a click listener, and quality and
 * segment-duration changes rewrite their summaries in onPreferenceChange. RecorderSettings is
 * loaded once the preferences are attached.
 */
package cn.briletia.martin.activity.recorder;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import cn.briletia.martin.R;

public class DrvRecorderPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener, View.OnClickListener {
	Context hostActivity;

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.title_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drv_recorder_preferences);
		addPreferencesFromResource(R.xml.preference);
		hostActivity = this;

		findViewById(R.id.title_back).setOnClickListener(this);
		
		findPreference("recorder_teacher")
				.setOnPreferenceClickListener(
						new RecorderTeacherClickListener(
								this));

		findPreference("vedio_quality")
				.setOnPreferenceChangeListener(this);

		findPreference("vedio_seg_duration")
				.setOnPreferenceChangeListener(this);

		RecorderSettings.getInstance(this).load();

		if (android.os.Build.VERSION.SDK_INT < 9) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Indexed by the stored quality value, 0 to 2, from lowest to highest.
	 */
	static final String QUALITY_LABELS[] = { "低清", "标清", "高清" };

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		try {
			String key = pref.getKey();
			if ("vedio_quality".equals(key)) {
				final int q = Integer.valueOf(newValue.toString());
				if (q >= 0 && q < 3) {
					pref.setSummary(QUALITY_LABELS[q]);
				}
			} else if ("vedio_seg_duration".equals(key)) {
				final int d = Integer.valueOf(newValue.toString());
				pref.setSummary(d + "分钟");
			}
		} catch (Exception ex) {
		}
		return true;
	}
}
