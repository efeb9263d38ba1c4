package cn.briletia.martin.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

public class UpdateManager {

    /**
     * Lazily created by getInstance; the class holds no other state.
     */
    private static UpdateManager instance;


    /**
     * Expects the brand already upper-cased. Matching is exact, several brands map to the same
     * store package, and an unknown brand returns an empty string rather than null.
     */
    private String getMarketPackageForBrand(String brand) {
        if ("HUAWEI".equals(brand)) {
            return "com.huawei.appmarket"; // 华为应用商店
        } else if ("OPPO".equals(brand)) {
            return "com.oppo.market"; // OPPO应用商店
        } else if ("VIVO".equals(brand)) {
            return "com.bbk.appstore"; // VIVO应用商店
        } else if ("XIAOMI".equals(brand)) {
            return "com.xiaomi.market"; // 小米应用商店
        } else if ("LENOVO".equals(brand)) {
            return "com.lenovo.leos.appstore"; // 联想应用商店
        } else if ("360".equals(brand)) {
            return "com.qihoo.appstore"; // 360应用商店
        } else if ("MEIZU".equals(brand)) {
            return "com.meizu.mstore"; // 魅族应用商店
        } else if ("HONOR".equals(brand)) {
            return "com.huawei.appmarket"; // 华为荣耀应用商店（与华为共用）
        } else if ("XIAOLAJIAO".equals(brand)) {
            return "com.zhuoyi.market";
        } else if ("ZTE".equals(brand)) {
            return "zte.com.market"; // 中兴应用商店
        } else if ("NUBIA".equals(brand)) {
            return "com.nubia.neostore"; // 努比亚应用商店
        } else if ("ONEPLUS".equals(brand)) {
            return "com.oppo.market"; // 一加应用商店（与OPPO共用）
        } else if ("MEITU".equals(brand)) {
            return "com.android.mobile.appstore"; // 美图应用商店
        } else if ("SONY".equals(brand)) {
            return "com.android.vending"; // Google应用商店
        } else if ("GOOGLE".equals(brand)) {
            return "com.android.vending"; // Google应用商店
        } else {
            return ""; // 未匹配到品牌
        }
    }

    private String getBrand() {
        return Build.BRAND;
    }

    public static UpdateManager getInstance() {
        if (null == instance) {
            instance = new UpdateManager();
        }
        return instance;
    }


    private boolean isPackageInstalled(Context context,String packageName) {
        return checkPackageExists(packageName,context);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * leaves packageInfo null and gives false; an empty name returns false without a lookup.
     */
    private boolean checkPackageExists(@NonNull String pkgName,Context context) {
        if (!"".equals(pkgName) && pkgName.length() > 0) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            return packageInfo != null;
        } else {
            return false;
        }
    }

    /**
     * pkgName is the app whose page is shown; pkg is the store app that should handle the intent,
     * or empty for none.
     */
    private void launchMarketIntent(Context context, String pkgName,String pkg) {
        try {
            // 构造URI，指向应用在应用市场中的详情页面
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // 设置应用商店的包名，可以根据实际情况选择不同的应用商店；没有匹配的商店时交给系统选
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg);
            }
            // 添加Intent的标志，以确保应用能正常启动
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 启动应用商店
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Retries once with an alternative store package when the first store is not found;
            // the retry cannot recurse again because its package differs from the one tested here.
            if(pkg.equals("com.oppo.market")){
                launchMarketIntent(context,pkgName,"com.heytap.market");
            }else {
                Log.e("MarketUtils1", "要跳转的应用市场不存在!");
            }
        } catch (Exception e) {
            Log.e("MarketUtils", "其他错误：" + e.getMessage());
        }
    }

    public void rateApp(Context context) {
        // Shows the store page for the app running this code, using its own package name.
        String mPackageName=context.getPackageName();
        openMarketForPackage(context,mPackageName);
    }

    public void launchMarketSafely(Context context, String packageName,String pkg) {
        try {
            launchMarketIntent(context, packageName,pkg);
        } catch (ActivityNotFoundException anfe) {
            Log.e("MarketUtils", "要跳转的应用市场不存在!");
        } catch (Exception e) {
            Log.e("MarketUtils", "其他错误：" + e.getMessage());
        }
    }

    /**
     * Returns false when Build.BRAND is empty or when an exception is thrown before mResult is
     * set.
     */
    public boolean openMarketForPackage(Context context, String packageName) {
        boolean mResult = false;
        try {
            // Upper-casing lets a brand reported as "Xiaomi" match the table's "XIAOMI" key.
            String brand = getBrand().toUpperCase(); // 获取手机厂商
            if (TextUtils.isEmpty(brand)) {
                Log.e("MarketUtils", "没有读取到手机厂商~~");
                return false;
            }
            String pkg = getMarketPackageForBrand(brand); // 获取根据手机品牌不同进行跳转应用市场的包名
            // For an unmatched brand, the Baidu store is tried first, then the Tencent store. If
            // neither is installed, the intent names no store and the system picks one.
            if (pkg == null || "".equals(pkg)) {
                if (this.isPackageInstalled(context,"com.baidu.appsearch")) { // 如果有百度应用市场
                    launchMarketSafely(context, packageName,"com.baidu.appsearch");
                }else if(this.isPackageInstalled(context,"com.tencent.android.qqdownloader")){ // 如果有QQ应用市场
                    launchMarketSafely(context, packageName,"com.tencent.android.qqdownloader");
                } else {
                    launchMarketSafely(context, packageName, pkg);
                }
            } else {
                // A brand-matched store is used without checking that it is installed;
                // launchMarketIntent handles a missing store.
                launchMarketSafely(context, packageName, pkg);
            }
            mResult = true;
        } catch (ActivityNotFoundException anfe) {
            Log.e("MarketUtils", "要跳转的应用市场不存在!");
        } catch (Exception e) {
            Log.e("MarketUtils", "其他错误：" + e.getMessage());
        }
        return mResult;
    }

}
