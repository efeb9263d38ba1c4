package app.base.api;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求随带的参数。
 */
public class ApiParams {

    /**
     * 各请求共有的参数：当前城市、系统和应用版本
     */
    public static class Common {

        public static Map<String, String> get() {
            Map<String, String> params = new HashMap<>();
            WeicheCity city = LocationManager2.getInstance().getCurrentCity();
            if (city != null) {
                params.put("city_id", String.valueOf(city.getId()));
            }
            params.put("os_type", "android");
            String version = AppInfoUtils.getVersionName(AppContext.getContext());
            if (version != null) {
                params.put("app_version", version);
            }
            return params;
        }
    }
}
