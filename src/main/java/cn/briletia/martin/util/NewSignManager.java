package cn.briletia.martin.util;

import android.content.Context;
import android.view.View;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;

/**
 * 新功能入口上的“新”标记：入口没点过时显示，点过后记下不再显示
 */
public class NewSignManager {
    private static final NewSignManager INSTANCE = new NewSignManager();

    public static NewSignManager getInstance(Context context) {
        return INSTANCE;
    }

    public void bindSign(View sign, String key) {
        if (sign != null) {
            sign.setVisibility(PreferenceUtils.getBoolean(PrefKeys.buildKey(key)) ? View.GONE : View.VISIBLE);
        }
    }

    public void updateSign(View sign, String key, boolean visible) {
        PreferenceUtils.putBoolean(PrefKeys.buildKey(key), !visible);
        if (sign != null) {
            sign.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
