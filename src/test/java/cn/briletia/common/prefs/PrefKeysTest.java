package cn.briletia.common.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import cn.briletia.common.thread.BackgroundExecutor;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefKeysTest {
    private Context context;

    @Before
    public void setUp() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        // the start moves the registered keys on a background thread: let it end first
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.getExecutor();
        for (int i = 0; i < 500 && pool.getActiveCount() + pool.getQueue().size() > 0; i++) {
            Thread.sleep(10);
        }
        PreferenceUtils.reset();
    }

    @Test
    public void keyFromAnOldFileMovesIntoTheDefaultFileOnce() {
        SharedPreferences old = context.getSharedPreferences("preference_name_propertyarray", Context.MODE_PRIVATE);
        old.edit().putString("PREF_KEY_LOGIN_TOKEN", "{\"token\":\"t1\"}").putInt("PREF_REPORT_COUNT", 3).commit();

        String key = PrefKeys.buildKey("PREF_KEY_LOGIN_TOKEN", "preference_name_propertyarray");
        assertEquals("PREF_KEY_LOGIN_TOKEN", key);
        assertTrue(PrefKeys.getRegisteredKeys().contains(key));
        assertEquals(null, PreferenceUtils.getString(key));

        PrefKeys.processKey(key);
        assertEquals("{\"token\":\"t1\"}", PreferenceUtils.getString(key));
        assertFalse(old.contains(key));
        // a key registered without its old file is not moved
        PrefKeys.checkKey("PREF_REPORT_COUNT");
        assertEquals(0, PreferenceUtils.getInt("PREF_REPORT_COUNT"));

        // a value already in the default file wins over the old one
        old.edit().putString(key, "stale").commit();
        PrefKeys.processKey(key);
        assertEquals("{\"token\":\"t1\"}", PreferenceUtils.getString(key));
        assertEquals(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString(key, null), PreferenceUtils.getString(key));
    }
}
