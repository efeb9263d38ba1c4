/*
 * Static helpers that build the app's dialogs and one text animation. They cover permission
 * prompts, update prompts, message dialogs, a prompt to add a vehicle, a city-switch question and
 * a date picker. Most factories return the dialog without showing it; showSettingsDialog,
 * createCitySwitchDialog and the date-picker methods show it themselves. Factories with a
 * precondition return null when there is nothing to show, so callers must null-check before
 * calling show(). The two update dialogs share the isUpdateRequired gate, and several dialogs pass
 * through applyDialogStyle before they are returned or shown.
 */
package cn.briletia.martin.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.vehicle.manager.VehicleManager;
import cn.briletia.account.activity.message.MessageAlertDialog;
import cn.briletia.account.activity.settings.TextDialog;
import cn.briletia.account.activity.settings.UpdateDialog;
import cn.briletia.martin.model.json.AppUpdateInfo;
import cn.briletia.martin.R;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils2;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.dialog.AlertDialog2.Builder;
import cn.briletia.martin.widget.dialog.AlertDialog2.DismissCallback;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.martin.widget.dialog.OptionDialog;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.mvp.vehicle.AddVehicleActivityNew;

import java.util.Calendar;
import java.util.List;

public class Dialogs {

	/**
	 * Sends an "appElementClick" analytics event tagged with the page and element names. It is
	 * used by the add-vehicle dialog for both its button and its dismissal.
	 */
	private static void trackElementClick(String page, String element) {
		SensorsTracker.create("appElementClick")
				.putString(AnalyticsEventKeys.Common.pageName, page)
				.putString(AnalyticsEventKeys.Common.elementName, element).send();
	}

