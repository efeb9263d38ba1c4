/*
 * Receives the broadcast sent when a notification built by MiPushMessageReceiver is tapped. It
 * reads the copied extras from "extra_push_data" and the title from "extra_push_title". It opens a
 * page chosen by notify_effect, then acknowledges the click and clears order or coupon flags when
 * a push_id is present.
 */
package cn.briletia.martin.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;

import cn.briletia.common.util.AppLogger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.activity.SplashActivity;
import cn.briletia.martin.activity.account.AccountRefreshHelper;
import cn.briletia.martin.task.PushAckTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PushClickReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		Bundle pushData = intent.getBundleExtra("extra_push_data");
		if (pushData == null)
			return;
		String title = intent.getStringExtra("extra_push_title");
		String pushId = pushData.getString("push_id");
		// The page opens even without a push_id, but the ack and the flag update both need one.
		startPushActivity(context, pushData, title);

		if (StringUtils.isNotEmpty(pushId)) {
			ackPushMsg(context, pushId);
			handleAccountRedirect(pushId);
		}
	}

	private void startPushActivity(Context context, Bundle pushData, String title) {
		Intent intent = buildIntent(context, title, pushData);
		if(intent!=null){
			// CLEAR_TOP removes activities above an existing instance of the target. NEW_TASK is
			// needed because a receiver's context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private Intent buildIntent(Context context, String title, Bundle pushData) {
		String wishUrl = pushData.getString("web_uri");
		String wishIntent = pushData.getString("intent_uri");
		// Bundle.getInt returns 0 for a missing key, which leads to SplashActivity. Each branch
		// requires its own value: notify_effect 3 with only an intent_uri still opens
		// SplashActivity, because the intent_uri branch needs 2.
		int notifyEffect = pushData.getInt("notify_effect");
		AppLogger.log("PushClickReceiver","wishUrl: " + wishUrl);
		AppLogger.log("PushClickReceiver", "wishIntent: " + wishIntent);
		AppLogger.log("PushClickReceiver", "notifyEffect: " + notifyEffect);
		Intent intent = new Intent();
		if(notifyEffect==3 && StringUtils.isNotEmpty(wishUrl) && URLUtil.isNetworkUrl(wishUrl)){
			try {
				String url = "bd-martin://web?title=" + URLEncoder.encode(String.valueOf(title), "UTF-8") + "&url=" + URLEncoder.encode(wishUrl, "UTF-8");
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			} catch (UnsupportedEncodingException e) {
			}
		}else if(notifyEffect==2 && StringUtils.isNotEmpty(wishIntent) && wishIntent.startsWith("bd-martin")){
			Uri uri = Uri.parse(wishIntent);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}else{
			//go to main activity
			intent.setClass(context, SplashActivity.class);
		}
		return intent;
	}

	private void ackPushMsg(Context context, String pushId) {
		new PushAckTask(context, pushId, true).execute();
	}

	private void handleAccountRedirect(String pushId) {
		// Matching is by substring, with order_change tested before the coupon words, the same as
		// the SDK click path.
		if (pushId.contains("order_change")) {
			AccountRefreshHelper.updateOrderFlag(false);
		} else if (pushId.contains("new_coupon") || pushId.contains("coupon_expiring")) {
			AccountRefreshHelper.updateCouponFlag(false);
		}
	}
}
