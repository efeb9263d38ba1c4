/*
 * Runs the page shown after a price inquiry succeeds. It reads the series id, caller code, phone,
 * name, channel and the earlier inquiry result from the launching intent. It picks a city from the
 * saved preference, or from location when none is saved, and fills two view helpers: mViewIns
 * (PriceResultView) for the result, series list and follow form, and pageView (QueryPriceView) for
 * the phone, SMS code and image captcha rows. Every registered click goes through _onClick to one
 * of several paths: a new inquiry (submitQuery), a follow for one chosen car model (submitFollow
 * then followVehicle), an SMS code request, a captcha refresh, or the city and model pickers. The
 * pickers return through onActivityResult and update the shared city and selectedCarModel fields
 * that both submission paths read.
 */
package cn.briletia.newcar.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ad.banner.AdBannerView;
import app.base.api.AdApi;
import app.base.api.ApiParams;
import app.newcar.api.NewCarApi;
import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.dialog.DialogCallback;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityManager;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.ChooseCityActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.ConfirmDialog;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.FollowVehicleResult;
import cn.briletia.newcar.model.ImageBanner;
import cn.briletia.newcar.model.QueryVehiclePriceResult;
import cn.briletia.newcar.model.VerifyCodeResponse;
import cn.briletia.newcar.model.param.QueryVehiclePriceParams;
import cn.briletia.newcar.mvp.view.PriceResultView;
import cn.briletia.newcar.mvp.view.QueryPriceView;
import cn.briletia.newcar.widget.price.QueryPriceDialog;

import rx.functions.Action1;

import java.util.List;
import java.util.UUID;

public class QueryPriceSuccessActivity extends RewriteLifecycleActivity<PriceResultView> {
    /**
     * Intent key for the caller code. It is compared with FROM_QUICK_INQUIRY_ACTIVITY_COOD and
     * FROM_QUERY_PRICE_ACTIVITY_COOD, and defaults to -1 when absent.
     */
    public static final String EXTRA_FROM_PAGE_CODE = "extra_from_page_code";

    /**
     * 从一键询价快捷入口过来
     */
    public static final int FROM_QUICK_INQUIRY_ACTIVITY_COOD = 101;
    /**
     * 从询价页过来
     */
    public static final int FROM_QUERY_PRICE_ACTIVITY_COOD = 102;

    public static final String EXTRA_CSID = "extra_csid";
    public static final String EXTRA_PHONE_NUM = "extra_phone_num";
    public static final String EXTRA_USER_NAME = "extra_user_name";
    public static final String EXTRA_RECOMMEND_VEHICLE_RESULT = "extra_recommend_vehicle_result";

    /**
     * DialogHelper added as a callback to the inquiry job in submitQuery.
     */
    private DialogCallback requestFactory;

    /**
     * Car series id from the intent, -1 when absent; sent as a string to the model picker.
     */
    private int csid;
    private int fromPageCode;
    private String phoneNum, userName;
    private String channel;
    private QueryVehiclePriceResult recommendResult;
    private QueryVehiclePriceParams queryParams;
    private CarModel selectedCarModel;
    /**
     * City used by both submissions. It is replaced when the city chooser returns and may be null,
     * which both submit paths check before sending.
     */
    private WeicheCity city;

    /**
     * Second view helper, created in initView and bound to the ll_car_apply layout; holds the
     * phone input, SMS countdown and captcha rows.
     */
    private QueryPriceView pageView;
    /**
     * Id paired with the captcha image currently shown. It is regenerated on each refresh and sent
     * with the SMS request while the captcha row is visible.
     */
    private String requestId;

    /**
     * Label used by trackElementClick; set only for the two known caller codes, otherwise null.
     */
    private String pageName;
    /**
     * Ad banner bound inside the result root view and filled asynchronously by loadSatelLinks.
     */
    private AdBannerView recommendAdapter;

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

        requestFactory = new DialogHelper(this);
        Intent intent = getIntent();
        csid = intent.getIntExtra(EXTRA_CSID, -1);
        fromPageCode = intent.getIntExtra(EXTRA_FROM_PAGE_CODE, -1);
        phoneNum = intent.getStringExtra(EXTRA_PHONE_NUM);
        userName = intent.getStringExtra(EXTRA_USER_NAME);
        channel = intent.getStringExtra("extra_channel");
        recommendResult = (QueryVehiclePriceResult) intent.getSerializableExtra(EXTRA_RECOMMEND_VEHICLE_RESULT);