	/**
	 * The positive button dismisses the dialog first and then opens the app's system settings page
	 * through FileUtils. The negative button only dismisses.
	 */
	public static Dialog createCameraPermissionDialog(final Activity activity) {
		Builder builder = new Builder(activity);
		builder.setTitle2("无法使用相机")
				.setMessage("请在设置-应用权限管理中允许使用相机")
				.setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("设置", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						FileUtils.openAppSettings(activity);
					}
				});
		return builder.create();
	}

	/**
	 * Returns null when isUpdateRequired rejects the update. A force_update value of exactly 1
	 * makes UpdateDialog forced. The positive action calls UpdateManager.rateApp rather than
	 * opening the download URL.
	 */
	public static Dialog createUpdateDialog(final Context context,
			AppUpdateInfo update) {
		if (!isUpdateRequired(context, update)) {
			return null;
		}
		final UpdateDialog updateDialog = new UpdateDialog(context,
				update.getForce_update() == 1);
		updateDialog.setTitle("微车设计师提醒您更新啦！");
		updateDialog.setMessage("最新版本：V" + update.getVersion_name());
		updateDialog.setDetail("更新说明：\n" + update.getRelease_note());
		updateDialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateManager.getInstance().rateApp(context);
				updateDialog.dismiss();
			}
		});
		updateDialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});
		applyDialogStyle(updateDialog);

		return updateDialog;
	}

	public static MessageAlertDialog showMessage(Context context,
			String title, String message, int iconId) {
		// Shorthand for createMessageDialog with a fixed button caption.
		return createMessageDialog(context, title, message, iconId, "知道了");
	}

	public static MessageAlertDialog createMessageDialog(Context context,
			String title, String message, int iconId, String button) {
		MessageAlertDialog dialog = new MessageAlertDialog(context);
		dialog.setTitleText(title);
		dialog.setContentText(message);
		dialog.setButtonText(button);
		// Only a positive resource id sets an icon. With 0 or a negative id, this method leaves
		// the icon untouched.
		if (iconId > 0) {
			dialog.setIconResource(iconId);
		}
		return dialog;
	}

	/**
	 * Cancelling, whether by the negative button or the cancel listener, unchecks the toggle. The
	 * positive button leaves the toggle as it is and passes requestCode on to
	 * FileUtils.openNotificationSettings.
	 */
	public static Dialog createPushPermissionDialog(final Activity activity,
			final int requestCode, final ToggleButton toggle) {

		return new MessageDialog.Builder(activity)
				.setTitle("去开启系统推送权限")
				.setMessage("开启后，您将收到精彩内容更新提醒")
				.setPositiveButton("去开启", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FileUtils.openNotificationSettings(activity, requestCode);
					}
				})
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						toggle.setChecked(false);
					}
				})
				.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						toggle.setChecked(false);
					}
				}).create();
	}

	public static Dialog createChargeLimitDialog(final Activity activity,
			boolean isSinopec) {
		Builder builder = new Builder(activity);
		// The flag only chooses which of the two names is shown. The daily count of five is fixed
		// text, and the positive button has no listener.
		String name = isSinopec ? "中石化" : "中石油";
		StringBuilder sb = new StringBuilder();
		sb.append("您今天已充值5笔\n");
		sb.append("因").append(name).append("官方限制，请您明天继续充值");
		builder.setTitle2("温馨提示").setMessage(sb.toString())
				.setPositiveButton("我知道了", null);
		return builder.create();
	}

	/**
	 * Uses the same null-returning gate as createUpdateDialog. The positive button opens the
	 * update's download URL and then dismisses.
	 */
	public static Dialog createUnsupportedVersionDialog(final Context context,
			final AppUpdateInfo update) {
		if (!isUpdateRequired(context, update)) {
			return null;
		}
		final TextDialog dialog = new TextDialog(context);
		dialog.setTitle("目前版本不支持此功能\n微车产品经理提醒您更新啦！");
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtils.openUrl(context, update.getDownload_url());
				dialog.dismiss();
			}
		});
		dialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		applyDialogStyle(dialog);
		return dialog;
	}

	/**
	 * The checks run in this order: null, isValid, the remote code must be greater than the
	 * installed one, then the resource flag. For example, remote "120" against installed 118 goes
	 * on to the flag check, while "118" returns false.
	 */
	private static boolean isUpdateRequired(Context context,
			AppUpdateInfo update) {
		if (update == null) {
			return false;
		}
		if (!update.isValid()) {
			return false;
		}
		// Integer.parseInt throws NumberFormatException if the version code is not a decimal
		// integer.
		int vCode = Integer.parseInt(update.getVersion_code());
		int oldVersionCode = AppInfoUtils.getVersionCode(context);
		if (vCode <= oldVersionCode) {
			return false;
		}
		// The build resource disable_update_dialog suppresses both update dialogs, whatever the
		// versions are.
		return !context.getResources().getBoolean(R.bool.disable_update_dialog);
	}

	public static Dialog createAddVehicleDialog(final Activity activity,
			String plateNum, String message, final String pageName) {
		// Returns null when plateNum exactly matches (String.equals, case-sensitive) the plate of
		// any stored vehicle. plateNum must not be null, because equals is called on it.
		boolean have = false;
		List<Vehicle> vehicles = VehicleManager.getInstance().getVehicles();
		for (Vehicle ve : vehicles) {
			if (plateNum.equals(ve.getLicense_plate_num())) {
				have = true;
				break;
			}
		}
		if (have) {
			return null;
		}

		final String plateNumber = plateNum;

		Builder builder = new Builder(activity);
		StringBuilder sb = new StringBuilder();
		// The message is HTML: the plate is shown in color, followed by a line break and then the
		// optional extra message. Html.fromHtml renders it.
		sb.append("添加您的爱车").append(
				"<font color=\"#00cb7c\">" + plateNum + "</font>").append(
				"到微车吧").append("<br/>");
		if (message != null) {
			sb.append(message);
		}
		builder.setMessage(Html.fromHtml(sb.toString())).setPositiveButton(
				"去添加", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Analytics are sent only when the caller supplied a non-blank page name.
						// The same rule applies in the dismiss callback.
						if (StringUtils.isNotBlank(pageName)) {
							trackElementClick(pageName, "引导添加车辆弹窗-去添加按钮");
						}
						Intent intent = new Intent(activity,
								AddVehicleActivityNew.class);
						intent.putExtra("extra_vehicle_platenum",
								plateNumber);
						activity.startActivity(intent);
					}

				});
		// Records the dialog's closing separately from the add-button click.
		builder.setDismissCallback(new DismissCallback() {
			@Override
			public void onDismiss() {
				if (StringUtils.isNotBlank(pageName)) {
					trackElementClick(pageName, "引导添加车辆弹窗-关闭弹窗");
				}
			}
		});
		AlertDialog2 dialog = builder.create();
		applyDialogStyle(dialog);
		return dialog;
	}

	public static void showTextAnimated(Activity activity, TextView textView,
			String result, long duration) {
		// Always hides again, fading the text out after duration milliseconds.
		showTextAnimatedTimed(activity, textView, result, true, duration);
	}

	public static void showTextAnimatedTimed(final Activity activity,
			final TextView textView, String result, final boolean hide,
			final long delay) {
		// Silently does nothing when the view is missing or the activity is gone or finishing.
		if (textView == null) {
			return;
		}

		if (activity == null || activity.isFinishing()) {
			return;
		}

		Animation animationIn = AnimationUtils.loadAnimation(activity,
				R.anim.alpha_in);
		final Animation animationOut = AnimationUtils.loadAnimation(activity,
				R.anim.alpha_out);

		// The view is made visible before the fade-in starts, otherwise the animation would run on
		// an invisible view.
		textView.setVisibility(View.VISIBLE);
		textView.startAnimation(animationIn);
		textView.setText(result);

		if (hide) {
			// After delay milliseconds, the view's own message queue starts the fade-out and sets
			// GONE, which frees the layout space.
			textView.postDelayed(new Runnable() {
				@Override
				public void run() {
					textView.startAnimation(animationOut);
					textView.setVisibility(View.GONE);
				}
			}, delay);
		}
	}

	/**
	 * Null-tolerant. Applies the shared window enter/exit animation style.
	 */
	private static void applyDialogAnimation(Dialog dialog) {
		if (dialog == null) {
			return;
		}

		dialog.getWindow().setWindowAnimations(R.style.dialog_window_animation);
	}

	public static void showSettingsDialog(Activity activity,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		// Builds and immediately shows an OptionDialog, with positiveListener as its confirm
		// action.
		OptionDialog dialog = new OptionDialog(activity);
		dialog.setConfirmListener(positiveListener);
		dialog.show();
	}

	/**
	 * Shows the dialog itself and also returns it. Returns null when the context is null, when
	 * either city is unknown, or when WeicheCity.equals says the two cities are the same.
	 */
	public static Dialog createCitySwitchDialog(Context context) {
		if (context == null) {
			return null;
		}
		final WeicheCity defCity = LocationManager2.getInstance().getSelectedCity();
		final WeicheCity locatedCity = LocationManager2.getInstance().getLocatedCity();

		if (defCity != null && locatedCity != null
				&& !locatedCity.equals(defCity)) {
			String msg = "您当前选择的城市[" + defCity.getName() + "]和当前的定位城市["
					+ locatedCity.getName() + "]不符，是否切换到定位城市？";
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提醒");
			builder.setMessage(msg);

			builder.setPositiveButton("切换",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Switching first releases CityResetHelper and then makes the located
							// city the selected one.
							CityResetHelper.getInstance().release();
							LocationManager2.getInstance().setSelectedCity(locatedCity);
						}
					});

			// The listener is empty, so the button only closes the dialog through AlertDialog's
			// standard button handling.
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			Dialog dialog = builder.create();
			applyDialogStyle(dialog);
			dialog.show();
			return dialog;
		}
		return null;
	}

	/**
	 * Receives the picked date as epoch milliseconds.
	 */
	public interface DateSelectListener {

		void onDateSet2(DatePicker view, long ts);
	}

	/**
	 * Past-only variant: allowFuture is false.
	 */
	@SuppressLint("NewApi")
	public static void showDatePicker(Context context, long ts,
			final DateSelectListener listener) {
		showDatePickerWithLimit(context, ts, listener, false);
	}

	@SuppressLint("NewApi")
	public static void showDatePickerWithLimit(Context context, long ts,
			final DateSelectListener listener, boolean allowFuture) {
		// A timestamp of 0 means "start at today".
		if (ts == 0) {
			ts = TimeUtils2.now();
		}
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ts);
		DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int day) {
				// Builds a new Calendar from the current moment and replaces only year, month and
				// day. The result therefore keeps the time of day at which the user picked. For
				// example, picking 5 March at 14:30 yields 5 March 14:30 local time. The month
				// from DatePicker is 0-based, just like Calendar.MONTH.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DATE, day);
				if (listener != null) {
					listener.onDateSet2(view, calendar.getTimeInMillis());
				}
			}
		};

		DatePickerDialog dialog = new DatePickerDialog(context, callback,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		// getDatePicker, setMaxDate and setMinDate need API level 11 (Honeycomb).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (!allowFuture) {
				// Past-only range: from the epoch (0) up to the current moment.
				dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				dialog.getDatePicker().setMinDate(0);
			} else {
				// Future range: no maximum, and a minimum of one second before now.
				dialog.getDatePicker().setMinDate(
						System.currentTimeMillis() - 1000);
			}
		}

		dialog.show();
	}

	/**
	 * The single styling hook used by the factories above. At present it only applies the window
	 * animation.
	 */
	public static void applyDialogStyle(Dialog dialog) {
		applyDialogAnimation(dialog);
	}


    /**
     * 对话框的默认样式：无标题栏，窗口背景透明（由内容布局自带背景）。在 show 之前调用。
     */
    public static void applyDefaultStyle(Dialog dialog) {
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
