package app.base.satellink.helper;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.AppInfoUtils;

/**
 * 请求里随带的终端信息（系统、机型、应用版本），以一段 JSON 文本发给服务端。
 */
public final class ApiConfig {

    private ApiConfig() {
    }

    /**
     * 终端信息的 JSON 文本；取不到应用版本时不带该项
     */
    public static String getFormJson() {
        JSONObject form = new JSONObject();
        try {
            form.put("os", "android");
            form.put("os_version", Build.VERSION.RELEASE);
            form.put("brand", Build.BRAND);
            form.put("model", Build.MODEL);
            Context context = AppContext.getContext();
            if (context != null) {
                String version = AppInfoUtils.getVersionName(context);
                if (version != null) {
                    form.put("app_version", version);
                }
            }
        } catch (JSONException ignored) {
            // put 只在键为空或数值非法时抛出，这里的键与值都不会如此
        }
        return form.toString();
    }
}
