/*
 * Runs a new-car price inquiry screen: it loads a car series' quote for a city, shows ad banners,
 * and collects a name, phone number and optional SMS code to submit an inquiry. Startup reads the
 * car IDs and channel from the intent, restores the saved name, phone and last chosen city from
 * preferences, then loads the price. Clicks are routed through _onClick to pickers, SMS and
 * captcha requests or submission, and the pickers' results return through onActivityResult and
 * trigger a price reload. The phone-code flow can ask for an image captcha, and its key is kept in
 * a field so that the next SMS request can send it back.
 */
package cn.briletia.newcar.mvp.presenter;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.ad.banner.AdBannerView;
import app.newcar.api.NewCarApi;
import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityManager;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.ChooseCityActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;

import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.QueryPriceModel;
import cn.briletia.newcar.model.QueryVehiclePriceResult;
import cn.briletia.newcar.model.VerifyCodeResponse;
import cn.briletia.newcar.model.param.QueryVehiclePriceParams;
import cn.briletia.newcar.mvp.view.QueryPriceView2;
import cn.briletia.newcar.widget.price.QueryPriceDialog;

import app.base.api.AdApi;

import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import rx.functions.Action1;

import static cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.Common.contentPosition;
import static cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.Common.elementName;
import static cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.Common.pageName;
import static cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.Common.reMarks;

public class NewCarQueryPriceActivity extends RewriteLifecycleActivity<QueryPriceView2> {
    public static final String EXTRA_CMID = "extra_cmid";
    public static final String EXTRA_CSID = "extra_csid";
    public static final String EXTRA_CHANNEL = "extra_channel";
    /**
     * Preference key under which submitQuery stores the wall-clock time, in milliseconds, at which
     * the server answered with code 10010.
     */
    public static final String QUERY_PRICE_VERIFY_CODE_MSEC_KEY = PrefKeys.buildKey("query_price_verify_code_msec_key");
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600,000.
     */
    public static final int VERIFY_CODE_OVERDUE_TIME = 10 * 60 * 1000;
    /**
     * Starts from EXTRA_CMID and is replaced when the model picker returns a different model, so
     * later price loads use the picked model.
     */
    private String carModelId;
    private String carSeriesId;
    private String carSeriesName;
    private String channel;
    /**
     * A 32-character hex key made by refreshCaptcha; sendSmsCode sends it together with the typed
     * captcha so the server can match the answer to the image it served.
     */
    private String captchaKey;

    /**
     * Passed to every loading job as a callback, and created in _onCreate before the first price
     * load.
     */
    private DialogHelper loadingDialog;
    private String savedName;
    private String savedMobile;
    /**
     * Selected city; it supplies the city ID for each price request and the coordinates when no
     * device location is known.
     */
    private WeicheCity city;
    /**
     * Holds the last model returned by the picker, including null when the result carries no
     * model.
     */
    private CarModel selectedCarModel;
    /**
     * Created in _onCreate before loadCarPrice runs, because every price load also calls
     * loadAdBanners, which binds results into this view.
     */
    private AdBannerView adManager;

    private void loadCarPrice(final boolean refresh) {
        double latitude, longitude;
        // Prefers the device's last known fix and falls back to the selected city's coordinates,
        // so a quote can still be requested without a location.
        Location location = LocationProvider.INSTANCE.getLastLocation();
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } else {
            longitude = city.getLongitude();
            latitude = city.getLatitude();
        }
        ApiJob job = new ApiJob<>(NewCarApi.getModelPrice(carSeriesId, carModelId, longitude, latitude, city.getId(), "NewCarQuote"));
        job.setLoadingEnabled(true);
        job.addCallback(loadingDialog);
        job.getStatusConfig().setDialog(new LoadingDialog(this));
        job.setOnNext(new Action1<QueryPriceModel>() {
            @Override
            public void call(QueryPriceModel queryPriceModel) {
                // The refresh flag is passed straight to the view; it is true on first load and
                // retry, and false after a model or city change.
                mViewIns.bindQueryPrice(queryPriceModel, refresh);
                if (queryPriceModel != null) {
                    // Keeping the series name lets _onResume log page browsing again on later
                    // resumes.
                    carSeriesName = queryPriceModel.getCarInfo().getCs_name();
                    trackPageBrowsing(queryPriceModel.getCarInfo().getCs_name());
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mViewIns.showNetworkError();
            }
        }).execute();
        // The ad request runs next to the price request and does not wait for it, so banners
        // reload on every price load, including failed ones.
        loadAdBanners();
    }

    private void showToast(String message) {
        if (StringUtils.isNotBlank(message)) {
            ToastUtils.makeToast(NewCarQueryPriceActivity.this, message).show();
        }
    }

