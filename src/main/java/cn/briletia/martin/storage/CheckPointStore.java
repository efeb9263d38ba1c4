package cn.briletia.martin.storage;

import android.content.Context;

import cn.briletia.common.prefs.PreferenceUtils;

/**
 * Remembers which check points the user has looked at, one flag per check point id.
 */
public class CheckPointStore {
    public CheckPointStore(Context context) {
    }

    public void setViewed(int checkPointId, boolean viewed) {
        PreferenceUtils.putBoolean("check_point_viewed_" + checkPointId, viewed);
    }
}
