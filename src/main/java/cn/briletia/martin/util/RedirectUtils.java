/*
 * Turns the app's own deep links into Android Intents, and opens web or custom-scheme URLs.
 * getIntentForUrl looks up the URI host as a CustomUrl constant with getUrlByName. It then calls
 * one builder per destination, which copies query parameters into extras, and adds
 * FLAG_ACTIVITY_REORDER_TO_FRONT unless that destination turns it off. The openUrl family fills in
 * placeholders first. Network URLs go to WebViewActivity or FileUtils.openExternal, and
 * custom-scheme links go back through getIntentForUrl. Web targets must pass a host-suffix check
 * against the semicolon-separated "white_list" preference, and a builder that gets bad input
 * returns null, meaning nothing is started.
 */
package cn.briletia.martin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.activity.login.LoginAndRefreshGlobalActivity;
import cn.briletia.account.activity.login.RegistActivity;
import cn.briletia.account.activity.membership.DriverInfoActivity;
import cn.briletia.account.activity.recharge.RechargeActivity;
import cn.briletia.account.activity.settings.FeedbackActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.mvp.presenter.message.MyMessageActivity;
import cn.briletia.account.mvp.presenter.order.MyOrderActivity;
import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.dianping.model.pay.DianPingWebProductInfo;
import cn.briletia.dianping.mvp.presenter.DianPingCreateOrderActivity;
import cn.briletia.dianping.mvp.presenter.DianPingDetailActivity;
import cn.briletia.dianping.mvp.presenter.DianPingOrderDetailActivity;
import cn.briletia.dianping.mvp.presenter.DianPingShopDetailActivity;
import cn.briletia.kizuna.mvp.presenter.SupaAIFaultScanActivity;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.life.emergency.EmergencyPhoneActivity;
import cn.briletia.martin.activity.life.onroad.DrivingDetailsActivity;
import cn.briletia.martin.activity.life.onroad.OnRoadStartPage;
import cn.briletia.martin.activity.life.onroad.ShakeActivity;
import cn.briletia.martin.activity.life.quote.QuoteActivity;
import cn.briletia.martin.activity.quote.QuoteGarageActivity;
import cn.briletia.martin.activity.life.TailLimitRemindActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.life.onroad.Segment;
import cn.briletia.martin.mvp.presenter.AdAggregationActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.newcar.mvp.presenter.CarSeriesFollowActivity;
import cn.briletia.newcar.mvp.presenter.ConditionSelectionVehicleActivity;
import cn.briletia.newcar.mvp.presenter.NewCarQueryPriceActivity;
import cn.briletia.newcar.mvp.presenter.VehicleStyleDetailActivity;
import cn.briletia.newcar.mvp.presenter.VehicleStylePicListActivity;
import cn.briletia.news.beans.OptionalType;
import cn.briletia.news.mvp.presenter.MessageOriginActivity;
import cn.briletia.news.mvp.presenter.ThemeDetailActivity;
import cn.briletia.news.oldnews.activity.ArticleDetailActivity;
import cn.briletia.oil.activity.OilEasyPayActivity;
import cn.briletia.oil.activity.OilScannerActivity;
import cn.briletia.oil.activity.OilStationMessageListActivity;
import cn.briletia.martin.activity.refuel.RechargeCardActivity;
import cn.briletia.martin.activity.refuel.RefuelOrderActivity;
import cn.briletia.share.ShareEntity;
import cn.briletia.violation.activity.pay.PaymentVehicleActivity;
import cn.briletia.violation.activity.pay.VehicleOwnerInfoActivity;
import cn.briletia.violation.activity.vio.ViolationDetailActivity;
import cn.briletia.violation.activity.vio.ViolationListActivity;
import cn.briletia.violation.model.beans.recall.ReCallVehicle;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicense;
import cn.briletia.violation.mvp.presenter.CollectDriverLicenseActivity;
import cn.briletia.violation.mvp.presenter.DriverLicenseInquiryPointActivity;
import cn.briletia.violation.mvp.presenter.recall.PreciseQueryActivity;
import cn.briletia.violation.mvp.presenter.recall.VehicleReCallQueryActivity;
import cn.briletia.violation.mvp.presenter.recall.VehicleReCallQueryResultActivity;
import cn.briletia.violation.mvp.presenter.roll.RollNumQueryActivity;
import cn.briletia.violation.mvp.presenter.ticket.VerifyTicketNumActivity;
import cn.briletia.violation.mvp.vehicle.AddVehicleActivityNew;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class RedirectUtils {
    /**
     * Preference key for the counter that getDspJumpIntent sends with each report request and then
     * increments. The field is public, static and not final, so any code that reassigns it changes
     * which stored counter is used.
     */
    public static String reportCountKey = PrefKeys.buildKey("PREF_REPORT_COUNT");

    public static Intent getTailLimitRemindIntent(Activity activity, Uri uri) {
        return new Intent(activity, TailLimitRemindActivity.class);
    }

    public static Intent getViolationPaymentIntent(Activity activity, Uri uri) {
        return new Intent(activity, PaymentVehicleActivity.class);
    }

    public static Intent getLoginIntent(Activity activity) {
        return new Intent(activity, LoginActivity.class);
    }

    /**
     * SINGLE_TOP plus CLEAR_TOP reuses an existing MainActivity instance and pops the activities
     * above it, instead of stacking a new copy. getIntentForUrl does not add REORDER_TO_FRONT for
     * this destination.
     */
    public static Intent getMainPageIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The optional "type" parameter is trimmed and parsed, so " 2 " becomes the int extra 2. A
     * non-numeric value is swallowed by the catch, and the intent is still returned without the
     * "type" extra.
     */
    public static Intent getMessageListIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, MyMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            String type = uri.getQueryParameter("type");
            if (type != null) {
                intent.putExtra("type", Integer.valueOf(type.trim()));
            }
        } catch (Exception e) {
        }

        return intent;
    }

    /**
     * Starts at LoginActivity and passes two class extras, SafePointActivity as the target and
     * OilEasyPayActivity as the intent class. No query parameters are read.
     */
    private static Intent getNearbyOilPaymentIntent(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra_target_class", SafePointActivity.class);
        intent.putExtra("extra_intent_class", OilEasyPayActivity.class);
        return intent;
    }

    private static Intent getCarSeriesFollowIntent(Activity activity) {
        return new Intent(activity, CarSeriesFollowActivity.class);
    }

    /**
     * All three extras are copied as raw strings. A missing parameter becomes a null extra, not an
     * omitted one.
     */
    private static Intent getNewCarQuoteIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, NewCarQueryPriceActivity.class);
        intent.putExtra("extra_csid", uri.getQueryParameter("csid"));
        intent.putExtra("extra_cmid", uri.getQueryParameter("cmid"));
        intent.putExtra("extra_channel", uri.getQueryParameter("channel"));
        return intent;
    }

    /**
     * Opens MainActivity in place, using the same flags as the main page, and selects the new-car
     * tab through extra_tab_index.
     */
    public static Intent getNewCarIntent(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_NEWCAR.value);

        return intent;
    }

    /**
     * Puts csid under "extra_vehicle_csid", which is a different key from the "extra_csid" used by
     * the quote and picture-list builders.
     */
    private static Intent getVehicleStyleDetailIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, VehicleStyleDetailActivity.class);

        intent.putExtra("extra_vehicle_csid", uri.getQueryParameter("csid"));
        intent.putExtra("extra_channel", uri.getQueryParameter("channel"));

        return intent;
    }

    private static Intent getVehicleStylePicListIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, VehicleStylePicListActivity.class);
        intent.putExtra("extra_car_series_name", uri.getQueryParameter("car_series_name"));
        intent.putExtra("extra_price_range", uri.getQueryParameter("price_range"));
        intent.putExtra("extra_csid", uri.getQueryParameter("csid"));
        intent.putExtra("extra_channel", uri.getQueryParameter("channel"));

        return intent;
    }

    public static Intent getNewUserIntent(Activity activity, Uri uri) {
        return new Intent(activity, RegistActivity.class);
    }

    /**
     * Shared by both the LifeMainPage and LifeArticles cases in getIntentForUrl. It selects the
     * news tab on the reused MainActivity.
     */
    public static Intent getNewsIntent(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_NEWS.value);

        return intent;
    }

    public static Intent getOilPrepayCardIntent(Activity activity, Uri uri) {
        return new Intent(activity, RechargeCardActivity.class);
    }

    private static Intent getOilStationMessageListIntent(Activity activity) {
        return new Intent(activity, OilStationMessageListActivity.class);
    }

    /**
     * oil_station_id packs two numbers into one: the last six decimal digits are the station id
     * and the digits above them are the salesman id.
     */
    public static Intent getOilStationPaymentIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, LoginAndRefreshGlobalActivity.class);
        intent.putExtra("extra_target_class", RefuelOrderActivity.class);
        String idData = uri.getQueryParameter("oil_station_id");
        try {
            // A missing or non-numeric id makes Long.valueOf throw, and the catch returns null, so
            // no payment screen opens.
            Long oilStationSalesmanId = Long.valueOf(idData);
            // Example: 123004567 % 1000000 = 4567 is the station id, and 123004567 / 1000000 = 123
            // is the salesman id. Both results are narrowed to int.
            int oilStationId = (int) (oilStationSalesmanId % 1000000);
            int salesmanId = (int) (oilStationSalesmanId / 1000000);
            intent.putExtra("extra_oil_station_id", oilStationId);
            intent.putExtra("extra_oil_station_salesman_id", salesmanId);
            // The order origin is a fixed string and does not come from the URI.
            intent.putExtra("extra_order_origin", "1529");
        } catch (Exception e) {
            return null;
        }
        return intent;
    }

    /**
     * The "day" parameter is a long timestamp passed through TimeUtils3.getDayStart. The result is
     * used both as the extra and as the key to look up the segment with "id".
     */
    public static Intent getDrivingDetailIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, DrivingDetailsActivity.class);
        try {
            String day = uri.getQueryParameter("day");
            String id = uri.getQueryParameter("id");
            long detailsDate = TimeUtils3.getDayStart(Long.valueOf(day));
            // Integer.valueOf(id) is evaluated before the date extra is put. A bad or missing "id"
            // therefore throws here, and the intent is returned with neither EXTRA_DETAILS_DATE
            // nor segment.
            Segment segment = PowerSettings.getInstance(activity).getSegment(detailsDate, Integer.valueOf(id));
            intent.putExtra("EXTRA_DETAILS_DATE", detailsDate);
            // A valid date with no stored segment still gives an intent that carries only the
            // date.
            if (segment != null) {
                intent.putExtra("segment", segment);
            }
        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * If "day" is missing or not numeric, the exception is swallowed and ShakeActivity opens
     * without extra_page_date.
     */
    public static Intent getShakeIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, ShakeActivity.class);
        try {
            String day = uri.getQueryParameter("day");
            intent.putExtra("extra_page_date", TimeUtils3.getDayStart(Long.valueOf(day)));
        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * A blank or absent "time" leaves out EXTRA_DATE. A non-blank value that is not numeric throws
     * inside the try, with the same result.
     */
    public static Intent getOnRoadTimelineIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, OnRoadStartPage.class);
        try {
            String time = uri.getQueryParameter("time");
            if (time != null && time.trim().length() > 0) {
                intent.putExtra("EXTRA_DATE", Long.valueOf(time));
            }
        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * The weekly flag is only set together with the date. If start_time fails to parse,
     * Long.valueOf throws before either extra is put, so the page opens in its plain timeline
     * form.
     */
    public static Intent getOnRoadWeeklyIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, OnRoadStartPage.class);
        try {
            String start_time = uri.getQueryParameter("start_time");
            if (start_time != null && start_time.trim().length() > 0) {
                intent.putExtra("EXTRA_DATE", Long.valueOf(start_time));
                intent.putExtra("EXTRA_WEEKLY_SUMMARY", true);
            }
        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * The first screen is LoginActivity, and MyOrderActivity is passed as extra_target_class. The
     * same pattern is used for balance, scan, driver info and roll-number queries.
     */
    public static Intent getMyOrdersIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra_target_class", MyOrderActivity.class);
        return intent;
    }

    private static Intent getReCallQueryIntent(Activity activity) {
        return new Intent(activity, VehicleReCallQueryActivity.class);
    }

    /**
     * Missing or non-numeric brand_id, type_id or sub_type_id make parseInt throw. The catch then
     * returns the PreciseQueryActivity intent without the recall-vehicle extra, not null.
     */
    private static Intent getPreciseQueryIntent(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        Intent preciseQuery = null;
        try {
            preciseQuery = new Intent(activity, PreciseQueryActivity.class);
            String brandId = uri.getQueryParameter("brand_id");
            String typeId = uri.getQueryParameter("type_id");
            String subTypeId = uri.getQueryParameter("sub_type_id");
            String vin = uri.getQueryParameter("vin");

            ReCallVehicle reCallVehicle = new ReCallVehicle();
            reCallVehicle.setBrand_id(Integer.parseInt(brandId));
            reCallVehicle.setType_id(Integer.parseInt(typeId));
            reCallVehicle.setSub_type_id(Integer.parseInt(subTypeId));
            reCallVehicle.setVin(vin);

            preciseQuery.putExtra("extra_key_query_recall_vehicle", reCallVehicle);
        } catch (Exception e) {
        }
        return preciseQuery;
    }

    /**
     * The login state decides the path. A logged-in user gets the result page built from the URI;
     * otherwise the plain recall query page is returned and the parameters are ignored.
     */
    private static Intent getRecallResultIntent(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }

        Intent intent = null;
        try {
            if (AccountManager.getInstance().isLoggedIn()) {
                intent = new Intent(activity, VehicleReCallQueryResultActivity.class);
                String brandId = uri.getQueryParameter("brand_id");
                String typeId = uri.getQueryParameter("type_id");
                String subTypeId = uri.getQueryParameter("sub_type_id");
                String vin = uri.getQueryParameter("vin");
                String vehicleId = uri.getQueryParameter("vehicle_id");

                ReCallVehicle reCallVehicle = new ReCallVehicle();
                // All four ids must parse as ints. If any is missing, the catch returns null and
                // nothing opens.
                reCallVehicle.setBrand_id(Integer.parseInt(brandId));
                reCallVehicle.setType_id(Integer.parseInt(typeId));
                reCallVehicle.setSub_type_id(Integer.parseInt(subTypeId));
                reCallVehicle.setVin(vin);
                reCallVehicle.setVehicle_id(Integer.parseInt(vehicleId));
                intent.putExtra("extra_key_query_recall_vehicle", reCallVehicle);
                // Precise mode is on only when a VIN is present and exactly 17 characters long. A
                // 16-character VIN still builds the result intent, with the flag false.
                intent.putExtra("extra_key_is_precise", StringUtils.isNotEmpty(vin) && vin.length() == 17);
            } else {
                intent = getReCallQueryIntent(activity);
            }
        } catch (Exception e) {
            return null;
        }
        return intent;
    }

    public static Intent getOilTabIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_OIL.value);

        return intent;
    }

    /**
     * LoginActivity is the entry screen, with RollNumQueryActivity passed as the target class.
     */
    private static Intent getRollNumQueryIntent(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra_target_class", RollNumQueryActivity.class);

        return intent;
    }

    public static Intent getMeTabIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_ME.value);

        return intent;
    }

    public static Intent getScanQrIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra_target_class", OilScannerActivity.class);

        return intent;
    }

    /**
     * The title is required and is URL-decoded once more after getQueryParameter. An empty title
     * returns null. page_id is optional and may be put as null.
     */
    public static Intent getGroupPagesIntent(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            String pageId = uri.getQueryParameter("page_id");
            String title = uri.getQueryParameter("title");
            if (StringUtils.isNotEmpty(title)) {
                title = URLDecoder.decode(title, "UTF-8");
            } else {
                return null;
            }

            Intent groupPagesIntent = new Intent(activity, AdAggregationActivity.class);
            groupPagesIntent.putExtra("extra_id", pageId);
            groupPagesIntent.putExtra("extra_title", title);
            return groupPagesIntent;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Unlike the other login-wrapped builders, this one starts SafePointActivity and passes
     * LoginActivity as extra_intent_class, with VerifyTicketNumActivity as the target.
     */
    private static Intent getTicketPaymentIntent(Activity activity) {
        Intent intent = new Intent(activity, SafePointActivity.class);
        intent.putExtra("extra_target_class", VerifyTicketNumActivity.class);
        intent.putExtra("extra_intent_class", LoginActivity.class);

        return intent;
    }

    /**
     * car_series_type falls back to -1 when parseIntOrDefault cannot use it. The plate number is
     * copied as is, including null.
     */
    public static Intent getAddVehicleIntent(Activity activity, Uri uri) {
        Intent addVehicleIntent = new Intent(activity, AddVehicleActivityNew.class);
        String plateNum = uri.getQueryParameter("license_plate_num");
        int type = MartinStringUtils.parseIntOrDefault(uri.getQueryParameter("car_series_type"), -1);
        addVehicleIntent.putExtra("extra_vehicle_platenum", plateNum);
        addVehicleIntent.putExtra("extra_car_series_type", type);
        return addVehicleIntent;
    }

    /**
     * Without vehicle_id, the add-vehicle screen opens in add mode. With a non-numeric vehicle_id,
     * Integer.valueOf throws and the method returns null instead of opening the editor.
     */
    public static Intent getUpdateVehicleIntent(Activity activity, Uri uri) {
        Intent updateVehicleIntent = new Intent(activity, AddVehicleActivityNew.class);
        try {
            String vehicleId = uri.getQueryParameter("vehicle_id");
            if (!StringUtils.isEmpty(vehicleId)) {
                updateVehicleIntent.putExtra("isEdit", true);
                updateVehicleIntent.putExtra("vehicle_id", Integer.valueOf(vehicleId));
            }
        } catch (Exception e) {
            return null;
        }
        return updateVehicleIntent;
    }

    /**
     * No separate dialog activity is started. The plate and summary ride on a MainActivity intent
     * that selects the home tab, for that screen to read.
     */
    public static Intent getAddVehicleDialogIntent(Activity activity, Uri uri) {
        String plateNum = uri.getQueryParameter("license_plate_num");
        String summary = uri.getQueryParameter("summary");
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_HOME.value);
        intent.putExtra("extra_vehicle_plate_num", plateNum);
        intent.putExtra("extra_add_vehicle_dialog_content", summary);
        return intent;
    }

    /**
     * A logged-out user is sent to login with the violation tab as the return target, and
     * vehicle_id is not read at all.
     */
    public static Intent getVehicleOwnerInfoIntent(Activity activity, Uri uri) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return getLoginWithTabIntent(activity, BaseTabController.TabType.TAB_VIOLATION.value);
        }

        Intent vehicleIntent = new Intent(activity, VehicleOwnerInfoActivity.class);
        VehicleOwnerInfoActivity.IntentArgs intentArgs = new VehicleOwnerInfoActivity.IntentArgs();
        String vehicleIdStr = uri.getQueryParameter("vehicle_id");
        try {
            // A missing or non-numeric vehicle_id returns null, because the owner-info screen
            // needs both the id and the required-info flag.
            int vehicleId = Integer.parseInt(vehicleIdStr);
            intentArgs.setVehicleId(vehicleId);
            intentArgs.setIsRequiredVehicleInfo(true);
            vehicleIntent.putExtra("extra_vehicle_owner_info", intentArgs);
        } catch (Exception e) {
            return null;
        }

        return vehicleIntent;
    }

    private static Intent getAiScanIntent(Activity activity, Uri uri) {
        return new Intent(activity, SupaAIFaultScanActivity.class);
    }

    /**
     * The whole "conditions" string is passed through unparsed, as "vehicle_param_str_base".
     */
    private static Intent getNewCarConditionsIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, ConditionSelectionVehicleActivity.class);
        intent.putExtra("vehicle_param_str_base", uri.getQueryParameter("conditions"));
        return intent;
    }

    /**
     * A bad article_id is only logged at debug level. The intent still opens
     * ArticleDetailActivity, with no article id and no channel extra.
     */
    public static Intent getArticleDetailIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        try {
            String article_id = uri.getQueryParameter("article_id");
            String channel = uri.getQueryParameter("channel");
            intent.putExtra("extra_article_id", Long.valueOf(article_id));
            intent.putExtra("extra_channel", channel);
        } catch (Exception e) {
            Logger.debug(e.getMessage());
        }
        return intent;
    }

    /**
     * Login is checked before the id is read. For a logged-in user, a non-numeric violation_id
     * returns null.
     */
    public static Intent getViolationDetailIntent(Activity activity, Uri uri) {
        Intent violationDetailIntent = null;
        if (!AccountManager.getInstance().isLoggedIn()) {
            return getLoginWithTabIntent(activity, BaseTabController.TabType.TAB_VIOLATION.value);
        }
        violationDetailIntent = new Intent(activity, ViolationDetailActivity.class);
        String violationId = uri.getQueryParameter("violation_id");
        try {
            violationDetailIntent.putExtra("extra_violation_id", Integer.parseInt(violationId));
        } catch (NumberFormatException e) {
            return null;
        }
        return violationDetailIntent;
    }

    public static Intent getBalanceIntent(Activity activity, Uri uri) {
        Intent balanceIntent = new Intent(activity, LoginActivity.class);
        balanceIntent.putExtra("extra_target_class", RechargeActivity.class);

        return balanceIntent;
    }

    /**
     * vehicle_id is required. A missing value makes parseInt throw NumberFormatException, and the
     * method returns null.
     */
    public static Intent getViolationListIntent(Activity activity, Uri uri) {
        String vehicleIdStr = uri.getQueryParameter("vehicle_id");
        Intent vehicleListIntent = new Intent(activity, ViolationListActivity.class);
        try {
            vehicleListIntent.putExtra("extra_vehicle_id", Integer.parseInt(vehicleIdStr));
        } catch (NumberFormatException e) {
            return null;
        }

        return vehicleListIntent;
    }

    /**
     * The tab intent is built first, but an allow-list failure still discards it and returns null.
     * A missing page_url passes the check and is put as a null extra.
     */
    private static Intent getBlackLordCardIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_BLACK_LORD_CARD.value);
        String url = uri.getQueryParameter("page_url");
        if (!StringUtils.isEmpty(url) && !isUrlInWhiteList(url)) {
            return null;
        }
        // getBooleanQueryParameter reads "false" and "0" as false and any other present value as
        // true. An absent "reload" gives the false default.
        Boolean needRefresh = uri.getBooleanQueryParameter("reload", false);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_need_refresh", needRefresh);
        return intent;
    }

    public static Intent getVehiclesIntent(Activity activity, Uri uri) {
        Intent vehicleIntent = new Intent(activity, MainActivity.class);
        vehicleIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        vehicleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        vehicleIntent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_VIOLATION.value);

        return vehicleIntent;
    }

    public static Intent getCarQuoteGarageIntent(Activity activity, Uri uri) {
        return new Intent(activity, QuoteGarageActivity.class);
    }

    /**
     * A missing "url" returns null before any check. The host of the value as read must already be
     * in the allow-list, and a value that cannot be parsed to a host yields null here.
     */
    public static Intent getWebIntent(Activity activity, Uri uri) {
        Intent webIntent = new Intent(activity, WebViewActivity.class);
        String urlStr = uri.getQueryParameter("url");
        if (StringUtils.isEmpty(urlStr)) {
            return null;
        }
        Uri url = Uri.parse(urlStr);
        String host = url.getHost();

        // The allow-list is one preference string split on ';'. An unset preference splits to a
        // single empty entry, which matches no host, so every web link is refused.
        String white_list = PreferenceUtils.getString("white_list", "");
        String[] white_list_hosts = white_list.split(";");
        if (!isHostInList(host, white_list_hosts)) {
            return null;
        }
        try {
            String share = uri.getQueryParameter("share");// 是否可以分享
            String title = uri.getQueryParameter("title");
            String description = uri.getQueryParameter("description");
            String crawl = uri.getQueryParameter("need_crawl");
            String needLogin = uri.getQueryParameter("need_login");

            // need_login=1 swaps in a LoginActivity intent with WebViewActivity as the target. The
            // extras below are then put on that login intent.
            if (needLogin != null && Integer.parseInt(needLogin) == 1) {
                webIntent = new Intent(activity, LoginActivity.class);
                webIntent.putExtra("extra_target_class", WebViewActivity.class);
            }

            // The value is URL-decoded once more. Its host is checked again after decoding, so
            // both the read form and the decoded form must be on the allow-list.
            String rawUrl = URLDecoder.decode(urlStr, "UTF-8");
            if (!StringUtils.isEmpty(rawUrl)) {
                if (!isHostInList(Uri.parse(rawUrl).getHost(), white_list_hosts)) {
                    return null;
                }
                webIntent.putExtra("extra_url", rawUrl);
                webIntent.putExtra("extra_title", title);

                // Integer.parseInt(share) throws when "share" is absent. The catch then returns
                // the intent with the URL and title already set but without share extras.
                if (Integer.parseInt(share) == 1) {
                    ShareEntity sc = new ShareContent();
                    sc.setSummary(description).setTitle(title).setUrl(rawUrl).setType(ShareEntity.Type.WEBVIEW);
                    // HTML analysis is enabled only when need_crawl is exactly 1. An absent
                    // need_crawl gives false, with no exception.
                    webIntent.putExtra("extra_analyzing_html_enabled", crawl != null && Integer.parseInt(crawl) == 1);
                    webIntent.putExtra("extra_share_content", sc);
                    webIntent.putExtra("extra_share_enabled", true);
                }
            }
        } catch (Exception e) {
        }
        return webIntent;
    }

    public static Intent getCarQuoteIntent(Activity activity, Uri uri) {
        return new Intent(activity, QuoteActivity.class);
    }

    /**
     * Matching ignores case and any leading dot on an entry. Example: host "m.ABC.org" against
     * entry " .abc.org" becomes "m.abc.org" ending in ".abc.org", which matches; "xabc.org" does
     * not end in ".abc.org" and does not match.
     */
    private static boolean isHostInList(String host, String[] hosts) {
        if (host == null) {
            return false;
        }
        String lowerHost = host.toLowerCase(Locale.US);
        for (String entry : hosts) {
            String domain = entry.trim().toLowerCase(Locale.US);
            if (domain.startsWith(".")) {
                domain = domain.substring(1);
            }
            // an empty entry would match every host
            if (!domain.isEmpty() && (lowerHost.equals(domain) || lowerHost.endsWith("." + domain))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the allow-list fresh from preferences on every call. A null URL, or one without a
     * host, gives false.
     */
    private static boolean isUrlInWhiteList(String url) {
        String whiteList = PreferenceUtils.getString("white_list", "");
        return url != null && isHostInList(Uri.parse(url).getHost(), whiteList.split(";"));
    }

    /**
     * <usage>Check if the url is from Martin, starting with bd-martin://</usage>
     **/
    private static boolean isMartinScheme(String url) {
        return url != null && url.startsWith("bd-martin://");
    }

    /**
     * The "product" parameter must be non-empty JSON for DianPingWebProductInfo. If it is empty,
     * or JsonUtils2 throws while parsing, the method returns null.
     */
    private static Intent getDianPingPayIntent(Activity activity, Uri uri) {
        if (uri != null) {
            Intent dianPingPayIntent = null;
            try {
                dianPingPayIntent = new Intent(activity, LoginActivity.class);
                dianPingPayIntent.putExtra("extra_target_class", DianPingCreateOrderActivity.class);
                String productInfo = uri.getQueryParameter("product");
                if (!StringUtils.isNotEmpty(productInfo)) {
                    throw new Exception("商品信息有误");
                }
                DianPingWebProductInfo info = JsonUtils2.fromJson(productInfo, DianPingWebProductInfo.class);
                dianPingPayIntent.putExtra("extra_product_info", info);
            } catch (Exception e) {
                return null;
            }
            return dianPingPayIntent;
        }
        return null;
    }

    /**
     * Performs the launch directly and returns nothing, so getIntentForUrl ends up with no intent
     * for this case.
     */
    private static void launchMiniProgram(Activity activity, Uri uri) {
        if (uri == null) {
            return;
        }

        String miniProgramUserName = uri.getQueryParameter("userName");
        String miniProgramPath = uri.getQueryParameter("path");
        int mType = 0;
        try {
            // A missing or non-numeric miniProgramType leaves mType at 0. userName and path are
            // passed through even if null.
            mType = Integer.parseInt(uri.getQueryParameter("miniProgramType"));
        } catch (NumberFormatException e) {
        }
        ShareUtils.launchMiniProgram(activity, miniProgramUserName, miniProgramPath, mType);
    }

    /**
     * The "open" value is put as extra_target_url on a LoginActivity intent with no target class.
     * A missing value gives a null extra, not a null intent.
     */
    private static Intent getDianPingGroupIntent(Activity activity, Uri uri) {
        if (uri != null) {
            Intent dianPingGroupIntent = null;
            try {
                String url = uri.getQueryParameter("open");
                dianPingGroupIntent = new Intent(activity, LoginActivity.class);
                dianPingGroupIntent.putExtra("extra_target_url", url);
            } catch (Exception e) {
            }
            return dianPingGroupIntent;
        }
        return null;
    }

    /**
     * tabType is a string tab value, put under the same extra_tab_index key that MainActivity
     * intents use. The remaining extras ask the login screen to show a fixed reminder.
     */
    public static Intent getLoginWithTabIntent(Activity activity, String tabType) {
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        loginIntent.putExtra("extra_target_class", MainActivity.class);
        loginIntent.putExtra("extra_tab_index", tabType);
        loginIntent.putExtra("extra_show_account_change_remind", true);
        loginIntent.putExtra("extra_account_change_remind_str", "账户信息发生变化，请重新查看车辆信息");
        return loginIntent;
    }

    /**
     * Each id is parsed only when it is all digits. A digit string too large for int makes
     * parseInt throw, and the catch returns the intent without that extra or any extra after it.
     */
    private static Intent getDianPingInfoIntent(Activity activity, Uri uri) {
        if (uri != null) {
            Intent dianPingIntent = null;
            try {
                dianPingIntent = new Intent(activity, DianPingDetailActivity.class);
                String dianPingId = uri.getQueryParameter("dianping_id");
                if (StringUtils.isNotEmpty(dianPingId) && TextUtils.isDigitsOnly(dianPingId)) {
                    dianPingIntent.putExtra("extra_dianping_id", Integer.parseInt(dianPingId));
                }
                String needScroll = uri.getQueryParameter("scroll");
                if (StringUtils.isNotEmpty(needScroll) && TextUtils.isDigitsOnly(needScroll)) {
                    dianPingIntent.putExtra("extra_need_scroll", Integer.parseInt(needScroll));
                }
            } catch (Exception e) {

            }
            return dianPingIntent;
        }
        return null;
    }

    /**
     * Placeholders are plain text substitutions. Example: "…?w=_screen_width&p=_platform" on a
     * screen 1080 wide becomes "…?w=1080&p=android".
     */
    private static final String replacePlaceholders(Context context, String url) {
        if (url == null) {
            return url;
        }

        return url.replace("_screen_width", "" + ScreenUtils.getScreenWidth(context))
                .replace("_platform", "android");
    }

    private static Intent getDianPingOrderDetailIntent(Activity activity, Uri uri) {
        if (uri != null) {
            Intent detailIntent = null;
            try {
                detailIntent = new Intent(activity, DianPingOrderDetailActivity.class);
                String orderId = uri.getQueryParameter("order_sn");
                detailIntent.putExtra("extra_order_id", orderId);
            } catch (Exception e) {
            }
            return detailIntent;
        }
        return null;
    }

    /**
     * Defaults to open type 1, the in-app WebView, with no title.
     */
    public static void openUrl(Context context, String url) {
        openUrl(context, url, 1);
    }

    /**
     * A product_page that is missing or off the allow-list returns null. NEW_TASK is added even
     * when the caller is an Activity.
     */
    private static Intent getDianPingProductInfoIntent(Activity activity, Uri uri) {
        if (uri != null) {
            Intent dianPingIntent = null;
            try {
                dianPingIntent = new Intent(activity, WebViewActivity.class);
                String productUrl = uri.getQueryParameter("product_page");
                if (!isUrlInWhiteList(productUrl)) {
                    return null;
                }
                dianPingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dianPingIntent.putExtra("extra_url", productUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dianPingIntent;
        }
        return null;
    }

    public static void openUrl(Context context, String url, int openType) {
        openUrl(context, url, null, openType);
    }

    /**
     * shop_id gets the same digits-only guard as the detail builder. An invalid id still opens the
     * shop page, without extra_shop_id.
     */
    private static Intent getDianPingShopIntent(Activity activity, Uri uri) {
        if (uri != null) {
            Intent shopInfoIntent = null;
            try {
                shopInfoIntent = new Intent(activity, DianPingShopDetailActivity.class);
                String shopId = uri.getQueryParameter("shop_id");
                if (StringUtils.isNotEmpty(shopId) && TextUtils.isDigitsOnly(shopId)) {
                    shopInfoIntent.putExtra("extra_shop_id", Integer.parseInt(shopId));
                }
            } catch (Exception e) {
            }
            return shopInfoIntent;
        }
        return null;
    }

    public static void openUrl(Context context, String url, String title) {
        openUrl(context, url, title, 1);
    }

    private static Intent getDianPingTabIntent(Activity activity) {
        Intent shopInfoIntent = new Intent(activity, MainActivity.class);
        shopInfoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shopInfoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shopInfoIntent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_DIAN_PING.value);

        return shopInfoIntent;
    }

    public static Intent getDriverInfoIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra_target_class", DriverInfoActivity.class);
        return intent;
    }

    /**
     * Delegates with sharing off and no share content.
     */
    public static void openUrl(Context context, String url, String title, int openType) {
        openUrlWithShare(context, url, title, openType, null, false);
    }

    /**
     * A null url or context does nothing. The placeholder-replaced URL decides the network branch,
     * but the custom-scheme check uses the original url.
     */
    public static void openUrlWithShare(Context context, String url, String title, int openType, ShareContent shareContent, boolean needShare) {
        if (url == null || context == null) {
            return;
        }
        String replacedUrl = replacePlaceholders(context, url);

        if (URLUtil.isNetworkUrl(replacedUrl)) {
            // open types 1 and 3 load the page in the in-app WebView, 3 with the original user agent
            if (openType == 1 || openType == 3) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("extra_url", replacedUrl);
                if (shareContent != null) {
                    intent.putExtra("extra_share_content", shareContent);
                }
                intent.putExtra("extra_share_enabled", needShare);
                if (title != null) {
                    intent.putExtra("extra_title", title);
                }
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, which the platform enforces at startActivity.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (openType == 3) {
                    intent.putExtra("extra_need_origin_ua", true);
                }
                context.startActivity(intent);
            } else {
                // Any open type other than 1 or 3 hands the network URL to FileUtils.openExternal
                // instead of the WebView.
                FileUtils.openExternal(context, replacedUrl);
            }
        } else {
            // Custom-scheme links are routed in-app only when the context is an Activity, because
            // getIntentForUrl needs one. From other contexts they fall through to openExternal.
            if (isMartinScheme(url) && (context instanceof Activity)) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = getIntentForUrl((Activity) context, uri);
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    Logger.debugWithTag("RedirectUtil", e.getMessage());
                }
            } else {
                FileUtils.openExternal(context, replacedUrl);
            }
        }
    }

    /**
     * The page depends on the remote config. A null or empty driver-license list targets the
     * collection page, and any entries target the points inquiry page, both behind LoginActivity.
     */
    private static Intent getDriveLicenseIntent(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        final List<DriverLicense> driverLicenses = RemoteConfig.getInstance().getConfig().getDrive_license();
        intent.putExtra("extra_target_class",
                (driverLicenses == null || driverLicenses.size() == 0) ? CollectDriverLicenseActivity.class : DriverLicenseInquiryPointActivity.class);
        return intent;
    }

    /**
     * Same routing as openUrlWithShare. The only difference is need_ajax, which is put only when
     * it is true.
     */
    public static void openUrlWithShareAndAjax(Context context, String url, String title, int openType, ShareContent shareContent, boolean needShare, boolean needAjax) {
        if (url == null || context == null) {
            return;
        }
        String replacedUrl = replacePlaceholders(context, url);

        if (URLUtil.isNetworkUrl(replacedUrl)) {
            // open types 1 and 3 load the page in the in-app WebView, 3 with the original user agent
            if (openType == 1 || openType == 3) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("extra_url", replacedUrl);
                if (needAjax) {
                    intent.putExtra("need_ajax", needAjax);
                }
                if (shareContent != null) {
                    intent.putExtra("extra_share_content", shareContent);
                }
                intent.putExtra("extra_share_enabled", needShare);
                if (title != null) {
                    intent.putExtra("extra_title", title);
                }
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (openType == 3) {
                    intent.putExtra("extra_need_origin_ua", true);
                }
                context.startActivity(intent);
            } else {
                FileUtils.openExternal(context, replacedUrl);
            }
        } else {
            if (isMartinScheme(url) && (context instanceof Activity)) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = getIntentForUrl((Activity) context, uri);
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    Logger.debugWithTag("RedirectUtil", e.getMessage());
                }
            } else {
                FileUtils.openExternal(context, replacedUrl);
            }
        }
    }

    /**
     * Always returns the WebView intent, even if everything after its creation fails. The report
     * request and the counter update run as a side effect of building it.
     */
    public static Intent getDspJumpIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        try {
            String url = uri.getQueryParameter("url");
            String adId = uri.getQueryParameter("ad_id");
            // If any step in this try throws, including this decode, the remaining steps are
            // skipped. No report is sent and the counter is not incremented.
            String rawUrl = URLDecoder.decode(url, "UTF-8");
            if (!StringUtils.isEmpty(rawUrl)) {
                intent.putExtra("extra_url", rawUrl);
            }
            int count = PreferenceUtils.getInt(reportCountKey, 0);
            // A missing ad_id is sent as the literal text "null". The current count goes with the
            // request, so the first report carries 0.
            ApiRequest request = ApiRequests.getDspDeepAd((adId == null) ? "null" : adId, count);
            ApiJob<?> job = new ApiJob<>(request);
            job.execute();
            // The incremented value is stored after execute() is called. Example: a stored 0 is
            // sent as 0 and saved as 1.
            PreferenceUtils.putInt(reportCountKey, ++count);
        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * Delegates with sharing off and no share content.
     */
    public static void openUrlWithAjax(Context context, String url, String title, int openType, boolean needAjax) {
        openUrlWithShareAndAjax(context, url, title, openType, null, false, needAjax);
    }

    public static Intent getFeedbackIntent(Activity activity, Uri uri) {
        return new Intent(activity, FeedbackActivity.class);
    }

    /**
     * Acts directly and produces no intent. An enabled permission gives a confirmation toast; a
     * disabled one opens the notification settings through FileUtils.
     */
    private static void checkNotificationPermission(Activity activity) {
        if (NotificationPermissionUtils.isNotificationEnabled()) {
            ToastUtils.makeToast(activity, "通知权限已经开启啦！").show();
        } else {
            FileUtils.openNotificationSettings(activity);
        }
    }

    /**
     * theme_id gets the same digits-only guard. A missing or overlong id still opens
     * ThemeDetailActivity, without the extra.
     */
    public static Intent getThemeDetailIntent(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        Intent themeDetailIntent = null;
        try {
            themeDetailIntent = new Intent(activity, ThemeDetailActivity.class);
            String themeId = uri.getQueryParameter("theme_id");
            if (StringUtils.isNotEmpty(themeId) && TextUtils.isDigitsOnly(themeId)) {
                themeDetailIntent.putExtra("extra_theme_id", Integer.parseInt(themeId));
            }
        } catch (Exception e) {
        }
        return themeDetailIntent;
    }

    /**
     * A logged-in user opens the URL directly in the WebView. A logged-out user gets
     * LoginActivity, with the URL and title in a bundle and WebViewActivity as the target class.
     */
    private static void openCoupons(Activity activity, String urlCoupons, String title) {
        if (AccountManager.getInstance().isLoggedIn()) {
            openUrl(activity, urlCoupons, title, 1);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("extra_url", urlCoupons);
            bundle.putString("extra_title", title);
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("extra_target_class", WebViewActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Shared by the ArticleNews and ArticleNewsRawContent cases. article_id is parsed as a long
     * only when it is all digits.
     */
    public static Intent getMessageOriginIntent(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        Intent messageOriginIntent = null;
        try {
            messageOriginIntent = new Intent(activity, MessageOriginActivity.class);
            String newsId = uri.getQueryParameter("article_id");
            String returnPathType = uri.getQueryParameter("return_path_type");
            String stopToFeedFlag = uri.getQueryParameter("stop_to_feed");
            if (StringUtils.isNotEmpty(newsId) && TextUtils.isDigitsOnly(newsId)) {
                messageOriginIntent.putExtra("extra_article_news_id", Long.parseLong(newsId));
            }
            if (StringUtils.isNotEmpty(returnPathType)) {
                messageOriginIntent.putExtra("extra_path_type", returnPathType);
            }
            // Back-by-path is on unless stop_to_feed is present and non-empty. Any non-empty
            // value, even "0", turns it off.
            messageOriginIntent.putExtra("extra_back_by_path", StringUtils.isEmpty(stopToFeedFlag));
        } catch (Exception e) {
        }
        return messageOriginIntent;
    }

    /**
     * 打开资讯详情（地址带 article_id）
     */
    public static void openNewsDetail(Activity activity, String url) {
        // Unlike getIntentForUrl, this path never adds REORDER_TO_FRONT.
        Intent intent = getMessageOriginIntent(activity, Uri.parse(url));
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Always selects the home tab. Only the exact values "subscriptions" and "recommendations" add
     * an inner tab identifier; any other "tab" value is ignored.
     */
    public static Intent getInformationTabIntent(Activity activity, Uri uri) {
        Intent extraIntent = new Intent(activity, MainActivity.class);
        extraIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        extraIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        extraIntent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_HOME.value);
        try {
            String expect = uri.getQueryParameter("tab");
            if ("subscriptions".equals(expect)) {
                extraIntent.putExtra("extra_information_tab_identifier",
                        OptionalType.SUBSCRIBE.getValue());
            } else if ("recommendations".equals(expect)) {
                extraIntent.putExtra("extra_information_tab_identifier",
                        OptionalType.RECOMMENDED.getValue());
            }
        } catch (Exception e) {
        }
        return extraIntent;
    }

    /**
     * Entry point for custom-scheme URIs. The host, not the path, names the destination, and query
     * parameters are read by the chosen builder.
     */
    public static Intent getIntentForUrl(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        CustomUrl customUrl = CustomUrl.getUrlByName(uri.getHost());
        // Reordering is the default. The Mainpage, Web and ArticleNews cases turn it off, so those
        // screens start as new instances on top.
        boolean needReorderToFront = true;
        // A host that is null or matches no constant shows an upgrade toast on the application
        // context and returns null.
        if (customUrl == null) {
            ToastUtils.makeToast(AppContext.getContext(), "您当前版本不支持，请升级至最新版本").show();
            return null;
        }
        Intent intent = null;
        switch (customUrl) {
            case Mainpage:
                intent = getMainPageIntent(activity, uri);
                needReorderToFront = false;
                break;
            case MessageList:
                intent = getMessageListIntent(activity, uri);
                break;
            case OnroadTimeline:
                intent = getOnRoadTimelineIntent(activity, uri);
                break;
            case OnroadWeekly:
                intent = getOnRoadWeeklyIntent(activity, uri);
                break;
            case OnroadDrivingDetail:
                intent = getDrivingDetailIntent(activity, uri);
                break;
            case OnroadShake:
                intent = getShakeIntent(activity, uri);
                break;
            case ViolationList:
                intent = getViolationListIntent(activity, uri);
                break;
            case Violation:
                intent = getViolationDetailIntent(activity, uri);
                break;
            case Login:
                intent = getLoginIntent(activity);
                break;
            case NewUser:
                intent = getNewUserIntent(activity, uri);
                break;
            case FeedBack:
                intent = getFeedbackIntent(activity, uri);
                break;
            case AddVehicle:
                intent = getAddVehicleIntent(activity, uri);
                break;
            case UpdateVehicle:
                intent = getUpdateVehicleIntent(activity, uri);
                break;
            case LifeMainPage:
                intent = getNewsIntent(activity);
                break;
            case LifeViolationPayment:
                intent = getViolationPaymentIntent(activity, uri);
                break;
            case LifeTailLimit:
                intent = getTailLimitRemindIntent(activity, uri);
                break;
            case LifeEmergencyPhone:
                intent = getEmergencyPhoneIntent(activity, uri);
                break;
            case LifeArticles:
                intent = getNewsIntent(activity);
                break;
            case LifeArticle:
                intent = getArticleDetailIntent(activity, uri);
                break;
            case Web:
                intent = getWebIntent(activity, uri);
                needReorderToFront = false;
                break;
            // The Nearby case leaves intent null, so the method returns null without a toast.
            case Nearby:
                break;
            case NearbyOilPaymentOilStations:
                intent = getNearbyOilPaymentIntent(activity);
                break;
            case OilPaymentOilStations:
                intent = getOilTabIntent(activity, uri);
                break;
            case OilStationPayment:
                intent = getOilStationPaymentIntent(activity, uri);
                break;
            case PaymentAccount:
                intent = getMeTabIntent(activity, uri);
                break;
            case ScanQr:
                intent = getScanQrIntent(activity, uri);
                break;
            case LifeOrders:
                intent = getMyOrdersIntent(activity, uri);
                break;
            case UpdateVehicleUserInfo:
                intent = getVehicleOwnerInfoIntent(activity, uri);
                break;
            case OilPrepayCard:
                intent = getOilPrepayCardIntent(activity, uri);
                break;
            case Balance:
                intent = getBalanceIntent(activity, uri);
                break;
            case DriverInfo:
                intent = getDriverInfoIntent(activity, uri);
                break;
            case CarQuote:
                intent = getCarQuoteIntent(activity, uri);
                break;
            case CarQuoteGarage:
                intent = getCarQuoteGarageIntent(activity, uri);
                break;
            case AddVehicleDialog:
                intent = getAddVehicleDialogIntent(activity, uri);
                break;
            case Vehicles:
                intent = getVehiclesIntent(activity, uri);
                break;
            case DriveLicense:
                intent = getDriveLicenseIntent(activity);
                break;
            case TicketPayment:
                intent = getTicketPaymentIntent(activity);
                break;
            case OilStationMessageList:
                intent = getOilStationMessageListIntent(activity);
                break;
            case GroupPages:
                intent = getGroupPagesIntent(activity, uri);
                break;
            case RollNum:
                intent = getRollNumQueryIntent(activity);
                break;
            case ReCall:
                intent = getReCallQueryIntent(activity);
                break;
            case RecallResult:
                intent = getRecallResultIntent(activity, uri);
                break;
            // The StartPushPermission, LaunchMiniProgram and Coupons cases act immediately and
            // leave intent null, so the caller starts nothing more.
            case StartPushPermission:
                checkNotificationPermission(activity);
                break;
            case ArticleNewsTheme:
                intent = getThemeDetailIntent(activity, uri);
                break;
            case ArticleNews:
            case ArticleNewsRawContent:
                intent = getMessageOriginIntent(activity, uri);
                needReorderToFront = false;
                break;
            case ArticleNewsList:
                intent = getInformationTabIntent(activity, uri);
                break;
            case RecallDetailQuery:
                intent = getPreciseQueryIntent(activity, uri);
                break;
            case LaunchMiniProgram:
                launchMiniProgram(activity, uri);
                break;
            case Coupons:
                openCoupons(activity, WebUrls.getCouponsUrl(), "我的优惠券");
                break;
            case NewCar:
                intent = getNewCarIntent(activity);
                break;
            case NewCarFollow:
                intent = getCarSeriesFollowIntent(activity);
                break;
            case NewCarConditions:
                intent = getNewCarConditionsIntent(activity, uri);
                break;
            case NewCarQuote:
                intent = getNewCarQuoteIntent(activity, uri);
                break;
            case NewCarCarDetail:
                intent = getVehicleStyleDetailIntent(activity, uri);
                break;
            case NewCarCarDetailPicture:
                intent = getVehicleStylePicListIntent(activity, uri);
                break;
            case AiScan:
                intent = getAiScanIntent(activity, uri);
                break;
            case DianpingShopInfo:
                intent = getDianPingShopIntent(activity, uri);
                break;
            case DianpingInfo:
                intent = getDianPingInfoIntent(activity, uri);
                break;
            case Dianping:
                intent = getDianPingTabIntent(activity);
                break;
            case DianpingProductInfo:
                intent = getDianPingProductInfoIntent(activity, uri);
                break;
            case DianpingPay:
                intent = getDianPingPayIntent(activity, uri);
                break;
            case DianpingOrderDetail:
                intent = getDianPingOrderDetailIntent(activity, uri);
                break;
            case DianpingGroupActivity:
                intent = getDianPingGroupIntent(activity, uri);
                break;
            case DspJump:
                intent = getDspJumpIntent(activity, uri);
                break;
            case BlackLordCard:
                intent = getBlackLordCardIntent(activity, uri);
                break;
            // Reached by the constants that have no case above: MemberCards, OilStationsList and
            // OilStationsMap. They get the same upgrade toast as an unknown host.
            default:
                ToastUtils.makeToast(AppContext.getContext(), "您当前版本不支持，请升级至最新版本").show();
                return null;
        }

        // REORDER_TO_FRONT is added on top of any flags the builder set. A null from the builder
        // returns null.
        if (intent != null) {
            if (needReorderToFront) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            return intent;
        }

        return null;
    }

    public static Intent getEmergencyPhoneIntent(Activity activity, Uri uri) {
        return new Intent(activity, EmergencyPhoneActivity.class);
    }

    /**
     * Each constant's name is the host of a custom-scheme link. getIntentForUrl routes every
     * constant except MemberCards, OilStationsList and OilStationsMap.
     */
    public enum CustomUrl {
        //首页
        Mainpage, Nearby,

        //违章模块
        ViolationList, Violation,

        //消息列表
        MessageList,

        //路况模块
        OnroadTimeline, OnroadWeekly, OnroadDrivingDetail, OnroadShake,

        //登录注册
        Login, NewUser,

        //设置
        FeedBack,

        //我的车
        AddVehicle, UpdateVehicle,

        //资讯
        LifeArticles, LifeTailLimit, LifeEmergencyPhone, Web, LifeMainPage, LifeViolationPayment, LifeOrders, MemberCards,

        //加油模块
        OilStationsList, OilStationsMap, OilStationPayment, OilPaymentOilStations,
        ScanQr, PaymentAccount, UpdateVehicleUserInfo, OilPrepayCard, Balance, DriverInfo,

        //报价
        CarQuoteGarage, CarQuote,

        //首页弹起添加车辆对话框
        AddVehicleDialog,

        //我的车
        Vehicles,

        //查驾照
        DriveLicense,

        //跳到加油
        NearbyOilPaymentOilStations,

        //查违章-交费
        TicketPayment,

        //加油消息列表
        OilStationMessageList,

        //首页广告聚合页
        GroupPages,

        LifeArticle,

        //查驾照
        RollNum,

        //启动系列
        StartPushPermission,

        //召回查询
        ReCall, RecallResult,

        //消息流新系列
        ArticleNews, ArticleNewsList, ArticleNewsRawContent, ArticleNewsTheme,

        // 消息流相关 结束

        // 进入召回精确查询
        RecallDetailQuery,

        //啟動小程序
        LaunchMiniProgram,

        //优惠券
        Coupons,

        //新车
        NewCar,

        NewCarFollow,

        NewCarConditions,

        NewCarQuote,

        NewCarCarDetail,

        NewCarCarDetailPicture,

        //AI故障扫描
        AiScan,

        //点评 商户详情
        DianpingShopInfo,
        //点评
        DianpingInfo,
        Dianping,
        DianpingProductInfo,

        //DSP跳转
        DspJump,
        DianpingPay,
        DianpingOrderDetail,
        DianpingGroupActivity,

        BlackLordCard;

        /**
         * The comparison ignores case and underscores in the given name. Example:
         * "oil_station_payment" becomes "oilstationpayment", which matches OilStationPayment. The
         * lookup walks all constants and returns the first match, or null.
         */
        public static CustomUrl getUrlByName(String name) {
            if (name == null) {
                return null;
            }
            // Only the input has underscores removed. A constant whose name contained '_' could
            // never match, which none currently do.
            String compareName = name.toLowerCase().replace("_", "");
            for (CustomUrl type : EnumSet.allOf(CustomUrl.class)) {
                if (type.name().toLowerCase().equals(compareName)) {
                    return type;
                }
            }
            return null;
        }

    }

}