    /**
     * The result is inverted: true means the form is invalid and a toast has been shown. Checks
     * run in a fixed order and stop at the first failure: name, name characters, phone present,
     * SMS code (only while its field is visible), agreement ticked, then phone format.
     */
    private boolean validateQueryParams(QueryVehiclePriceParams params) {
        if (StringUtils.isBlank(params.getName())) {
            ToastUtils.makeToast(this, "请输入姓名").show();
            return true;
        }
        //匹配中文和英文
        String regex = "^[a-zA-Z\\u4e00-\\u9fa5 ]+$";
        Pattern p = Pattern.compile(regex);
        if (!p.matcher(params.getName()).find()) {
            ToastUtils.makeToast(this, "请输入正确的中文或英文姓名").show();
            return true;
        }
        if (StringUtils.isBlank(params.getMobile())) {
            ToastUtils.makeToast(this, "请输入手机号").show();
            return true;
        }
        if (mViewIns.isVerifyCodeVisible() && StringUtils.isBlank(params.getSmsCode())) {
            ToastUtils.makeToast(this, "请输入短信验证码").show();
            return true;
        }
        if (!mViewIns.isAgreementChecked()) {
            ToastUtils.makeToast(this, "请同意示例《个人信息保护及隐私政策声明》").show();
            return true;
        }
        if (!StringUtils.isMobileNumber(params.getMobile())) {
            ToastUtils.makeToast(this, "请输入正确的手机号").show();
            return true;
        }
        // The name and phone are saved only after every check passes; _onCreate reads them back to
        // prefill the form on the next visit.
        PreferenceUtils.putString(QueryPriceDialog.NAME_KEY, params.getName());//保存用户姓名
        PreferenceUtils.putString(QueryPriceDialog.PHONE_KEY, params.getMobile());//保存用户号码
        return false;
    }

    @Override
    protected QueryPriceView2 getViewIns() {
        return new QueryPriceView2(this);
    }

    private void trackElementClick(String remarks) {
        SensorsTracker.create("appElementClick")
                .putString(pageName, "新车-询价页")
                .putString(elementName, "新车-询价页-表单操作项")
                .putNumber(contentPosition, 1)
                .putString(reMarks, remarks)
                .send();
    }

    private void trackPageBrowsing(String remarks) {
        SensorsTracker.create("appPageBrowsing")
                .putString(pageName, "新车-询价页")
                .putString(reMarks, remarks)
                .send();
    }

    private boolean checkCaptchaLegal() {
        // A hidden captcha counts as valid, because the server has not asked for one yet.
        if (mViewIns.getCaptchaContainer().getVisibility() != View.VISIBLE) {
            return true;
        }

        String captcha = mViewIns.getCaptchaEdit().getText().toString();
        if (StringUtils.isBlank(captcha)) {
            ToastUtils.makeToast(this, "请输入图形验证码").show();
            return false;
        }

        return true;
    }

    private void loadAdBanners() {
        ApiJob job = new ApiJob(AdApi.getAdGroup("685623802018"));
        job.setOnNext(new Action1<SatelLinkGroupResponse>() {
            @Override
            public void call(SatelLinkGroupResponse model) {
                if (model == null) {
                    return;
                }
                adManager.bindAdGroup(model.getBids());
            }
        }).execute();
    }

    private void refreshCaptcha() {
        // Each call makes a new random key with its dashes removed, and the view loads the image
        // for that key, so an older typed answer no longer matches.
        captchaKey = UUID.randomUUID().toString();
        captchaKey = captchaKey.replace("-", "");
        mViewIns.loadCaptcha(captchaKey);
    }

