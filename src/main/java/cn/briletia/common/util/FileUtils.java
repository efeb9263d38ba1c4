/*
 * Turns loose text into dialable phone numbers, and opens the dialer, web links and settings
 * screens. openUrl hands a tel: link to callNumber, which runs parsePhoneNumbers and then either
 * dials the single result or shows a choice dialog. Every dial goes through dialNumber and
 * safeStartActivity, which logs and swallows a missing handler. In the settings helpers, a
 * negative requestCode starts the screen plainly and any other value starts it for a result.
 */
package cn.briletia.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    /**
     * Tokens that get joined to the token after them, so a number written with a space after its
     * prefix stays one number. A match needs the whole token to equal an entry.
     */
    private static List<String> specialPrefixes = Arrays.asList(
            "400",
            "800",
            "86"
    );

    /**
     * 从文本中提取尽可能多的电话号码。
     * 注意面对客服电话等特殊情况需要单独处理，
     * 已知包括几种 400\800\86 电话，需要单独设置。
     */
    private static List<String> parsePhoneNumbers(String text) {
        // Every character other than a digit or '-' becomes a space, so commas, slashes and
        // letters all split the text. Example: "Tel: 400 123-4567, 010-8888" splits into "",
        // "400", "123-4567" and "010-8888"; the leading empty token comes from the leading spaces
        // and is skipped below.
        char[] chars = text.toCharArray();
        for (int i = 0, length = chars.length; i < length; i++) {
            if(!Character.isDigit(chars[i])&&(chars[i]!='-'))
                chars[i] = ' ';
        }

        String[] phones = new String(chars).split(" +");

        List<String> result = new ArrayList<>();
        for (int i = 0, len = phones.length; i < len; i++) {
            String phone = phones[i];
            if (phone == null || phone.length() == 0)
                continue;
            phone = phone.trim();

            // Continuing the example, "400" takes the next token and becomes "400123-4567"; a
            // prefix that is the last token stays alone.
            if (specialPrefixes.contains(phone)) {
                if (i < len - 1) {
                    i++;
                    phone += phones[i];
                }
            }

            // Drops repeats while keeping the order of first appearance.
            if (!result.contains(phone))
                result.add(phone);
        }
        return result;
    }

    private static void safeStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("IntentUtil", "", e);
        }
    }

    /**
     * 在dialog中提供多个选择的号码。电话号码的格式较为宽泛。
     */
    public static void callNumber(final Context context, String telExtra) {
        if (telExtra == null || telExtra.length() == 0)
            return;

        List<String> phones = parsePhoneNumbers(telExtra);
        final String[] names = phones.toArray(new String[0]);

        if (names.length == 0)
            return;

        if (names.length == 1) {
            dialNumber(context, names[0]);
        } else {
            // Passing -1 preselects no item; tapping an item dials it through dialNumber.
            new AlertDialog.Builder(context).setTitle("请选择电话号码").setSingleChoiceItems(
                    names, -1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialNumber(context, names[which]);
                        }
                    }).show();
        }

    }

    public static void openAppSettings(Activity activity) {
        openAppSettingsForResult(activity, -1);
    }

    /**
     * A negative requestCode starts the settings screen without expecting a result; openAppSettings
     * passes -1.
     */
    public static void openAppSettingsForResult(Activity activity, int requestCode) {
        // A null activity is ignored here, while the network and notification helpers need a
        // non-null one.
        if (activity == null) return;

        Intent intent = new Intent();
        try {
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            if (requestCode < 0)
                activity.startActivity(intent);
            else
                activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // 无法打开应用详情页时，退回到系统设置页
            intent.setAction(android.provider.Settings.ACTION_SETTINGS);
            if (requestCode < 0)
                activity.startActivity(intent);
            else
                activity.startActivityForResult(intent, requestCode);
        }
    }

    private static void dialNumber(Context context, String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safeStartActivity(context, i);
    }

    /**
     * 打开网页或者拨打电话。
     */

    public static void openUrl(Context context, String url) {
        if (url == null)
            return;

        // Everything after tel: goes to callNumber, so one link may carry several numbers and lead
        // to the choice dialog.
        if (url.startsWith("tel:")) {
            callNumber(context, url.substring("tel:".length()));
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW, Uri
                .parse(url));
        i.putExtra("extra_enter_from_push", false);
        // setFlags replaces any flags with NEW_TASK so a non-Activity context can start the
        // viewer; a URL no app can open is only logged.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safeStartActivity(context, i);
    }

    public static void callPhone(Context context, String number) {
        callNumber(context, number);
    }

    public static void openExternal(Context context, String url) {
        openUrl(context, url);
    }

    /**
     * 打开系统的网络设置；requestCode 小于 0 时不等待结果。
     */
    public static void openNetworkSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void openNotificationSettings(Activity activity) {
        openNotificationSettings(activity, -1);
    }

    /**
     * 打开本应用的通知设置；requestCode 小于 0 时不等待结果。
     */
    public static void openNotificationSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
