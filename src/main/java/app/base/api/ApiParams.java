package app.base.api;

import android.content.Context;
import android.os.Build;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.AppInfoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求随带的参数
 */
public final class ApiParams {

    private ApiParams() {
    }

    public static final class Common {

        private Common() {
        }

        /**
         * 终端信息（系统、机型、应用版本），作为查询参数；取不到应用版本时不带该项
         */
        public static Map<String, String> get() {
            Map<String, String> params = new HashMap<>();
            params.put("os", "android");
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("brand", Build.BRAND);
            params.put("model", Build.MODEL);
            Context context = AppContext.getContext();
            String version = context == null ? null : AppInfoUtils.getVersionName(context);
            if (version != null) {
                params.put("app_version", version);
            }
            return params;
        }
    }
}