    private void sendSmsCode() {
        // The phone is checked before the captcha, so a bad number shows only the phone toast.
        if (!checkPhoneLegal()) {
            return;
        }
        if (!checkCaptchaLegal()) {
            return;
        }

        String mobile = mViewIns.getPhoneEdit().getText().toString();
        String captcha = null;
        // This local shadows the field and stays null unless the captcha is shown, so the first
        // request sends no captcha key or value.
        String captchaKey = null;
        if (mViewIns.getCaptchaContainer().getVisibility() == View.VISIBLE) {
            captcha = mViewIns.getCaptchaEdit().getText().toString();
            captchaKey = this.captchaKey;
        }

        new ApiJob(NewCarApi.getVerifyCode(mobile, null, captchaKey, captcha))
                .setOnNext(new Action1<VerifyCodeResponse>() {
                    @Override
                    public void call(VerifyCodeResponse verifyCodeResponse) {
                        // The button is turned on again in both callbacks, because the line at the
                        // end of this method disables it while the request is pending.
                        mViewIns.setSmsEnabled(true);
                        if (verifyCodeResponse == null) {
                            return;
                        }
                        if (verifyCodeResponse.getToastMsg() != null) {
                            showToast(verifyCodeResponse.getToastMsg());
                        }
                        // need_captcha shows the captcha field and loads a fresh image;
                        // illegal_captcha only loads a new image; ok starts the resend countdown.
                        // Any other status only shows the server's toast, if one was sent.
                        if ("need_captcha".equals(verifyCodeResponse.getStatus())) {
                            mViewIns.showCaptcha();
                            refreshCaptcha();
                        }
                        if ("illegal_captcha".equals(verifyCodeResponse.getStatus())) {
                            refreshCaptcha();
                        }
                        if ("ok".equals(verifyCodeResponse.getStatus())) {
                            mViewIns.resetCountdown();
                        }
                    }
                })
                .setOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mViewIns.setSmsEnabled(true);
                        showToast("请求失败，请稍后再试");
                    }
                }).execute();

        // This runs right after execute(), so the button is disabled while the request is in
        // flight and the callbacks turn it back on.
        mViewIns.setSmsEnabled(false);
    }

    private void openCarModelPicker(){
        Intent intent = new Intent(this, CarModelSelectActivity.class);
        intent.putExtra("extra_car_series_id", carSeriesId);
        startActivityForResult(intent, 10001);
    }

    private void openCityPicker(){
        Intent chooseCityIntent = new Intent(this,
                ChooseCityActivity.class);
        chooseCityIntent.putExtra("EXTRA_NEED_UPDATE_LOCATED_CITY", false);
        startActivityForResult(chooseCityIntent, 10002);
    }

    private void submitQuery(){
        final QueryVehiclePriceParams params = mViewIns.buildQueryParams();
        if (validateQueryParams(params)) {
            return;
        }
        // The channel is set after validation and is never blank, because _onCreate falls back to
        // a default.
        params.setChannel(channel);
        ApiJob job = new ApiJob(NewCarApi.queryVehiclePrice(params));
        job.setLoadingEnabled(true);
        job.addCallback(loadingDialog);
        job.getStatusConfig().setDialog(new LoadingDialog(this));
        job.setOnNext(new Action1<QueryVehiclePriceResult>() {
            @Override
            public void call(QueryVehiclePriceResult result) {
                jumpToQuerySuccessActivity(result);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable instanceof APIException) {
                    ErrorResp errorResp = ((APIException) throwable).getError();
                    // Codes 10011 and 10020 show the server's detail text. Code 10010 also records
                    // the current time under QUERY_PRICE_VERIFY_CODE_MSEC_KEY and shows the
                    // verify-code countdown. All other codes, and non-API errors, show a generic
                    // network message.
                    switch (errorResp.code) {
                        case 10011:
                            showToast(errorResp.getDetail());
                            break;
                        case 10020:
                            showToast(errorResp.getDetail());
                            break;
                        case 10010:
                            PreferenceUtils.putLong(QUERY_PRICE_VERIFY_CODE_MSEC_KEY, System.currentTimeMillis());
                            mViewIns.showVerifyCodeCountdown();
                            showToast(errorResp.getDetail());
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

    private void applyCitySelection(List<Integer> selectedCities){
        // Only the first ID is used; a null or empty list leaves the current city unchanged.
        if (selectedCities == null || selectedCities.size() == 0) {
            return;
        }
        // Stored under the key that _onCreate reads, so the choice is remembered for later visits.
        PreferenceUtils.putInt(VehicleStyleDetailActivity.PRE_KEY_NEW_CAR_LAST_SELECT_CITY, selectedCities.get(0));
        city = CityManager.getInstance().getWeicheCityById(selectedCities.get(0));
        mViewIns.setCity(city);
    }

    @Override
    public void _onCreate(Bundle bundle) {
        super._onCreate(bundle);
        loadingDialog = new DialogHelper(this);
        Intent intent = getIntent();
        carModelId = intent.getStringExtra(EXTRA_CMID);
        carSeriesId = intent.getStringExtra(EXTRA_CSID);
        channel = intent.getStringExtra(EXTRA_CHANNEL);
        // A null or blank channel becomes "xinchetab".
        if(!StringUtils.isNotBlank(channel)){
            channel = "xinchetab";
        }
        savedName = PreferenceUtils.getString(QueryPriceDialog.NAME_KEY);
        savedMobile = PreferenceUtils.getString(QueryPriceDialog.PHONE_KEY);
        // -1 means no city has been saved yet, and then the located city is used instead.
        int selectCityId = PreferenceUtils.getInt(VehicleStyleDetailActivity.PRE_KEY_NEW_CAR_LAST_SELECT_CITY, -1);
        if(selectCityId != -1){
            city = CityManager.getInstance().getWeicheCityById(selectCityId);
        }else{
            city = LocationManager2.getInstance().getLocatedCity();
        }

        mViewIns.setSeriesId(carSeriesId);
        // The ten view IDs registered in these two calls are the cases handled in _onClick.
        mViewIns.setClickListeners(this, R.id.tv_car_model, R.id.btn_free_query, R.id.tv_free_query, R.id.tv_city, R.id.tv_retry_loading);
        mViewIns.setClickListeners(this, R.id.tv_captcha_msg, R.id.tv_send_sms, R.id.iv_captcha, R.id.tv_sms_aggrement, R.id.tv_sms_use_agreement);
        mViewIns.fillUserInfo(savedName, savedMobile);
        mViewIns.setCity(city);

        adManager = new AdBannerView(this, 0, true);
        adManager.onCreateView(getLayoutInflater(), (ViewGroup) mViewIns.getRootView().findViewById(R.id.layout_ad_container));

        // This runs last, after the view, city and ad view are ready, because its callbacks and
        // loadAdBanners use them.
        loadCarPrice(true);
    }

    @Override
    protected void _onClick(View view) {
        // The car model, free query and city clicks log an analytics event before acting; the base
        // class's _onClick is called after every branch.
        switch (view.getId()) {
            case R.id.tv_car_model:
                trackElementClick("车款");
                openCarModelPicker();
                break;
            case R.id.btn_free_query:
            case R.id.tv_free_query:
                trackElementClick("免费询价");
                submitQuery();
                break;
            case R.id.tv_city:
                trackElementClick("城市");
                openCityPicker();
                break;
            case R.id.tv_retry_loading:
                mViewIns.hideErrorView();
                loadCarPrice(true);
                break;
            case R.id.iv_captcha:
            case R.id.tv_captcha_msg:
                refreshCaptcha();
                break;
            case R.id.tv_send_sms:
                sendSmsCode();
                break;
            case R.id.tv_sms_aggrement:
                mViewIns.toggleAgreement();
                break;
            case R.id.tv_sms_use_agreement:
                RedirectUtils.openUrl(this, "https://links.example/2wW");
                break;
            default:
                break;
        }
        super._onClick(view);
    }

    public boolean checkPhoneLegal() {
        // Shows the same two toasts as validateQueryParams, but only for the phone field, and
        // returns true when the number is usable.
        if (mViewIns.getPhoneEdit().getText() == null || StringUtils.isBlank(mViewIns.getPhoneEdit().getText().toString())) {
            ToastUtils.makeToast(this, "请输入手机号").show();
            return false;
        }
        if (mViewIns.getPhoneEdit().getText() != null && !StringUtils.isMobileNumber(mViewIns.getPhoneEdit().getText() + "")) {
            ToastUtils.makeToast(this, "请输入正确的手机号").show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches decide what to do from whether data is present, not from resultCode.
        switch (requestCode) {
            case 10001: {
                if (data != null) {
                    CarModel carModel = (CarModel) data.getSerializableExtra("extra_selected_car_model");
                    // The price reloads only when the picked model ID is non-null and differs from
                    // the current one; for example, going from "A" to "B" reloads, but picking "A"
                    // again does not.
                    if (carModel != null && carModel.getCmid() != null && !carModel.getCmid().equals(carModelId)) {
                        carModelId = carModel.getCmid();
                        loadCarPrice(false);
                    }
                    // Once a model is returned, its ID is copied even when it is null, so
                    // carModelId always follows the last returned model.
                    if(carModel != null){
                        carModelId = carModel.getCmid();
                    }
                    selectedCarModel = carModel;
                    mViewIns.setCarModel(carModel);
                }
                break;
            }
            case 10002: {
                if (data == null) {
                    break;
                }
                List<Integer> cityIds = data.getIntegerArrayListExtra("EXTRA_RESULT_CITIES");
                applyCitySelection(cityIds);
                // The price reloads after any city result that has data, even an empty list that
                // leaves the city unchanged.
                loadCarPrice(false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void _onResume() {
        super._onResume();
        // Stays blank until the first successful price load, which logs its own page view; later
        // resumes log the view again here.
        if (StringUtils.isNotBlank(carSeriesName)) {
            trackPageBrowsing(carSeriesName);
        }
    }

    public void jumpToQuerySuccessActivity(QueryVehiclePriceResult result) {
        Intent intent = new Intent(this, QueryPriceSuccessActivity.class);
        intent.putExtra("extra_phone_num", mViewIns.getPhone());
        intent.putExtra("extra_recommend_vehicle_result", result);
        intent.putExtra("extra_from_page_code", 102);
        intent.putExtra("extra_user_name", mViewIns.getName());
        // The series ID must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException.
        intent.putExtra("extra_csid", Integer.parseInt(carSeriesId));
        intent.putExtra("extra_channel", channel);
        startActivity(intent);
    }
}
