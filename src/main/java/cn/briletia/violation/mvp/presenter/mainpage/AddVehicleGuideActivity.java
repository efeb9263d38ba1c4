/*
 * Runs a two-step guide for adding a vehicle. Step one collects the plate, driving city and brand,
 * and can fill fields from an OCR scan of the driving licence. It then uploads the licence photo
 * if OCR succeeded, adds the vehicle and queries recall status. Whether the recall query succeeds
 * or fails, the step-one view is hidden and step two is shown, which collects the body and engine
 * numbers and saves them with ModifyVehicleInfoTask before opening the violation list. One Vehicle
 * object in the vehicle field gathers input across both steps and is replaced by the server's copy
 * after each successful save. Leaving through "later", login or skip stores the current app
 * version code under the guide preference key.
 */
package cn.briletia.violation.mvp.presenter.mainpage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.DrawableRes;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.common.AppContext;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.location.city.model.City;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityDataManager;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseDialog;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.ImageUploader;
import cn.briletia.martin.util.LicenceInputHelper;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.activity.vehicle.ChooseVehicleBrandCompatActivity;
import cn.briletia.violation.activity.vehicle.DisplayPhotoActivity;
import cn.briletia.violation.activity.vehicle.GuideDialog;
import cn.briletia.violation.activity.vehicle.VehicleNoticeDialog;
import cn.briletia.violation.activity.vio.ViolationListActivity;
import cn.briletia.violation.model.beans.recall.ReCallResult;
import cn.briletia.violation.model.beans.recall.ReCallVehicle;
import cn.briletia.violation.model.beans.violation.vehicle.AddVehicleRequest;
import cn.briletia.violation.model.beans.violation.vehicle.ProAlias;
import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleCompleteType;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleNum;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSourceType;
import cn.briletia.violation.model.event.violation.FinalVehicleEvent;
import cn.briletia.violation.model.event.violation.VehicleEvent;
import cn.briletia.violation.mvp.dialog.AliasPopupWindow;
import cn.briletia.violation.ocr.camera.CameraActivity;
import cn.briletia.violation.ocr.camera.OcrResultModel;
import cn.briletia.violation.util.VehicleUtils;

