package cn.briletia.martin.util;

import android.content.Context;
import android.util.Log;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;

public class AppUtils {
    public static final String oaidKey = PrefKeys.register("pref_oaid");
    public static final AppUtils INSTANCE = new AppUtils();
    private static String oaid = "";

    /**
     * Runs during class initialisation, so the cached value is read from preferences before any
     * request.
     */
    private AppUtils(){
        oaid = PreferenceUtils.getString2(oaidKey,"");
    }

    public void requestOaid(Context context){
        try {
            // Override a keeps the received id in memory and in preferences, so it survives
            // restarts. b ignores its exception.
            com.github.gzuliyujiang.oaid.a.i(context, new com.github.gzuliyujiang.oaid.c_2() {
                @Override
                public void a(String id) {
                    oaid = id;
                    PreferenceUtils.putString2(oaidKey,oaid);
                }

                @Override
                public void b(Exception error) {}
            });
        }catch (Exception e){
            Log.d("OAID GET ERROR",e.getMessage());
        }
    }

    /**
     * Returns "" until an id has been stored.
     */
    public String getOaid(){
       return oaid;
    }
}
