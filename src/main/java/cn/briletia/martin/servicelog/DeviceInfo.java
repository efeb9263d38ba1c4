/*
 * Collects device, app, location, login and session values into one serializable object whose
 * toJSON output is sent with uploaded log events. create is the only way to build one. It fills
 * each field from shared singletons and the context, then derives deviceUUID, which needs imei and
 * imsi to be set first. The UUID is computed once and kept in preferences, so later instances
 * reuse it. After create, only the time field changes, through setTimestamp.
 */
package cn.briletia.martin.servicelog;

import android.content.Context;
import android.os.Build;

import cn.briletia.common.net.NetUtil;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.common.util.ChannelReader;
import cn.briletia.common.util.CodecUtils2;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils2;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.net.client.session.SessionManager;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.util.PushUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化设备信息
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = -7015851377266124027L;
    /**
     * 手机唯一识别码
     */
    private String deviceToken;
    /**
     * 友盟Token
     */
    private String umengDeviceToken;

    /**
     * 用户所选城市id
     */
    private int city;

    /**
     * 用户是否登录  1:登录 0:未登录
     */
    private int logined;

    /**
     * 客户端版本号
     */
    private String version;

    /**
     * 渠道号
     */
    private String channel;

    /**
     * imei号
     */
    private String imei;

    /**
     * imsi号
     */
    private String imsi;

    /**
     * 应用名称
     */
    private String app_name;

    /**
     * 时间戳
     */
    private int time;

    /**
     * 设备唯一标识
     */
    private String deviceUUID;

    /**
     * sid
     */
    private String sid;

    /**
     * Preferences key under which the derived device UUID is kept across runs.
     */
    private static final String KEY_DEVICE_UUID = "key_device_uuid";

    /**
     * Reuses a stored non-blank UUID when there is one. Otherwise it hashes a fingerprint string
     * through CodecUtils2.md5String and stores the result, so later runs get the same value even
     * if inputs such as the network identifier change.
     */
    private void generateDeviceId(Context ctx) {
        PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(ctx);
        String tmp = preferenceUtils.getString(KEY_DEVICE_UUID);
        if(StringUtils.isNotBlank(tmp)) {
            deviceUUID = tmp;
            return;
        }
        // The fingerprint joins imei and imsi (empty strings when unavailable), the network
        // identifier, screen size and density, then only the lengths of several Build strings,
        // with no separators; for example, a DEVICE of length 5 and a DISPLAY of length 12 append
        // as "512".
        StringBuilder buffer = new StringBuilder();
        buffer.append(imei).append(imsi).append(NetUtil.getNetworkIdentifier())
                .append(ScreenUtils.getScreenPixels(ctx))//屏幕宽高
                .append(ScreenUtils.getDensity(ctx))//屏幕密度
                .append(Build.CPU_ABI.length())//cpu指令集
                .append(Build.DEVICE.length())
                .append(Build.DISPLAY.length())
                .append(Build.HOST.length())
                .append(Build.MANUFACTURER.length())
                .append(Build.PRODUCT.length());
        String uuid = CodecUtils2.md5String(buffer.toString());
        preferenceUtils.putString(KEY_DEVICE_UUID, uuid);
        deviceUUID = uuid;
    }

    /**
     * Fields are filled in order, and imei and imsi are turned into "" before generateDeviceId
     * reads them; calling it earlier would append the text "null" for each missing value to the
     * fingerprint.
     */
    public static DeviceInfo create(Context ctx) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceToken = PushUtils.getInstance().getPhone();
        deviceInfo.umengDeviceToken = PushUtils.getInstance().getUserId();
        // 城市id
        deviceInfo.city = LocationManager2.getInstance().getCurrentCity().getId();
        // 是否登录
        deviceInfo.logined = AccountManager.getInstance().isLoggedIn() ? 1 : 0;
        // 版本号
        deviceInfo.version = AppInfoUtils.getVersionName(ctx);
        deviceInfo.channel = ChannelReader.getChannel();
        String imei = AppInfoUtils.getImei(ctx);
        deviceInfo.imei = imei == null ? "" : imei;
        String imsi = AppInfoUtils.getImsi(ctx);
        deviceInfo.imsi = imsi == null ? "" : imsi;
        deviceInfo.app_name = AppInfoUtils.getAppName(ctx);
        // sid
        deviceInfo.sid = SessionManager.getSessionId();
        // Milliseconds from TimeUtils2 are divided by 1000 and cast to int, e.g. 1700000123456 ms
        // becomes 1700000123 s; LogManager overwrites this with setTimestamp before each upload.
        deviceInfo.time = (int) (TimeUtils2.currentTimeMillis() / 1000);
        deviceInfo.generateDeviceId(ctx);
        return deviceInfo;
    }

    public void setTimestamp(int stamp) {
        this.time = stamp;
    }

    private DeviceInfo() {
    }

    /**
     * 生成Json对象，发送到服务器
     */
    public JSONObject toJSON() {
        // A JSONException is swallowed, so the returned object may hold only the keys put before
        // the failure.
        JSONObject json = new JSONObject();
        try {
            json.put("device_token", deviceToken);
            json.put("umeng_device_token", umengDeviceToken);
            json.put("city", city);
            json.put("device_uuid", deviceUUID);
            json.put("logined", logined);
            json.put("version", version);
            json.put("channel", channel);
            json.put("time", time);
            json.put("imei", imei);
            json.put("imsi", imsi);
            json.put("app_name", app_name);
            json.put("sid", sid);
        } catch (JSONException e) {
        }
        return json;
    }
}