import app.vehicle.manager.VehicleManager;
import app.violation.ocr.CaptureFileUtils;
import app.violation.ocr.OcrClient;
import app.violation.plateinput.PlateBannerView;
import app.violation.plateinput.RecallGuideView;
import app.violation.plateinput.PlateInputView;
import app.violation.plateinput.VehicleNumberInputView;
import app.violation.ui.ProAliasAdapter;
import app.violation.vehicle.task.ModifyVehicleInfoTask;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.ResponseResult;
import com.blankj.utilcode.util.LogUtils;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class AddVehicleGuideActivity extends RewriteLifecycleActivity<PlateBannerView> implements LicenceInputHelper.LicenceListener {
    /**
     * Request code for the camera activity; onActivityResult uses it to pick the OCR path.
     */
    public static final int REQUEST_CODE_VEHICLE_LICENSE = 220;
    /**
     * Boolean intent extra, false by default, that is passed to the guide view's showWelcome.
     */
    public static final String EXTRA_UPDATE_FLAG = "EXTRA_UPDATE_FLAG";
    /**
     * Result code set by finishWithResult when the user picks "later"; a successful add sets
     * RESULT_OK instead.
     */
    public static final int RESULT_NEED_SHOW_NEWS_GUIDE = 10;
    /**
     * Preference key that holds the app version code recorded by saveGuideVersion.
     */
    public static final String PREF_KEY_LAST_ADD_VEHICLE_GUIDE_VERSION = PrefKeys.of("pref_key_last_add_vehicle_guide_version");

    /**
     * Presenter for step one (plate, city, brand and licence photo), bound to the step-one
     * container view.
     */
    private PlateInputView stepOnePresenter;
    /**
     * Presenter for step two (body number, engine number and series type), bound to the recall
     * container view.
     */
    private VehicleNumberInputView stepTwoPresenter;
    private RecallGuideView guideHelper;

    //combined business fields
    private Vehicle vehicle;
    /**
     * Built from the selected brand in applySelectedBrand. Its ids feed the recall query, which
     * returns null instead of a job while this is unset.
     */
    private ReCallVehicle recallVehicle;
    private ImageUploader photoUploader;
    private LoadingDialog loadingDialog;
    private DialogHelper toastHelper;
    private AliasPopupWindow cityAliasDialog;
    private GuideDialog vehicleInfoDialog;
    private BaseDialog vehicleTypeDialog;
    /**
     * Gate checked by validateLicensePlate. It is set only when the brand picker returns
     * RESULT_OK, and that same path creates recallVehicle, so passing validation guarantees the
     * recall job exists.
     */
    private boolean vehicleTypeSelected = false;

    /**
     * True once an OCR result has been accepted. It makes submitFrameStep upload the copied
     * licence image before it sends the requests.
     */
    private boolean ocrSucceeded = false;
    /**
     * Raw OCR JSON that is attached to the vehicle only after a successful photo upload.
     */
    private String licenseInfo = "";

    /**
     * Requests no title bar and fullscreen before returning the view object. Android only honours
     * requestWindowFeature if it is called before any content view is set.
     */
    @Override
    protected PlateBannerView getViewIns() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return new PlateBannerView();
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).keyboardEnable(true).init();
    }

    /**
     * Builds the helpers, binds the three sub-presenters to regions of the root view and wires
     * their click targets to this activity's _onClick. It then shows the welcome state and seeds
     * the province and driving city from location.
     */
    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);

        LogManager.getInstance(AppContext.getContext()).logEvent("2081");

        // Starts fetching the OCR access token now, so it can be ready before the user opens the
        // camera.
        initOcrSdk();

        //create dialogs and helpers
        photoUploader = new ImageUploader(this);
        // Picking a province alias writes it into the plate helper and closes the popup.
        // showCityAliasDialog reuses this instance because it only builds one when the field is
        // null.
        cityAliasDialog = new AliasPopupWindow(this, new ProAliasAdapter.OnAliasClickListener() {
            @Override
            public void onAliasClick(int i, ProAlias proAlias) {
                selectCityAliasResult(proAlias);
                cityAliasDialog.dismiss();
            }
        });
        toastHelper = new DialogHelper(this);
        // A fresh, empty Vehicle that both steps fill in. It must exist before applyLocationCity
        // sets driving cities on it.
        vehicle = new Vehicle();

        //create presenters
        guideHelper = new RecallGuideView();
        stepOnePresenter = new PlateInputView(this, cityAliasDialog);
        stepTwoPresenter = new VehicleNumberInputView(this);

        //bind presenters to sub views
        guideHelper.bindRootViewById(R.id.rl_guide_vehicle_info, mViewIns.getRootView());
        stepOnePresenter.bindRootViewById(R.id.ll_guide_vehicle_hint, mViewIns.getRootView());
        stepTwoPresenter.bindRootViewById(R.id.ll_guide_vehicle_recall, mViewIns.getRootView());

        //assign click listeners
        stepOnePresenter.setClickListeners(this, R.id.tv_guide_select_city, R.id.et_guide_select_vehicle,
                R.id.btn_guide_next_step, R.id.iv_guide_license_camera_1, R.id.iv_guide_license_camera, R.id.iv_guide_display_image, R.id.iv_guide_license_show_keyboard);
        stepTwoPresenter.setClickListeners(this, R.id.btn_guide_confirm_input);
        mViewIns.setClickListeners(this, R.id.tv_add_vehicle_later, R.id.tv_have_pay_account, R.id.tv_mine_frame_no_near, R.id.ib_mine_body_help, R.id.ib_mine_engine_help);
        // Lets this activity receive licence text and city changes through
        // LicenceInputHelper.LicenceListener.
        stepOnePresenter.setInputListener(this);

        //determine starting step
        boolean updateVehicle = getIntent().getBooleanExtra(EXTRA_UPDATE_FLAG, false);
        guideHelper.showWelcome(updateVehicle);

        //set cascade initial values
        applyLocationCity();
    }

    /**
     * Sets the default plate province and the single driving city from the located city. When
     * location has no result it uses the location manager's default city, so both values always
     * come from some city id.
     */
    private void applyLocationCity() {
        WeicheCity locationCity = LocationManager2.getInstance().getLocatedCity();
        if (locationCity == null) {
            locationCity = LocationManager2.getInstance().getDefaultCity();
        }
        City driveCity = CityDataManager.getInstance().getCityById(locationCity.getId());
        stepOnePresenter.getPlateHelper().setProvinceFromCity(driveCity);

        // The driving-city list holds exactly one id here, the same rule onLicenseCityChanged
        // keeps later.
        ArrayList<Integer> vehicleProvinceList = new ArrayList<>();
        vehicleProvinceList.add(driveCity.getCity_id());
        vehicle.setDriving_cities(vehicleProvinceList);
    }

    /**
     * Reports a page view named after the step that is visible: step one while its root view is
     * VISIBLE, otherwise step two.
     */
    @Override
    public void _onResume() {
        super._onResume();
        trackPageView(stepOnePresenter.getRootView().getVisibility() == View.VISIBLE ? "引导页A（添加车牌号）" : "引导页B（添加车架号）");
    }

    /**
     * Dispatches every bound click. Actions that reach the network first pass checkNetwork, but
     * the analytics click event is sent whether or not that check passes.
     */
    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            // Both camera icons share one path: close popups and keyboards, then launch the
            // capture activity for a result.
            case R.id.iv_guide_license_camera:
            case R.id.iv_guide_license_camera_1:
                //用户点击拍照
                dismissPopups();
                startCameraActivity(this);
                trackElementClick("引导页A（添加车牌号）", "引导页A（添加车牌号）—添加OCR识别按钮");
                break;

            case R.id.tv_guide_select_city:
                stepOnePresenter.hideKeyboard();
                showCityAliasDialog();
                break;

            // Opens the brand picker only when online. Its result comes back under request code
            // 105.
            case R.id.et_guide_select_vehicle:
                dismissPopups();
                if (checkNetwork()) {
                    startChooseVehicleBrand();
                }
                trackElementClick("引导页A（添加车牌号）", "引导页A（添加车牌号）—填写车款");
                break;

            // Step one submit: validate the plate, then upload the photo if needed and send the
            // add and recall requests.
            case R.id.btn_guide_next_step:
                LogManager.getInstance(AppContext.getContext()).logEvent("2082");
                if (checkNetwork()) {
                    submitFrameStep();
                }
                trackElementClick("引导页A（添加车牌号）", "引导页A（添加车牌号）—下一步按钮");
                break;

            // Step two submit: read the body and engine numbers, validate them, then save through
            // ModifyVehicleInfoTask.
            case R.id.btn_guide_confirm_input:
                LogManager.getInstance(AppContext.getContext()).logEvent("2086");
                if (checkNetwork()) {
                    submitPlateStepFrame();
                }
                trackElementClick("引导页B（添加车架号）", "引导页B（添加车架号）—立即查违章按钮");
                break;

            case R.id.tv_guide_example_vehicle_num:
                dismissPopups();
                showTipDialog(R.drawable.wz_img_vehicle_num);
                break;

            case R.id.tv_guide_example_frame_num:
                dismissPopups();
                showTipDialog(R.drawable.wz_img_frame_num);
                break;

            case R.id.tv_guide_vehicle_type_notice:
                dismissPopups();
                showVehicleTypeDialog();
                break;

            // Records the guide version before the network check, so it is saved even when offline
            // and the login screen is not opened.
            case R.id.tv_have_pay_account:
                LogManager.getInstance(AppContext.getContext()).logEvent("2084");
                saveGuideVersion();
                if (checkNetwork()) {
                    toLogin();
                }
                trackElementClick("引导页A（添加车牌号）", "引导页A（添加车牌号）—已有微车账号按钮");
                break;

            // Also saves the version first, then finishes with RESULT_NEED_SHOW_NEWS_GUIDE only
            // when a connection exists.
            case R.id.tv_add_vehicle_later:
                LogManager.getInstance(AppContext.getContext()).logEvent("2083");
                saveGuideVersion();
                if (checkNetwork()) {
                    finishWithResult();
                }
                trackElementClick("引导页A（添加车牌号）", "引导页A（添加车牌号）—稍后再说按钮");
                break;

            // Offers to skip step two and go straight to the violation list with the vehicle as it
            // stands.
            case R.id.tv_mine_frame_no_near:
                LogManager.getInstance(AppContext.getContext()).logEvent("2087");
                showSkipDialog();
                trackElementClick("引导页B（添加车架号）", "引导页B（添加车架号）—行驶证不在身边按钮");
                break;

            case R.id.iv_guide_license_show_keyboard:
                if (stepOnePresenter != null) {
                    stepOnePresenter.showKeyboard();
                }
                break;

            case R.id.ib_mine_engine_help:
                if (stepOnePresenter != null) {
                    stepTwoPresenter.showEngineNumHelp();
                }
                break;
            case R.id.ib_mine_body_help:
                if (stepOnePresenter != null) {
                    stepTwoPresenter.showBodyNumHelp();
                }
                break;
            // Shows the licence image. It prefers the uploaded key stored on the vehicle, marked
            // as not local, and otherwise uses the local copy made after OCR.
            case R.id.iv_guide_display_image:
                //用户点击展示图片
                dismissPopups();
                Intent intent = new Intent(this, DisplayPhotoActivity.class);
                if (!StringUtils.isEmpty(vehicle.getVehicle_license_image())) {
                    intent.putExtra("extra_photo_path", vehicle.getVehicle_license_image());
                    intent.putExtra("extra_photo_is_from_local", false);
                    startActivity(intent);
                } else {
                    intent.putExtra("extra_photo_path", CaptureFileUtils.getLicenseImageFile(this).getAbsolutePath());
                    intent.putExtra("extra_photo_is_from_local", true);
                    startActivity(intent);
                }
                // Slides the photo screen up from the bottom with no exit animation for this
                // screen.
                overridePendingTransition(R.anim.push_up_in, 0);
                break;

            default:
                super._onClick(v);
                break;
        }

    }

    /**
     * Launches capture so the photo is written to CaptureFileUtils.getSaveFile. onActivityResult
     * later reads that same file for recognition.
     */
    public void startCameraActivity(Activity activity) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("outputFilePath", CaptureFileUtils.getSaveFile(AppContext.getContext()).getAbsolutePath());
        intent.putExtra("contentType", "general");
        intent.putExtra("fromCode", 201);
        activity.startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE);
    }

    private void initOcrSdk() {
        // Success needs no action here. Errors are only printed, so a missing token shows up later
        // as a recognition failure through onOcrFailed.
        OCR.getInstance(AppContext.getContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, AppContext.getContext());
    }

    /**
     * A null alias leaves the current province unchanged.
     */
    public void selectCityAliasResult(ProAlias proAlias) {
        if (proAlias != null) {
            stepOnePresenter.getPlateHelper().setProvince(proAlias.getAlias());
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled picker or camera changes nothing and shows no
     * loading dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 105 matches startChooseVehicleBrand. Applying the brand and setting the
            // flag together is what lets validateLicensePlate pass its brand check.
            if (requestCode == 105) {
                applySelectedBrand(data);
                vehicleTypeSelected = true;
            } else if (requestCode == REQUEST_CODE_VEHICLE_LICENSE) {
                // The loading dialog stays up until onOcrResult or onOcrFailed calls hideLoading.
                // Each callback path, including the catch, reaches one of them.
                showLoading("识别中");
                try {
                    OcrClient.recognizeVehicleLicense(this,
                            CaptureFileUtils.getSaveFile(this).getAbsolutePath(),
                            new OcrClient.OcrCallback() {
                                @Override
                                public void onResult(ResponseResult result) {
                                    LogUtils.d(result);
                                    // An empty JSON body counts as a failed recognition, the same
                                    // as an error callback.
                                    if (!TextUtils.isEmpty(result.getJsonRes())) {
                                        onOcrResult(result.getJsonRes());
                                    } else {
                                        onOcrFailed();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    LogUtils.d(error);
                                    onOcrFailed();
                                }
                            });
                } catch (Exception e) {
                    // Exceptions thrown while starting recognition also end in the failure toast,
                    // so the loading dialog is not left open.
                    onOcrFailed();
                }
            }
        }
    }

    /**
     * A null intent or missing extra gives a null brand info. In that case the vehicle's type,
     * brand and sub type are all cleared and the ReCallVehicle is built from null.
     */
    private void applySelectedBrand(Intent data) {
        SelectedVehicleBrandInfo brandInfo = null;
        if (data != null) {
            brandInfo = (SelectedVehicleBrandInfo) data.getSerializableExtra(
                    "extra_result_selected_info");
        }
        recallVehicle = new ReCallVehicle(brandInfo);
        vehicle.setVehicle_type(brandInfo == null ? null : brandInfo.getVehicleType());
        vehicle.setVehicle_brand(brandInfo == null ? null : brandInfo.getVehicleBrand());
        vehicle.setVehicle_sub_type(brandInfo == null ? null : brandInfo.getVehicleSubType());
        stepOnePresenter.showVehicle(vehicle);
    }

    /**
     * Accepts an OCR result only when it parses and has words_result. Parse errors and missing
     * data both fall through to onOcrFailed.
     */
    private void onOcrResult(String json) {
        hideLoading();
        try {
            OcrResultModel info = JsonUtils2.fromJson(json, OcrResultModel.class);
            if (info == null || info.getWords_result() == null) {
                LogUtils.d("---空数据-");
                onOcrFailed();
            } else {
                // Copies the capture into the licence image file so a later capture cannot
                // overwrite the photo that will be uploaded or displayed.
                CaptureFileUtils.copy(
                        CaptureFileUtils.getSaveFile(this),
                        CaptureFileUtils.getLicenseImageFile(this));
                ocrSucceeded = true;
                licenseInfo = json;
                stepOnePresenter.showPhoto(CaptureFileUtils.getSaveFile(this));
                // The plate is filled, and the recognition hint turned on, only when the
                // recognised plate text is non-empty. Otherwise the user's typed plate is kept.
                OcrResultModel.WordsResult.WordsBean numberBean = info.getWords_result().getLicensePlateNumber();
                if (numberBean != null && !TextUtils.isEmpty(numberBean.getWords())) {
                    stepOnePresenter.onPlateInput(numberBean.getWords());
                    stepOnePresenter.setRecognitionHint(true);
                }
                // Step two is pre-filled from the same result, so body and engine numbers may
                // already be set when the user reaches it.
                stepTwoPresenter.fillFromOcr(info.getWords_result());
            }
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
            onOcrFailed();
        }
    }

    /**
     * Hides loading, shows a retry toast and turns off the recognition hints on both steps.
     */
    private void onOcrFailed() {
        hideLoading();
        toastHelper.showToast("未能识别成功，请重新上传", true);
        if (stepOnePresenter != null) {
            stepOnePresenter.setRecognitionHint(false);
            stepTwoPresenter.setVinHint(false);
            stepTwoPresenter.setEngineHint(false);
        }
    }

    /**
     * Each edit of the plate text re-evaluates the licence type shown by step one.
     */
    @Override
    public void afterLicenseChanged(Editable s) {
        stepOnePresenter.updateLicenseType();
    }

    /**
     * Replaces the driving cities with the single new city id, reusing the existing list when
     * there is one. A null city is ignored.
     */
    @Override
    public void onLicenseCityChanged(City city) {
        if (city == null) {
            return;
        }
        List<Integer> cities = vehicle.getDriving_cities();
        if (cities == null) {
            cities = new ArrayList<>();
        }
        cities.clear();
        cities.add(city.getCity_id());
        vehicle.setDriving_cities(cities);
    }

    /**
     * Closes the province popup and both keyboards so they do not sit over a dialog or a newly
     * started screen.
     */
    private void dismissPopups() {
        if (cityAliasDialog != null) {
            cityAliasDialog.dismiss();
        }
        stepOnePresenter.hideKeyboard();
        stepTwoPresenter.hideKeyboard();
    }

    /**
     * Returns false when offline and puts the network message in the loading dialog instead of a
     * toast.
     */
    private boolean checkNetwork() {
        if (!NetUtil.isNetworkConnected(AppContext.getContext())) {
            showLoading("网络出问题了，什么都做不了哦！请检查网络设置");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Saves the plate and SMALL series type onto the vehicle before validating, so the fields are
     * set even if validation fails.
     */
    private void submitFrameStep() {
        String licence = stepOnePresenter.getPlateHelper().getFullLicense();
        vehicle.setLicense_plate_num(licence);
        vehicle.setVehicle_series_type(Vehicle.VehicleSeriesType.SMALL);
        if (validateLicensePlate()) {
            showLoading("加载中");
            // Without an accepted OCR result no photo is uploaded, and the vehicle keeps whatever
            // image key it already had.
            if (ocrSucceeded) {
                photoUploader.uploadWithWatermark(CaptureFileUtils.getLicenseImageFile(this).getAbsolutePath(), "", new ImageUploader.UploadCallback() {
                    @Override
                    public void onError(String msg) {
                        // A failed upload does not block the add. The image key is cleared and the
                        // requests are still sent.
                        vehicle.setVehicle_license_image("");
                        submitRequests();
                    }

                    @Override
                    public void onProgress(int percent) {
                    }

                    @Override
                    public void onSuccess(String key) {
                        vehicle.setVehicle_license_image(key);
                        // The OCR JSON is attached only when some was stored, so a vehicle never
                        // gets an empty licence-info string from here.
                        if (!TextUtils.isEmpty(licenseInfo)) {
                            vehicle.setVehicle_license_info(licenseInfo);
                        }

                        submitRequests();

                    }
                });
            } else {
                submitRequests();
            }
        }
    }

    /**
     * Marks the vehicle as completed from the guide page and saves it with ModifyVehicleInfoTask.
     * On success it swaps in the task's result, opens the violation list and posts
     * FinalVehicleEvent with that result.
     */
    private void submitPlateStep() {
        if (vehicle != null) {
            vehicle.setVehicle_complete_type(VehicleCompleteType.GUIDE_PAGE);
        }
        final ModifyVehicleInfoTask modifyTask = new ModifyVehicleInfoTask(this, vehicle);
        modifyTask.setMessage("");
        modifyTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onFailure(BaseTask task, Object o) {
            }

            @Override
            public void onSuccess(BaseTask task, Object o) {
                Vehicle vehicle = (Vehicle) modifyTask.getResult();
                AddVehicleGuideActivity.this.vehicle = vehicle;
                openViolationList(AddVehicleGuideActivity.this.vehicle);
                EventBus.getDefault().post(new FinalVehicleEvent(vehicle));
            }
        });
        modifyTask.execute();
    }

    /**
     * Copies the step-two inputs and series type onto the vehicle before validating, then saves
     * only if both numbers pass.
     */
    private void submitPlateStepFrame() {
        vehicle.setBody_num(stepTwoPresenter.getVin());
        vehicle.setEngine_num(stepTwoPresenter.getEngineNumber());
        vehicle.setVehicle_series_type(stepTwoPresenter.getSeriesType().getValue());
        if (validateVehicleNumbers()) {
            submitPlateStep();
        }
    }

    /**
     * Runs the add-vehicle job and the recall job together with the order expression "A>B". The
     * combined callback only dismisses the current dialog; the move to step two happens in the
     * recall job's own callbacks.
     */
    private void submitRequests() {
        JobSet.create()
                .add(buildAddVehicleRequest())
                .add(buildRecallRequest())
                .setOrderExpression("A>B")
                .setCallback(new Action1<PersistList<Result>>() {
                    @Override
                    public void call(PersistList<Result> results) {
                        toastHelper.dismissDialog();
                    }
                })
                .execute();
    }

    /**
     * Tags the vehicle as coming from the new introduction page and builds the add request from
     * it. On success the field is replaced by the server's vehicle and a VehicleEvent is posted.
     */
    private ApiJob<Vehicle> buildAddVehicleRequest() {
        vehicle.setVehicle_source(VehicleSourceType.NEW_INTRODUCE_PAGE);
        ApiRequest request = ApiRequests.addVehicle(new AddVehicleRequest(vehicle));
        ApiJob<Vehicle> job = new ApiJob<>(request);
        job.setUi(toastHelper);
        job.getDialogConfig().setLoadingDialog(
                new LoadingDialog(AddVehicleGuideActivity.this));
        job.setOnSuccess(new Action1<Vehicle>() {
            @Override
            public void call(Vehicle vehicle) {
                AddVehicleGuideActivity.this.vehicle = vehicle;
                EventBus.getDefault().post(new VehicleEvent(vehicle));
            }
        });
        return job;
    }

    /**
     * Returns null when no brand was chosen. submitFrameStep cannot reach this without one,
     * because of the vehicleTypeSelected gate.
     */
    private ApiJob<ReCallResult> buildRecallRequest() {
        if (recallVehicle == null) {
            return null;
        }
        ApiRequest request = ApiRequests.queryRecall(
                recallVehicle.getBrand_id(),
                recallVehicle.getType_id(),
                recallVehicle.getSub_type_id(),
                recallVehicle.getVehicle_id());
        ApiJob<ReCallResult> job = new ApiJob<>(request);
        job.setUi(toastHelper);
        job.getDialogConfig().setLoadingDialog(
                new LoadingDialog(AddVehicleGuideActivity.this));
        // Success and error both call onRecallResult, with null on error, so a failed recall query
        // still moves the guide to step two.
        job.setOnSuccess(new Action1<ReCallResult>() {
                    @Override
                    public void call(ReCallResult reCallResult) {
                        onRecallResult(reCallResult);
                    }
                }
        ).setOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onRecallResult(null);
                    }
                }
        );
        return job;
    }

    /**
     * Switches from step one to step two and reports the step-two page view. hasRecallId is true
     * only when both brand and type are set on the vehicle; hasRecallInfo is true only for a
     * non-null result with is_recall true.
     */
    private void onRecallResult(ReCallResult info) {
        LogManager.getInstance(AppContext.getContext()).logEvent("2085");
        guideHelper.playIcon();
        boolean hasRecallId = vehicle.getVehicle_brand() != null && vehicle.getVehicle_type() != null;
        boolean hasRecallInfo = info != null && info.is_recall();
        stepOnePresenter.getRootView().setVisibility(View.GONE);
        stepTwoPresenter.getRootView().setVisibility(View.VISIBLE);
        trackPageView("引导页B（添加车架号）");
        guideHelper.showResult(hasRecallId, hasRecallInfo);
        // Lets step two decide which number fields to require, using the vehicle as the add
        // request left it.
        stepTwoPresenter.showRequiredFields(vehicle);
        mViewIns.showLoggedIn();
        // The version is recorded here too, so reaching step two also counts as having seen the
        // guide.
        saveGuideVersion();
    }

    /**
     * Checks the plate in order and stops at the first problem: empty or one character (for
     * example only a province prefix), then incomplete, then no brand chosen. Only the first two
     * mark the input field in error; every failure shows one toast.
     */
    private boolean validateLicensePlate() {
        LicenceInputHelper controller = stepOnePresenter.getPlateHelper();
        String fullNumber = controller.getFullLicense();
        boolean valid = true;
        String errorMsg = "";
        if (StringUtils.isEmpty(fullNumber) || fullNumber.length() <= 1) {
            errorMsg = "请输入车牌号";
            valid = false;
            stepOnePresenter.setTextError();
        } else if (!controller.isLicenseComplete()) {
            valid = false;
            stepOnePresenter.setTextError();
            errorMsg = "请输入正确车牌号码";
        } else if (!vehicleTypeSelected) {
            errorMsg = "请选择车款";
            valid = false;
        }
        if (!valid && !TextUtils.isEmpty(errorMsg)) {
            toastHelper.showToast(errorMsg, true);
        }
        return valid;
    }

    /**
     * The && short-circuits, so the engine number is checked only once the body number passes, and
     * at most one toast appears per attempt.
     */
    private boolean validateVehicleNumbers() {
        return validateVehicleField(stepTwoPresenter.getVinInput(), VehicleNum.BODY)
                && validateVehicleField(stepTwoPresenter.getEngineInput(), VehicleNum.ENGINE);
    }

    //return false if there is error
    private boolean validateVehicleField(EditText editText, VehicleNum type) {
        // VehicleUtils decides the rule for the given field and vehicle. A null message means the
        // input is valid.
        String errorMessage = VehicleUtils.getInputErrorHint(this, editText, vehicle, type);
        if (errorMessage != null) {
            toastHelper.showToast(errorMessage, true);
            if (type == VehicleNum.BODY) {
                stepTwoPresenter.highlightVin();
            } else if (type == VehicleNum.ENGINE) {
                stepTwoPresenter.highlightEngine();
            }
        }
        // Returns true only when VehicleUtils gave no message.
        return errorMessage == null;
    }

    /**
     * Updates the shared vehicle store before opening the list. It then returns RESULT_OK to the
     * caller and closes the guide, so the back button does not come back here.
     */
    private void openViolationList(Vehicle vehicle) {
        VehicleManager.getInstance().updateVehicle(vehicle, false);
        Intent intent = new Intent(this, ViolationListActivity.class);
        intent.putExtra("extra_vehicle", vehicle);
        intent.putExtra("extra_add_vehicle", true);
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void finishWithResult() {
        setResult(RESULT_NEED_SHOW_NEWS_GUIDE);
        finish();
    }

    /**
     * The positive button opens the violation list with the current vehicle. That vehicle is the
     * server copy if the add request succeeded, and the body and engine numbers stay unfilled.
     */
    private void showSkipDialog() {
        new MessageDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("如果您的行驶证不在身边\n可以跳过此步，待以后完善")
                .setPositiveButton("跳过，以后完善", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openViolationList(vehicle);
                    }
                }).create().show();
    }

    /**
     * Stores the current version code, which lets the stored value be compared with the app
     * version to tell whether this guide was seen in this version.
     */
    private void saveGuideVersion() {
        int versionCode = AppInfoUtils.getVersionCode(AppContext.getContext());
        PreferenceUtils.putInt(PREF_KEY_LAST_ADD_VEHICLE_GUIDE_VERSION, versionCode);
    }

    /**
     * Lazily creates one loading dialog and reuses it. A null or empty message falls back to the
     * default text.
     */
    private void showLoading(String info) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!TextUtils.isEmpty(info)) {
            loadingDialog.setWaveText(info);
        } else {
            loadingDialog.setWaveText("加载中");
        }
        toastHelper.showDialog(loadingDialog, true);
    }

    /**
     * Dismisses whatever dialog the helper is showing, which also closes the network message shown
     * by checkNetwork.
     */
    private void hideLoading() {
        toastHelper.dismissDialog();
    }

    /**
     * One GuideDialog is reused and its image is swapped before each show.
     */
    private void showTipDialog(@DrawableRes int imageId) {
        if (vehicleInfoDialog == null) {
            vehicleInfoDialog = new GuideDialog(this);
        }
        vehicleInfoDialog.setImageResId(imageId);
        vehicleInfoDialog.show();
    }

    /**
     * Creates the notice dialog once, applies the default style on first use, and shows it on
     * every call.
     */
    private void showVehicleTypeDialog() {
        if (vehicleTypeDialog == null) {
            vehicleTypeDialog = new VehicleNoticeDialog(this);
            Dialogs.applyDefaultStyle(vehicleTypeDialog);

        }
        vehicleTypeDialog.show();
    }

    /**
     * Anchors the popup on the root view and passes the current province so the popup knows the
     * current choice.
     */
    private void showCityAliasDialog() {
        if (cityAliasDialog == null) {
            cityAliasDialog = new AliasPopupWindow(this, new ProAliasAdapter.OnAliasClickListener() {
                @Override
                public void onAliasClick(int position, ProAlias proAlias) {
                    selectCityAliasResult(proAlias);
                    cityAliasDialog.dismiss();
                }
            });
        }
        cityAliasDialog.show(mViewIns.getRootView(), stepOnePresenter.getPlateHelper().getProvince());
    }

    /**
     * Opens login and closes the guide, so it is not left under the login screen.
     */
    private void toLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Tells the brand picker to offer a delete action only when the vehicle already has a
     * non-blank brand and type name.
     */
    private void startChooseVehicleBrand() {
        String fullNumber = VehicleUtils.getBrandAndTypeName(vehicle);
        Intent intent = new Intent(this, ChooseVehicleBrandCompatActivity.class);
        boolean hasTypedChars = fullNumber != null && fullNumber.trim().length() > 0;
        intent.putExtra("extra_show_delete", hasTypedChars);
        startActivityForResult(intent, 105);
    }

    /**
     * Sends a page-browsing event under the guide's subordinate channel with the given page name.
     */
    private void trackPageView(String pageName) {
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "新手引导")
                .putString(AnalyticsEventKeys.Common.pageName, pageName)
                .send();
    }

    /**
     * Sends an element-click event with the page name and the element name.
     */
    private void trackElementClick(String pageName, String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, pageName)
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .send();
    }

}
