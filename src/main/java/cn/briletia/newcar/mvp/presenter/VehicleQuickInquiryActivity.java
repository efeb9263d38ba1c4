/*
 * Collects a car series, city, name, phone and, when required, an SMS code and a picture captcha
 * code, then submits a price inquiry. On creation it restores the last chosen city or the located
 * city, prefills the saved name and phone, and fetches an inquiry model for the form. Series and
 * city are picked in other screens and come back through onActivityResult with request codes 121
 * and 10002. queryPrice validates the fields and sends the request, and on success opens the
 * result screen only while this activity is resumed. Server replies decide when the captcha image
 * and the SMS code field appear.
 */
package cn.briletia.newcar.mvp.presenter;

import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.newcar.api.NewCarApi;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.martin.mvp.presenter.ChooseCityActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.model.QueryVehiclePriceResult;
import cn.briletia.newcar.model.QuickInquiryModel;
import cn.briletia.newcar.model.VerifyCodeResponse;
import cn.briletia.newcar.model.param.QueryVehiclePriceParams;
import cn.briletia.newcar.mvp.view.QueryPriceView3;
import cn.briletia.newcar.widget.price.QueryPriceDialog;
import rx.functions.Action1;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VehicleQuickInquiryActivity extends RewriteLifecycleActivity<QueryPriceView3> {
    /**
     * True between _onResume and _onPause; openQuerySuccess drops the result while it is false.
     */
    private boolean resumed;
    /**
     * Created on the first submit and then reused; its fields are overwritten before every
     * request.
     */
    private QueryVehiclePriceParams queryParams;
    private LoadingDialog requestLoading;
    private WeicheCity city;
    private CarSeries carSeries;
    private String channel;
    /**
     * Id of the captcha image currently shown. requestSmsCode sends it with the typed captcha
     * code.
     */
    private String captchaUuid;

    /**
     * Allows only Latin letters, ideographs in the basic CJK block, and spaces.
     */
    public static final String NO_SPECIAL_CHARACTER_FILTER = "^[a-zA-Z\\u4e00-\\u9fa5 ]+$";

    @Override
    protected QueryPriceView3 getViewIns() {
        return new QueryPriceView3(this);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        requestLoading = new LoadingDialog(this);
        channel = "xinchetab-ksxj";
        // -1 is the default and means no city was stored; onCityResult writes the same key. Both
        // lookups may still give null, which queryPrice catches.
        int lastSelectCity = PreferenceUtils.getInt(VehicleStyleDetailActivity.PRE_KEY_NEW_CAR_LAST_SELECT_CITY, -1);
        if (lastSelectCity != -1)
            city = CityManager.getInstance().getWeicheCityById(lastSelectCity);
        else
            city = LocationManager2.getInstance().getLocatedCity();

        mViewIns.setCity(city);

        // Prefills the form with the name and phone saved by the last input that passed
        // validateInput.
        String name = PreferenceUtils.getString(QueryPriceDialog.NAME_KEY);
        String phone = PreferenceUtils.getString(QueryPriceDialog.PHONE_KEY);
        mViewIns.fillUserInfo(name, phone);

        mViewIns.setClickListeners(this, R.id.vq_cancel_btn, R.id.vq_query_btn, R.id.choose_model_ll, R.id.choose_city_ll, R.id.choose_model_img_v, R.id.choose_city_img_v);
        mViewIns.setClickListeners(this, R.id.captcha_refresh_btn, R.id.vq_sms_code_get_btn, R.id.captcha_iv, R.id.agree_cb, R.id.agree_tv);

        loadQuickInquiryModel();
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.vq_close_iv:
                trackElementClick("新车-首页弹出快速询价页-关闭图标");
                break;
            case R.id.vq_cancel_btn:
                trackElementClick("新车-首页弹出快速询价页-底部暂不询价按钮");
                finish();
                break;
            case R.id.vq_query_btn:
                queryPrice();
                break;
            case R.id.choose_model_ll:
            case R.id.choose_model_img_v:
                trackElementClick("新车-首页弹出快速询价页-询价车型右侧箭头");
                chooseCarSeries();
                break;
            case R.id.choose_city_img_v:
            case R.id.choose_city_ll:
                trackElementClick("新车-首页弹出快速询价页-询价城市右侧箭头");
                chooseCity();
                break;

            case R.id.vq_sms_code_get_btn:
                requestSmsCode();
                break;
            case R.id.captcha_iv:
            case R.id.captcha_refresh_btn:
                refreshCaptcha();
                break;
            case R.id.agree_cb:
                mViewIns.togglePolicyChecked();
                break;
            case R.id.agree_tv:
                RedirectUtils.openUrl(this, "https://short-link.example/2wW");
                break;
        }
        // super._onClick runs after every branch, including ids not listed in the switch.
        super._onClick(v);
    }

    /**
     * Blank input gets one message, and non-blank text that fails the mobile number check gets
     * another. Returns true only when both checks pass.
     */
    public boolean checkPhoneLegal() {
        if (mViewIns.getPhoneEdit().getText() == null || StringUtils.isBlank(mViewIns.getPhoneEdit().getText().toString())) {
            ToastUtils.makeText(this, "请输入手机号").show();
            return false;
        }
        if (mViewIns.getPhoneEdit().getText() == null || !StringUtils.isMobileNumber(mViewIns.getPhoneEdit().getText() + "")) {
            ToastUtils.makeText(this, "请输入正确的手机号").show();
            return false;
        }
        return true;
    }

    private boolean checkCaptchaVisible() {
        //图形验证码是否可见且为空
        if (mViewIns.getPicCodeLayout().getVisibility() == View.VISIBLE) {
            if (StringUtils.isBlank(mViewIns.getPicCodeEdit().getText().toString())) {
                ToastUtils.makeText(this, "请输入图形验证码").show();
                return false;
            }
        }
        return true;
    }

    private void refreshCaptcha() {
        // A random UUID with its hyphens removed, 32 hex characters, becomes the captcha id, and
        // each call loads a new image for the new id.
        captchaUuid = UUID.randomUUID().toString();
        captchaUuid = captchaUuid.replace("-", "");
        mViewIns.loadPicVerifyCode(captchaUuid);
    }

    private void requestSmsCode() {

        // The captcha check applies only when the captcha layout is visible, so the first request
        // goes out with a null uuid and null code.
        if (checkPhoneLegal() && checkCaptchaVisible()) {
            String phone = mViewIns.getPhoneEdit().getText().toString();
            String captchaCode = null;
            String uuid = null;
            if (mViewIns.getPicCodeLayout().getVisibility() == View.VISIBLE) {
                captchaCode = mViewIns.getPicCodeEdit().getText().toString();
                uuid = captchaUuid;
            }

            ApiJob<VerifyCodeResponse> job = new ApiJob<VerifyCodeResponse>(NewCarApi.getVerifyCode(phone, null, uuid, captchaCode));

            job.onSuccess(new Action1<VerifyCodeResponse>() {
                @Override
                public void call(VerifyCodeResponse resp) {
                    // Both callbacks re-enable the button because it is disabled as soon as the
                    // request is sent.
                    mViewIns.setVerifyCodeEnabled(true);
                    if (resp != null) {
                        if (resp.getToastMsg() != null)
                            showToast(resp.getToastMsg());

                        // "need_captcha" reveals the captcha and loads an image, so the user must
                        // type it and request again. "illegal_captcha" loads a fresh image, and
                        // "ok" starts the resend countdown. Any other status only shows the toast.
                        if ("need_captcha".equals(resp.getStatus())) {
                            mViewIns.showPicVerifyCode();
                            refreshCaptcha();
                        }

                        if ("illegal_captcha".equals(resp.getStatus())) {
                            refreshCaptcha();
                        }

                        if ("ok".equals(resp.getStatus())) {
                            mViewIns.startCountDown();
                        }
                    }
                }
            }).setOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    mViewIns.setVerifyCodeEnabled(true);
                    showToast("请求失败，请稍后再试");
                }
            }).execute();
            // Runs right after execute, so the button stays disabled until one of the callbacks
            // runs.
            mViewIns.setVerifyCodeEnabled(false);
        }
    }

    /**
     * Returns true when the input is rejected, after a toast for the first failing check, and
     * false when every check passes. The checks run in this order: blank name, name pattern, blank
     * mobile, missing SMS code while that field is visible, policy not agreed, mobile format.
     */
    private boolean validateInput(QueryVehiclePriceParams params) {

        if (StringUtils.isBlank(params.getName())) {
            ToastUtils.makeText(this, "请输入姓名").show();
            return true;
        }

        Pattern p1 = Pattern.compile(NO_SPECIAL_CHARACTER_FILTER);
        Matcher m1 = p1.matcher(params.getName());
        // find with the ^ and $ anchors matches only when the whole name qualifies: "Li Ming"
        // passes, "Li.Ming" fails.
        if (!m1.find()) {
            ToastUtils.makeText(this, "请输入正确的中文或英文姓名").show();
            return true;
        }

        if (StringUtils.isBlank(params.getMobile())) {
            ToastUtils.makeText(this, "请输入手机号").show();
            return true;
        }

        if (mViewIns.isVerifyCodeVisible() && StringUtils.isBlank(params.getSmsCode())) {
            ToastUtils.makeText(this, "请输入短信验证码").show();
            return true;
        }

        if (!mViewIns.isPolicyChecked()) {
            ToastUtils.makeText(this, "请同意微车《个人信息保护及隐私政策声明》").show();
            return true;
        }

        if (!StringUtils.isMobileNumber(params.getMobile())) {
            ToastUtils.makeText(this, "请输入正确的手机号").show();
            return true;
        }

        // Saved only after every check passes; _onCreate reads these keys to prefill the next
        // visit.
        PreferenceUtils.putString(QueryPriceDialog.NAME_KEY, params.getName());
        PreferenceUtils.putString(QueryPriceDialog.PHONE_KEY, params.getMobile());

        return false;
    }

    private void trackElementClick(String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-首页弹出快速询价页")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .putString(AnalyticsEventKeys.Common.reMarks, "")
                .putNumber(AnalyticsEventKeys.Common.contentPosition, 1)
                .send();
    }

    private void trackPageBrowsing() {
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "新车")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-首页弹出快速询价页")
                .putString(AnalyticsEventKeys.Common.reMarks, "")
                .send();
    }

    private void queryPrice() {
        // The series is checked before anything is written into queryParams, while the city is
        // checked only after name and phone are set.
        if (null == carSeries) {
            ToastUtils.makeText(this, "请选择要询底价的车型").show();
            return;
        }
        if (null == queryParams) {
            queryParams = new QueryVehiclePriceParams();
            queryParams.setChannel(channel);
        }
        queryParams.setCsid(carSeries.getCsid());
        queryParams.setName(mViewIns.getUserName());
        queryParams.setMobile(mViewIns.getPhoneNumber());
        // city comes from preferences or location lookup and is null when neither exists.
        if (city == null) {
            ToastUtils.makeText(this, "请选择城市").show();
            return;
        }
        queryParams.setCityid(String.valueOf(city.getId()));
        queryParams.setSmsCode(mViewIns.getVerifyCode());

        //inputs validate
        if (validateInput(queryParams)) return;

        ApiJob<QueryVehiclePriceResult> job = new ApiJob<QueryVehiclePriceResult>(NewCarApi.queryVehiclePrice(queryParams));
        job.setLoadingEnabled(true);
        job.setLoadingDialog(requestLoading);
        job.getStatusConfig().setDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
        job.onSuccess(new Action1<QueryVehiclePriceResult>() {
            @Override
            public void call(QueryVehiclePriceResult queryVehicleResult) {
                openQuerySuccess(queryVehicleResult);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable instanceof APIException) {
                    APIException ex = (APIException) throwable;
                    ErrorResp err = ex.getError();
                    // 10010 stores the current time under the shared verify-code key and shows the
                    // SMS code layout, so the next submit must also pass the SMS code check in
                    // validateInput. 10011 and 10020 show the server's detail text. Any other
                    // code, and any non-API error, shows a generic network message.
                    switch (err.code) {
                        case 10010:
                            PreferenceUtils.putLong(NewCarQueryPriceActivity.QUERY_PRICE_VERIFY_CODE_MSEC_KEY, System.currentTimeMillis());
                            mViewIns.showVerifyCodeLayout();
                            showToast(err.getDetail());
                            break;
                        case 10011:
                        case 10020:
                            showToast(err.getDetail());
                            break;
                        default:
                            showToast("网络异常，请稍后重试");
                            break;
                    }
                } else {
                    showToast("网络异常，请稍后重试");
                }
            }
        }).execute();
    }

    private void openQuerySuccess(QueryVehiclePriceResult queryVehicleResult) {
        // If the result arrives while the activity is paused, nothing opens and the form stays.
        if (!resumed)
            return;

        Intent intent = new Intent(this, QueryPriceSuccessActivity.class);
        intent.putExtra("extra_phone_num", mViewIns.getPhoneNumber());
        intent.putExtra("extra_recommend_vehicle_result", queryVehicleResult);
        intent.putExtra("extra_from_page_code", 101);
        intent.putExtra("extra_user_name", mViewIns.getUserName());
        intent.putExtra("extra_channel", channel);
        startActivity(intent);
        // finish closes the form, so going back from the result screen does not return here.
        finish();
    }

    private void chooseCity() {
        Intent intent = new Intent(this, ChooseCityActivity.class);
        intent.putExtra("EXTRA_NEED_UPDATE_LOCATED_CITY", false);
        // 10002 must match the case in onActivityResult that reads the chosen cities.
        startActivityForResult(intent, 10002);
    }

    private void chooseCarSeries() {
        Intent intent = new Intent(this, CarBrandSeriesSelectActivity.class);
        intent.putExtra(CarBrandSeriesSelectActivity.EXTRA_IS_SELECT_CAR_SERIES, true);
        // 121 must match the case in onActivityResult that reads the chosen series.
        startActivityForResult(intent, 121);
    }

    /**
     * Only the first id is used; a null or empty list leaves city unchanged.
     */
    private void onCityResult(List<Integer> selectedIds) {
        if (null != selectedIds && selectedIds.size() != 0) {
            //update last chosen city sp
            PreferenceUtils.putInt(VehicleStyleDetailActivity.PRE_KEY_NEW_CAR_LAST_SELECT_CITY, selectedIds.get(0));
            city = CityManager.getInstance().getWeicheCityById(selectedIds.get(0));
            mViewIns.setCity(city);
        }
    }

    @Override
    public void _onResume() {
        super._onResume();
        resumed = true;
        // Logs a page view on every resume, including returns from the series and city pickers.
        trackPageBrowsing();
    }

    @Override
    public void _onPause() {
        super._onPause();
        resumed = false;
    }

    private void loadQuickInquiryModel() {
        ApiJob<QuickInquiryModel> job = new ApiJob<QuickInquiryModel>(NewCarApi.getQuickInquiry());
        job.getStatusConfig().setDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
        job.onSuccess(new Action1<QuickInquiryModel>() {
            @Override
            public void call(QuickInquiryModel quickInquiryModel) {
                mViewIns.bindInquiry(quickInquiryModel);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the form is cleared instead of bound.
                mViewIns.clearInputs();
            }
        }).execute();
    }

    private void showToast(String toast) {
        // Null or blank messages are skipped, so replies without text show no toast.
        if (StringUtils.isNotBlank(toast))
            ToastUtils.makeText(this, toast).show();
    }

    @Override
    protected int getExitAnim() {
        return R.anim.push_left_out_normal;
    }

    @Override
    protected boolean shouldAdaptKeyboard() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 121:
                if (null != data) {
                    // A missing extra or a value that is not a CarSeries leaves carSeries as it
                    // was. The chosen series name is shown through setBuyCarDate.
                    Serializable object = data.getSerializableExtra("extra_selected_car_series");
                    if (object instanceof CarSeries) {
                        carSeries = (CarSeries) object;
                        mViewIns.setBuyCarDate(carSeries.getName());
                    }
                }
                break;
            case 10002:
                if (null != data) {
                    onCityResult(data.getIntegerArrayListExtra("EXTRA_RESULT_CITIES"));
                }
                break;
        }
    }
}