        // Any caller code other than the two constants leaves pageName null, so element names
        // built from it start with "null".
        if (fromPageCode == FROM_QUERY_PRICE_ACTIVITY_COOD) pageName = "新车-询价成功页";
        else if (fromPageCode == FROM_QUICK_INQUIRY_ACTIVITY_COOD) pageName = "新车-首页弹出询价成功页";

        // A city id saved earlier under the shared new-car key takes priority over the located
        // city; -1 means none was saved.
        int lastCityId = PreferenceUtils.getInt(VehicleStyleDetailActivity.PRE_KEY_NEW_CAR_LAST_SELECT_CITY, -1);
        if (lastCityId != -1) {
            city = CityManager.getInstance().getWeicheCityById(lastCityId);
        } else {
            city = LocationManager2.getInstance().getLocatedCity();
        }
        // initView must run before the listener setup below, because pageView is created there and
        // would still be null otherwise.
        initView();
        mViewIns.createSeriesView(fromPageCode);
        mViewIns.setInputText(phoneNum);
        mViewIns.setCity(city);
        mViewIns.showPriceResult(recommendResult, fromPageCode);
        // All these ids, together with the back view and the pageView buttons, are dispatched by
        // _onClick.
        mViewIns.setClickListeners(this, R.id.tv_result_submit_follow_btn, R.id.city_selected_view, R.id.tv_car_model_name, R.id.tv_result_query_price_btn, R.id.tv_result_finish_bottom_btn);
        mViewIns.setClickListeners(this, R.id.back_view);
        pageView.setClickListeners(this, R.id.send_btn, R.id.second_input_img, R.id.change_btn);
        if (fromPageCode == FROM_QUICK_INQUIRY_ACTIVITY_COOD) {
            mViewIns.setIconResource(R.drawable.bg_quick_query_price_success_map);
        }

