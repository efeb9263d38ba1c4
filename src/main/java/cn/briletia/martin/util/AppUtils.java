/*
 * Holds the device's OAID for the app: the singleton loads any value saved in preferences when the
 * class initialises, prepare starts one asynchronous lookup through the DeviceID library when none
 * is known, and getOaid returns whatever is currently held, which stays empty until a lookup
 * completes.
 */
package cn.briletia.martin.util;

import android.content.Context;
import android.util.Log;

import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

public class AppUtils {
    public static final String oaidKey = PrefKeys.register("pref_oaid");
    public static final AppUtils INSTANCE = new AppUtils();
    private static String oaid;
    /**
     * Set before the request so prepare starts at most one lookup per process; it is never
     * cleared, so a failed lookup is not retried until the process restarts.
     */
    private static volatile boolean requested = false;

    private AppUtils(){
        oaid = PreferenceUtils.getString(oaidKey,"");
    }

    public void requestOaid(Context context){
        try {
            // onOAIDGetComplete keeps the received id in memory and in preferences, so it survives
            // restarts. onOAIDGetError ignores its exception.
            DeviceID.getOAID(context, new IGetter() {
                @Override
                public void onOAIDGetComplete(String id) {
                    oaid = id;
                    PreferenceUtils.putString(oaidKey,oaid);
                }

                @Override
                public void onOAIDGetError(Exception error) {}
            });
        }catch (Exception e){
            Log.d("OAID GET ERROR",e.getMessage());
        }
    }

    /**
     * 还没有 OAID 时请求一次（结果异步写入），已有时什么也不做
     */
    public void prepare() {
        if (oaid.isEmpty() && !requested && AppContext.getContext() != null) {
            requested = true;
            requestOaid(AppContext.getContext());
        }
    }

    public String getOaid(){
       return oaid;
    }
}
