package cn.briletia.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.briletia.common.AppContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

/**
 * 当前网络状态：是否联网、WiFi 还是移动网络、运营商代码、本机 IP。
 */
public class NetUtil {

    public enum NetworkType {
        NONE("none"), WIFI("wifi"), MOBILE("mobile"), OTHER("other");

        private final String value;

        NetworkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkWifi(Context context) {
        return isWifi(context);
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static NetworkType getNetworkType() {
        Context context = AppContext.getContext();
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            default:
                return NetworkType.OTHER;
        }
    }

    public static NetworkType getNetWorkType() {
        return getNetworkType();
    }

    /**
     * SIM 运营商代码（MCC+MNC，如 46000）；无 SIM 时为空串。
     */
    public static String getOperatorCode() {
        Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    /**
     * 网络类型与运营商，用于区分设备所在网络。
     */
    public static String getNetworkIdentifier() {
        return getNetworkType().getValue() + getOperatorCode();
    }

    /**
     * 第一个非回环 IPv4 地址；没有时为空串。
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // 无网络接口信息
        }
        return "";
    }

    public static String getLocalIPAddress() {
        return getIpAddress();
    }

    public static HttpURLConnection openConnection(Context context, URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