        recommendAdapter = new AdBannerView(this, 0, false);
        recommendAdapter.bindRootViewById(R.id.hotInfoAdLayout, mViewIns.getRootView());
        loadSatelLinks();
    }

    @Override
    public void _onResume() {
        super._onResume();
        // Sent on every resume with empty remarks, so returning from either picker sends another
        // page event.
        trackPageBrowsing("");
    }

    private void openCarModelSelect() {
        // 打开车款选择页
        Intent intent = new Intent(this, CarModelSelectActivity.class);
        intent.putExtra("extra_car_series_id", String.valueOf(csid));
        // Request code 10001 is matched in onActivityResult to read extra_selected_car_model.
        startActivityForResult(intent, 10001);
    }

    private void openCityChooser() {
        Intent intent = new Intent(this, ChooseCityActivity.class);
        intent.putExtra("EXTRA_NEED_UPDATE_LOCATED_CITY", false);
        // Request code 10002 is matched in onActivityResult to read EXTRA_RESULT_CITIES. False is
        // passed for the located-city update flag.
        startActivityForResult(intent, 10002);
    }

    /**
     * From the quick-inquiry entry the page only finishes. For any other caller it starts the
     * new-car home intent without finishing itself.
     */
    private void exitOrOpenHome() {
        if (fromPageCode == FROM_QUICK_INQUIRY_ACTIVITY_COOD) finish();
        else startActivity(RedirectUtils.getNewCarIntent(this));
    }

    @Override
    protected int getExitAnim() {
        // Only the quick-inquiry caller gets a custom exit animation; every other caller returns
        // 0.
        if (fromPageCode == FROM_QUICK_INQUIRY_ACTIVITY_COOD) return R.anim.activity_out;
        else return 0;

    }

    /**
     * Checks run in order: at least one series selected, city set, then validateQueryParams. The
     * first failure shows a toast and stops without a request.
     */
    private void submitQuery() {
        if (mViewIns.getSeriesView().getSelectedIds().size() == 0) {
            ToastUtils.makeToast(this, "请先选择想询价的车系").show();
            return;
        }

        // The params object is reused across attempts. Each call overwrites all fields except
        // masterId, which is set only when recommendResult exists.
        if (queryParams == null) queryParams = new QueryVehiclePriceParams();
        queryParams.setChannel(channel);
        queryParams.setName(userName);
        if (recommendResult != null) {
            queryParams.setMasterId(recommendResult.getMasterId());
        }
        // The phone is read from pageView's input, while submitFollow reads mViewIns's input.
        queryParams.setMobile(pageView.getPhoneInput().getText().toString());
        if (city == null) {
            ToastUtils.makeToast(this, "请选择城市").show();
            return;
        }
        queryParams.setCityid(String.valueOf(city.getId()));
        queryParams.setCsids(MartinStringUtils.joinSet(mViewIns.getSeriesView().getSelectedIds()));
        queryParams.setSmsCode(pageView.getVerifyCode());

        // validateQueryParams returns true on failure, so a true result stops here.
        if (validateQueryParams(queryParams)) return;

        // The job shows a LoadingDialog while running and also reports to requestFactory, in
        // addition to the handlers below.
        ApiJob<QueryVehiclePriceResult> queryJob = new ApiJob<QueryVehiclePriceResult>(NewCarApi.queryVehiclePriceMore(queryParams));
        queryJob.setLoadingEnabled(true);
        queryJob.addCallback(requestFactory);
        queryJob.getStatusConfig().setLoadingDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
        queryJob.onSuccess(new Action1<QueryVehiclePriceResult>() {
            @Override
            public void call(QueryVehiclePriceResult queryVehiclePriceResult) {
                // Sent only on success, with position 1 and remarks set to the selected series
                // count; for example, three series give "3".
                trackElementClick(pageName + "-点击一键询价成功", 1, mViewIns.getSeriesView().getSelectedIds().size() + "");
                showSuccessDialog();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable instanceof APIException) {
                    APIException apiException = (APIException) throwable;
                    ErrorResp err = apiException.getError();
                    // Only APIException errors are sorted by code. 10010 stores the current time
                    // under NewCarQueryPriceActivity's verify-code key, starts the countdown and
                    // shows the server detail. 10011 and 10020 show the detail, and any other code
                    // shows a generic network message.
                    switch (err.code) {
                        case 10010:
                            PreferenceUtils.putLong(NewCarQueryPriceActivity.QUERY_PRICE_VERIFY_CODE_MSEC_KEY, System.currentTimeMillis());
                            pageView.startCountDown();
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
                } else
                    showToast("网络异常，请稍后重试");
            }
        }).execute();
    }

    /**
     * Only the first returned id is used. A null or empty list leaves city unchanged.
     */
    private void onCitiesSelected(List<Integer> cityIds) {
        if (cityIds == null || cityIds.size() == 0) return;

        // Saving under the key read in _onCreate makes this city the default the next time the
        // page opens.
        PreferenceUtils.putInt(VehicleStyleDetailActivity.PRE_KEY_NEW_CAR_LAST_SELECT_CITY, cityIds.get(0));
        city = CityManager.getInstance().getWeicheCityById(cityIds.get(0));
        mViewIns.setCity(city);
    }

    /**
     * Reached only through submitFollow, which has already checked that selectedCarModel and city
     * are non-null. On success the form shows its submitted state and the chosen model is cleared,
     * so a second follow needs a new pick.
     */
    private void followVehicle(final String phone) {
        ApiJob job = new ApiJob<FollowVehicleResult>(NewCarApi.submitSale(selectedCarModel.getCmid(), String.valueOf(city.getId()), phone, null));
        job.getStatusConfig().setLoadingDialog(new LoadingDialog(this));
        job.onSuccess(new Action1<FollowVehicleResult>() {
            @Override
            public void call(FollowVehicleResult followVehicleResult) {
                mViewIns.showSubmitSuccess();
                selectedCarModel = null;
                mViewIns.setModelName(null);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        }).execute();
    }

    /**
     * Confirming runs exitOrOpenHome and then finish, so the page closes for either caller. The
     * message is replaced only for the quick-inquiry caller.
     */
    private void showSuccessDialog() {
        // 提示询价成功，并关闭当前界面，跳转至页面
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // 点击对话框中确定按钮之后的逻辑
                exitOrOpenHome();
                finish();
            }
        });
        if (fromPageCode == FROM_QUICK_INQUIRY_ACTIVITY_COOD)
            dialog.setMessage("我知道了，进入新车首页");
    }

    /**
     * Null or blank messages are dropped, so an error without detail shows no toast.
     */
    private void showToast(String msg) {
        if (StringUtils.isNotBlank(msg)) {
            ToastUtils.makeToast(this, msg).show();
        }
    }

    /**
     * Returns true when the input is invalid. The blank-phone check runs first and the SMS code
     * check second, so a malformed phone with a blank code reports the missing code. The code is
     * required only while the countdown is visible.
     */
    private boolean validateQueryParams(QueryVehiclePriceParams mParams) {
        if (StringUtils.isBlank(mParams.getMobile())) {
            ToastUtils.makeToast(this, "请输入手机号").show();
            return true;
        }

        if (pageView.isCountDownVisible() && StringUtils.isBlank(mParams.getSmsCode())) {
            ToastUtils.makeToast(this, "请输入短信验证码").show();
            return true;
        }

        if (!StringUtils.isMobileNumber(mParams.getMobile())) {
            ToastUtils.makeToast(this, "请输入正确的手机号").show();
            return true;
        }

        // Name and phone are stored under QueryPriceDialog's keys only after every check passes.
        PreferenceUtils.putString(QueryPriceDialog.NAME_KEY, mParams.getName());
        PreferenceUtils.putString(QueryPriceDialog.PHONE_KEY, mParams.getMobile());
        return false;
    }

    /**
     * The position is sent one-based: index 0 is reported as 1. The page name is fixed here rather
     * than taken from pageName.
     */
    private void trackAdClick(int position, String modular, String url, String form) {
        SensorsTracker.create("adConfigurationClick")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "新车-询价成功页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, modular)
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, form)
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, url)
                .send();
    }

    /**
     * Uses the pageName field, which may be null for unknown caller codes.
     */
    private void trackElementClick(String elementName, int position, String remarks) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, pageName)
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .putNumber(AnalyticsEventKeys.Common.contentPosition, position)
                .putString(AnalyticsEventKeys.Common.reMarks, remarks)
                .send();
    }

    /**
     * Uses a fixed page name, so both caller types report the same page.
     */
    private void trackPageBrowsing(String remarks) {
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-询价成功页")
                .putString(AnalyticsEventKeys.Common.reMarks, remarks)
                .send();
    }

    /**
     * Called only for the follow button, with empty model and detail values.
     */
    private void trackBottomPriceClick(String elementPosition, String carModels, String carDetail) {
        SensorsTracker.create("bottomPriceClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-询价成功页")
                .putString(AnalyticsEventKeys.NewCar.elementPosition, elementPosition)
                .putString(AnalyticsEventKeys.NewCar.carModels, carModels)
                .putString(AnalyticsEventKeys.NewCar.carDetail, carDetail)
                .send();
    }

    /**
     * super._onClick runs after every case, including ids not handled here.
     */
    @Override
    protected void _onClick(View v) {

        switch (v.getId()) {
            case R.id.city_selected_view:
                openCityChooser();
                break;
            case R.id.tv_result_submit_follow_btn:
                // The event is sent before validation, so it is counted even when submitFollow
                // rejects the input.
                trackBottomPriceClick("新车-询价成功页-询底价按钮", "", "");
                submitFollow();
                break;
            case R.id.tv_car_model_name:
                openCarModelSelect();
                break;
            case R.id.tv_result_query_price_btn:
                submitQuery();
                break;
            case R.id.tv_result_finish_bottom_btn:
                trackElementClick(pageName + "-暂不询价", 1, "");
                exitOrOpenHome();
                break;
            case R.id.back_view:
                exitOrOpenHome();
                break;
            case R.id.send_btn:
                requestVerifyCode();
                break;
            case R.id.second_input_img:
            case R.id.change_btn:
                refreshCaptcha();
                break;
            // Only the first banner is used. Its title is passed only when non-blank, and it is
            // tracked at index 0, which is sent as position 1.
            case R.id.banner_image:
                if (recommendResult != null && recommendResult.getBanner() != null && recommendResult.getBanner().size() > 0) {
                    ImageBanner banner = recommendResult.getBanner().get(0);
                    RedirectUtils.openUrl(this, banner.getTarget(), StringUtils.isBlank(banner.getTitle()) ? null : banner.getTitle());
                    trackAdClick(0, "新车-询价成功页-banner", banner.getTarget(), "banner");
                }
                break;
            default:
                break;
        }
        super._onClick(v);
    }

    /**
     * Reads pageView's phone input. A null or blank value fails with one toast and a non-mobile
     * format fails with another; true only when both checks pass.
     */
    public boolean checkPhoneLegal() {
        if (pageView.getPhoneInput().getText() == null || StringUtils.isBlank(pageView.getPhoneInput().getText().toString())) {
            ToastUtils.makeToast(this, "请输入手机号").show();
            return false;
        }
        if (pageView.getPhoneInput().getText() != null && !StringUtils.isMobileNumber(pageView.getPhoneInput().getText() + "")) {
            ToastUtils.makeToast(this, "请输入正确的手机号").show();
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A null data intent leaves the current state unchanged for
        // both request codes.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            if (data != null) {
                // If the extra is missing, selectedCarModel becomes null and submitFollow will ask
                // for a model again.
                selectedCarModel = (CarModel) data.getSerializableExtra("extra_selected_car_model");
                mViewIns.setModelName(selectedCarModel);
            }

        } else if (requestCode == 10002) {
            if (data != null) {
                List<Integer> cityIds = data.getIntegerArrayListExtra("EXTRA_RESULT_CITIES");
                onCitiesSelected(cityIds);
            }
        }
    }

    @Override
    protected PriceResultView getViewIns() {
        return new PriceResultView(this);
    }

    private void initView() {
        pageView = new QueryPriceView(this);
        pageView.setRootView(findViewById(R.id.ll_car_apply));
        pageView.showAllViews();
        pageView.fillPhoneNumber();

        // The image row is shown when the result, its recommendation or the recommendation title
        // is null, and hidden otherwise.
        if (recommendResult == null || recommendResult.getRecom() == null || recommendResult.getRecom().getTitle() == null) {
            pageView.setImageVisibility(View.VISIBLE);
        } else pageView.setImageVisibility(View.GONE);
    }

    /**
     * Hands the response's bids to the banner; a null response is ignored and no error handler is
     * set.
     */
    private void loadSatelLinks() {
        ApiJob<SatelLinkGroupResponse> job = new ApiJob<SatelLinkGroupResponse>(AdApi.getSatelLinks(ApiParams.Common.get()));
        job.onSuccess(new Action1<SatelLinkGroupResponse>() {
            @Override
            public void call(SatelLinkGroupResponse satelLinkGroupResponse) {
                if (satelLinkGroupResponse == null)
                    return;
                recommendAdapter.bindAdGroup(satelLinkGroupResponse.getBids());
            }
        }).execute();
    }

    /**
     * The UUID's dashes are removed, turning 36 characters into 32. The same id goes to
     * loadCaptcha and later to the SMS request, so the image and the request stay paired.
     */
    private void refreshCaptcha() {
        requestId = UUID.randomUUID().toString();
        requestId = requestId.replace("-", "");

        pageView.loadCaptcha(requestId);
    }

    /**
     * The phone and captcha checks must pass first. The captcha text and requestId are sent only
     * while the captcha container is visible; otherwise both are null. The local requestId hides
     * the field of the same name.
     */
    private void requestVerifyCode() {
        if (!checkPhoneLegal()) return;
        if (!checkCaptcha()) return;

        String phone = pageView.getPhoneInput().getText().toString();
        String captcha = null;
        String requestId = null;

        if (pageView.getSendContainer().getVisibility() == View.VISIBLE) {
            captcha = pageView.getSecondInput().getText().toString();
            requestId = this.requestId;
        }

        ApiJob<VerifyCodeResponse> job = new ApiJob<VerifyCodeResponse>(NewCarApi.getVerifyCode(phone, null, requestId, captcha));
        job.onSuccess(new Action1<VerifyCodeResponse>() {
            @Override
            public void call(VerifyCodeResponse response) {
                // The send control is re-enabled on any success, even when the response is null.
                pageView.setCountDownEnabled(true);
                if (response == null) return;

                // Any toast message is shown first. Then need_captcha reveals the captcha rows and
                // loads a new image, illegal_captcha loads a new image, and ok stops the
                // countdown.
                if (response.getToastMsg() != null) showToast(response.getToastMsg());
                if ("need_captcha".equals(response.getStatus())) {
                    pageView.showInputRows();
                    refreshCaptcha();
                }
                if ("illegal_captcha".equals(response.getStatus())) {
                    refreshCaptcha();
                }
                if ("ok".equals(response.getStatus())) {
                    pageView.stopCountDown();
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                pageView.setCountDownEnabled(true);
                showToast("请求失败，请稍后再试");
            }
        }).execute();

        // The send control is disabled once the job has been started; either callback turns it
        // back on.
        pageView.setCountDownEnabled(false);
    }

    /**
     * Passes when the captcha row is hidden; otherwise requires non-blank text in the second
     * input.
     */
    private boolean checkCaptcha() {
        if (pageView.getSendContainer().getVisibility() != View.VISIBLE)
            return true;
        if (StringUtils.isBlank(pageView.getSecondInput().getText().toString())) {
            ToastUtils.makeToast(this, "请输入图形验证码").show();
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: model, city, blank phone, then phone format. The phone comes from
     * mViewIns's input, not pageView's, and the first failure shows a toast and returns.
     */
    private void submitFollow() {
        if (selectedCarModel == null) {
            ToastUtils.makeToast(this, "请选择车型").show();
            return;
        }

        if (city == null) {
            ToastUtils.makeToast(this, "请选择城市").show();
            return;
        }

        if (StringUtils.isBlank(mViewIns.getInputText())) {
            ToastUtils.makeToast(this, "请输入手机号").show();
            return;
        }

        if (!StringUtils.isMobileNumber(mViewIns.getInputText())) {
            ToastUtils.makeToast(this, "请输入正确的手机号").show();
            return;
        }

        followVehicle(mViewIns.getInputText());
    }
}
