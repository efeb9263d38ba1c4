package cn.briletia.common.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 生成 Toast，由调用方 show()；文字为空时仍返回一个 Toast，避免调用方判空。
 */
public class ToastUtils {

    public static Toast makeText(Context context, CharSequence text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                text == null ? "" : text, duration);
    }

    public static Toast make(Context context, CharSequence text) {
        return makeText(context, text);
    }

    public static Toast makeToast(Context context, CharSequence text) {
        return makeText(context, text);
    }

    public static Toast makeTextWithDuration(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast makeTextForDuration(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast makeTimedToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast makeToastWithDuration(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast makeWithDuration(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static void showToast(Context context, CharSequence text) {
        makeText(context, text).show();
    }
}
