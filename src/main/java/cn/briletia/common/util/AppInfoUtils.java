/*
 * Static helpers that read identity and package facts about the device and the running app:
 * telephony identifiers, Android ID, manifest meta-data, signing hash, version info, app label,
 * and a public IP fetched over HTTP. getDeviceId layers the others: it tries the IMEI, then the
 * Android ID, then a value saved in preferences, and finally generates and saves a timestamped
 * random string. Package name, version code and version name are cached in static fields after the
 * first successful lookup. Failures are swallowed, and the method then returns an empty string,
 * null, -1 or 0 depending on which it is.
 */
package cn.briletia.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import cn.briletia.common.AppContext;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.prefs.PreferenceUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class AppInfoUtils {

    /**
     * Reads the settings store with the ANDROID_ID key and returns whatever the resolver gives,
     * with no caching here; DeviceUtils keeps its own cached copy.
     */
    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Each non-empty identifier found is also written under the same preference key, so when
     * neither IMEI nor Android ID is available on a later call, the third step returns the last
     * value that was seen.
     */
    public static String getDeviceId(Context context) {
        String unique = getImei(context);
        if (unique != null && unique.length() > 0) {
            PreferenceUtils.getInstance(context).putString("pre_key_briletia_log_imei", unique);
            return unique;
        } else {
            unique = getAndroidId(context);
            if (unique != null && unique.length() > 0) {
                PreferenceUtils.getInstance(context).putString("pre_key_briletia_log_imei", unique);
                return unique;
            } else {
                unique = PreferenceUtils.getInstance(context).getString("pre_key_briletia_log_imei");
                if (unique == null || unique.length() == 0) {
                    // Fallback ID is "~" plus a 14-digit yyyyMMddHHmmss timestamp plus two
                    // zero-padded 5-digit random numbers in 0..99998; for a timestamp T with rand
                    // 42 and rand2 7 it becomes ~T0004200007.
                    SimpleDateFormat now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

                    int rand = (int) (Math.random() * 99999);
                    int rand2 = (int) (Math.random() * 99999);
                    unique = String.format(Locale.CHINA, "~%s%05d%05d",
                            now.format(new Date()), rand, rand2);
                    // Persisting the generated value makes later calls return the same ID instead
                    // of a new random one.
                    PreferenceUtils.getInstance(context).putString("pre_key_briletia_log_imei", unique);
                }
                return unique;
            }
        }
    }

    /**
     * 对于非手机设备，getDeviceId或IMEI值的会返回null，所以，最好采用AndroidID的方式
     * 取得结果为""时，请使用Settings.System.getString(ANDROID_ID).
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    @Deprecated
    public static String getImei(Context context) {
        String s = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Telephony IDs are read only with READ_PHONE_STATE granted, checked against the app-wide
        // context rather than the argument, and only below API 29; otherwise the empty default is
        // returned.
        if (tm != null
                && ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {

            // API 26 and later expose getImei; older releases only have getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                s = tm.getImei();
            } else {
                s = tm.getDeviceId();
            }
        }
        return s;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImsi(Context context) {
        String imsi = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null
                && ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
            imsi = tm.getSubscriberId();
        }
        // A blank subscriber ID is returned as the empty string.
        if (StringUtils.isBlank(imsi)) return "";
        return imsi;
    }


    /**
     * Per-app heap limit in megabytes as reported by ActivityManager, or 0 if that service is
     * unavailable.
     */
    public static int getMemoryClass(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            return am.getMemoryClass();
        }
        return 0;
    }

    public static String getMetaData(Context context, String key) {
        return getMetaData(context, context.getPackageName(), key);
    }

    public static String getMetaData(Context context, String pkgName, String key) {
        Bundle mbd = getMetaBundle(context, pkgName);
        // Null when the package's meta-data could not be read or is absent; Bundle.getString also
        // gives null for a missing or non-string key.
        return mbd == null ? null : mbd.getString(key);
    }

    public static Bundle getMetaBundle(Context context, String pkgName) {
        Bundle mbd = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Any failure, including an unknown package name, is swallowed and leaves mbd null.
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            mbd = ai.metaData;
        } catch (Throwable t) {
        }

        return mbd;

    }

    public static String getPublicIp() {
        // When there is no network the request is skipped and the empty string is returned.
        if (!NetUtil.isNetworkConnected(AppContext.getContext())) {
            return "";
        }

        String result = "";
        HttpURLConnection connection = null;
        try {
            // Queries a remote lookup service that echoes the caller's address as JSON, sending a
            // desktop browser user-agent with the request.
            URL url = new URL("http://ip.taobao.com/service/getIpInfo2.php?ip=myip");
            connection = (HttpURLConnection) url.openConnection();

            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36" +
                    " (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36");

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;

                // The whole body is joined line by line so it can be parsed as one JSON object.
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr + "\n");
                streamReader.close();

                JSONObject jsonObject = new JSONObject(responseStrBuilder.toString());

                // Only a code field equal to "0" counts as success, and the address is then read
                // from data.ip; any other code, HTTP status or exception logs a message and leaves
                // result empty.
                if (jsonObject.getString("code").equals("0")) {
                    result = jsonObject.getJSONObject("data").getString("ip");
                    Logger.errorWithTag("提示", "您的IP地址是：" + result);
                } else {
                    Logger.errorWithTag("提示", "IP接口异常，无法获取IP地址！");
                }
            } else {
                Logger.errorWithTag("提示", "网络连接异常，无法获取IP地址！");
            }
        } catch (Exception e) {
            Logger.errorWithTag("提示", "获取IP地址时出现异常，异常信息是：" + e.toString());
        } finally {
            if (connection != null) {
                // Running in finally, the disconnect happens on every path, including parse
                // errors.
                connection.disconnect();
            }
        }
        return result;
    }


    /**
     * Null means not yet resolved or the lookup failed, so a failed lookup is retried on the next
     * call.
     */
    private static String cachedPackageName;

    public static String getPackageName(Context context) {
        try {
            if (cachedPackageName == null) {
                // A ComponentName built from the context carries that context's package name; the
                // empty class name is never used.
                ComponentName cn = new ComponentName(context, "");
                cachedPackageName = context.getPackageManager().getPackageInfo(cn.getPackageName(), 0).packageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return cachedPackageName;
    }


    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getPhoneNumber(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyMgr != null
                && ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {

            // Returns whatever the telephony service reports, behind the same permission and API
            // gate as getImei.
            return mTelephonyMgr.getLine1Number();
        }
        return "";
    }

    public static String getSignatureHash(Context context) {
        return getSignatureHash(context, context.getPackageName());
    }

    public static String getSignatureHash(Context context, String pkgName) {
        String md5 = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Only the first signature is hashed; the result stays null if the package is missing,
            // has no signatures, or any step throws.
            PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            Signature[] sigs = pi.signatures;
            if (sigs != null && sigs.length > 0) {
                md5 = CodecUtils2.md5Bytes(sigs[0].toByteArray());
            }
        } catch (Throwable t) {

        }
        return md5;
    }

    /**
     * -1 marks "not yet loaded"; any non-negative code is treated as cached and returned without a
     * new lookup.
     */
    private static int cachedVersionCode = -1;

    public static int getVersionCode(Context context) {
        try {
            if (cachedVersionCode < 0) {
                ComponentName cn = new ComponentName(context, "");
                cachedVersionCode = context.getPackageManager().getPackageInfo(cn.getPackageName(), 0).versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return cachedVersionCode;

    }

    private static String cachedVersionName;

    public static String getVersionName(Context context) {
        try {
            if (cachedVersionName == null) {
                ComponentName cn = new ComponentName(context, "");
                cachedVersionName = context.getPackageManager().getPackageInfo(cn.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return cachedVersionName;
    }

    /**
     * Returns the installed version code of the hard-coded app store package, or -1 when that
     * package is not installed.
     */
    public static int getAppStoreVersionCode(Context context) {
        int version = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.bbk.appstore", 0);
            if (pi != null) {
                version = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * 判断是否安装了对应的APP
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
            if (pkgInfo != null) {
                installed = true;
            }
        } catch (Exception e) {
            // Any lookup failure, not only NameNotFoundException, is treated as not installed.
            installed = false;
        }
        return installed;
    }

    /**
     * 获取硬件地址，始终返回默认地址 02:00:00:00:00:00
     */
    public static String getMacAddress(Context context) {
        return "02:00:00:00:00:00";
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // loadLabel resolves the manifest label through the package manager, falling back to the
        // package name when no label is set.
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }
}
