/*
 * Runs the ticket-payment home screen: the user types or photographs a penalty-decision number,
 * which is checked for length, sent to the server, and then routed to the edit screen in manual or
 * automatic mode. _onCreate wires the clicks, the number field's watcher and focus listener, and
 * the OCR token, then loads the home data. The result is kept in ticketHome for the order-status
 * button and the edit screen. The camera path runs through a permission request, CameraActivity,
 * onActivityResult and OCR parsing, which fills the field and sets ticketNumFromOcr. Network jobs
 * and dialogs go through the shared loader, which is released in _onDestroy.
 */
package cn.briletia.violation.mvp.presenter.ticket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.ad.banner.AdBannerView;
import app.base.api.AdApi;
import app.violation.ticket.ui.TicketHomeView;
import app.violation.ocr.CaptureFileUtils;
import app.violation.ocr.OcrClient;
import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.AppContext;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import permissions.dispatcher.PermissionUtils;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.martin.widget.dialog.ViolationTipDialog;
import cn.briletia.violation.model.beans.ticket.TicketHome;
import cn.briletia.violation.model.beans.violation.vio.TicketInfo;
import cn.briletia.violation.mvp.presenter.ViolationQueryTabActivity;
import cn.briletia.violation.ocr.camera.CameraActivity;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.ResponseResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Action1;

/**
 * Registered as the number field's focus listener, so onFocusChange shows or hides the popup and
 * validates the field when it loses focus.
 */
public class VerifyTicketNumActivity extends RewriteLifecycleActivity<TicketHomeView> implements View.OnFocusChangeListener {

    /**
     * PERMISSIONS_REQUEST_CAMERA is matched in onRequestPermissionsResult, and
     * REQUEST_CODE_VEHICLE_LICENSE in onActivityResult for the ticket-number camera capture.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 301; //请求相机权限
    public static final int REQUEST_CODE_VEHICLE_LICENSE = 220;

    /**
     * Checked after the home data loads; while it is true, the guide is not shown automatically
     * and opens only from the hint link.
     */
    public static final String PREF_KEY_TICKET_HINT_SHOWED = PrefKeys.create("pref_key_ticket_hint_showed");

    /**
     * Markers searched for, in this order, within each OCR line; digits are taken from the marker
     * onward.
     */
    private static final String[] ticketNumPrefixes = {"编号:", "第"};

    /**
     * Owns this screen's network jobs and its loading and message dialogs; it is released in
     * _onDestroy.
     */
    private cn.briletia.common.widget.DialogHelper loader;
    private AdBannerView adBanner;

    @Override
    protected TicketHomeView getViewIns() {
        return new TicketHomeView(this);
    }

    @Override
    protected void _onClick(View view) {
        // Focus is dropped from the number field before any action, so the blur handling in
        // onFocusChange can validate the number and close the popup first.
        mViewIns.clearTicketNoFocus();
        switch (view.getId()) {
            case R.id.tv_tip_notice:
                showTicketHintDialog();
                break;
            case R.id.btn_submit:
                // The old tip is hidden before querying; handleApiError or a status-3 result may
                // show it again.
                mViewIns.setTipVisible(false);
                queryTicket();
                break;
            case R.id.btn_service_intro:
                openServiceIntro();
                break;
            case R.id.iv_violation_tip:
                trackElementClick("罚单代缴首页-告知单按钮");
                showViolationTipDialog();
                break;
            case R.id.tv_violation_query:
                trackElementClick("罚单代缴首页-违章查询按钮");
                openViolationQuery();
                break;
            case R.id.tv_camera:
                trackElementClick("罚单代缴首页-编码识别按钮");
                startScanCameraActivity(this);
                break;
            case R.id.btn_order_status:
                trackElementClick("罚单代缴首页-订单状态");
                // ticketHome stays null until loadTicketHome succeeds, so before then this button
                // does nothing.
                if (ticketHome != null && ticketHome.getOrder_data() != null) {
                    RedirectUtils.openUrl(this, ticketHome.getOrder_data().getUrl());
                }
                break;
            default:
                super._onClick(view);
                break;
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        mViewIns.setClickListeners(this, R.id.tv_tip_notice, R.id.btn_submit, R.id.btn_service_intro, R.id.iv_violation_tip, R.id.tv_violation_query);
        mViewIns.setClickListeners(this, R.id.tv_camera, R.id.btn_order_status);

        mViewIns.setTicketNoWithSeparator(" ", new int[]{4, 4, 4, 4});
        mViewIns.setTicketNoFocusListener(this);
        mViewIns.addTicketNoWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String ticketNo = s.toString();
                // Any edit resets the red error colour that validateTicketNum may have set.
                mViewIns.setTicketNoColor(R.color.textColorPrimary);
                mViewIns.setPopupFeeText(ticketNo);
                mViewIns.setPopupHint((ticketNo.length() <= 0));
                mViewIns.updatePopup();
                // Submit is enabled only when the text has at least ticketNumLength (15)
                // characters; for example, 14 characters keep it disabled and 15 enable it.
                mViewIns.setSubmitEnabled(StringUtils.isNotBlank(mViewIns.getTicketNo()) && mViewIns.getTicketNo().length() >= ticketNumLength);
            }
        });

        loader = new cn.briletia.common.widget.DialogHelper(this);

        adBanner = new AdBannerView(this, 30, false, true, true, true);
        // The banner is attached to the fl_ad_banner container inside this screen's root view.
        adBanner.bindRootViewById(R.id.fl_ad_banner, mViewIns.getRootView());

        initOcr();

        loadTicketHome();
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        // Releases the requests and dialogs registered with the loader.
        loader.release();
    }

    @Override
    public void _onResume() {
        super._onResume();
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "罚单代缴")
                .putString(AnalyticsEventKeys.Common.pageName, "罚单代缴首页")
                .send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture under REQUEST_CODE_VEHICLE_LICENSE is handled; cancelled
        // captures and other request codes do nothing here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_VEHICLE_LICENSE) {
                showLoading("识别中");
                try {
                    // The capture path is computed with the same CaptureFileUtils.getSaveFile call
                    // that startCameraActivity passed to the camera.
                    String outputFilePath = CaptureFileUtils.getSaveFile(VerifyTicketNumActivity.this).getAbsolutePath();
                    OcrClient.recognize(VerifyTicketNumActivity.this, outputFilePath, new OcrClient.OcrCallback() {
                        @Override
                        public void onResult(ResponseResult result) {
                            // An empty JSON payload counts as a failure, the same as an SDK error,
                            // and each callback path closes the loading dialog.
                            if (!TextUtils.isEmpty(result.getJsonRes())) {
                                parseOcrResult(result);
                            } else {
                                onRecognizeFailed();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            onRecognizeFailed();
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown while finding the file or starting recognition are
                    // reported as a failed recognition.
                    onRecognizeFailed();
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the popup and hides the tip; losing focus runs validation, which can
        // turn the text red and disable submit.
        if (hasFocus) {
            mViewIns.setTicketNoColor(R.color.textColorPrimary);
            mViewIns.togglePopup(true);
            mViewIns.setTipVisible(false);
        } else {
            validateTicketNum();
            mViewIns.togglePopup(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // An empty grantResults array, as when the request is interrupted, is handled as a
            // refusal.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraActivity(this);
            } else {
                refuseCameraPermission(this); //权限被拒绝
            }
        }
    }

    // 初始化 OCR 识别服务
    private void initOcr() {
        // The token result is ignored and errors are only printed, so a failed initialisation is
        // not shown to the user.
        OCR.getInstance(AppContext.getContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }

            @Override
            public void onResult(AccessToken result) {
            }
        }, AppContext.getContext());
    }

    private void validateTicketNum() {
        // Only a non-blank number shorter than 15 characters is flagged; for example, 10
        // characters show the tip, disable submit and turn the text red, while a blank field takes
        // the else branch.
        if (!StringUtils.isBlank(mViewIns.getTicketNo()) && mViewIns.getTicketNo().length() < ticketNumLength) {
            mViewIns.setTipText("处罚决定书编号填写错误,请填写正确的处罚决定书编号");
            mViewIns.setTipVisible(true);
            mViewIns.setSubmitEnabled(false);
            mViewIns.setTicketNoColor(R.color.red);
        } else {
            mViewIns.setTicketNoColor(R.color.textColorPrimary);
            mViewIns.setTipVisible(false);
            mViewIns.setSubmitEnabled(true);
        }
    }

    private void loadTicketHome() {
        ApiJob<TicketHome> job = new ApiJob<>(ApiRequests.getNewTicketHome());
        // The job's status config shows a LoadingDialog while the request runs, and the job is
        // registered with loader before execute.
        DialogOptions options = job.getStatusConfig();
        options.setDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
        options.setShowing(true);

        loader.addRequest(job);

        job.successHandler(new Action1<TicketHome>() {
            @Override
            public void call(TicketHome home) {
                ticketHome = home;
                mViewIns.bindHome(home);

                // The guide opens automatically only when the home data has no unpaid ticket
                // number and the hint preference is not true.
                if (home.getNo_paid_ticket() == null || home.getNo_paid_ticket().getTicket_no() == null) {
                    if (!PreferenceUtils.getBoolean(PREF_KEY_TICKET_HINT_SHOWED)) {
                        showTicketHintDialog();
                    }
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleApiError(throwable);
            }
        }).execute();

        // loadBanner is called right after the home job starts, whether or not that job succeeds.
        loadBanner();
    }

    private void handleApiError(Throwable throwable) {
        // Only an APIException with a non-blank detail reaches the user, as the tip text; other
        // failures leave the screen unchanged here.
        if (throwable instanceof APIException) {
            String detail = ((APIException) throwable).getError().getDetail();
            if (StringUtils.isNotBlank(detail)) {
                mViewIns.setTipText(detail);
                mViewIns.setTipVisible(true);
            }
        }
    }

    private void openViolationQuery() {
        ViolationQueryTabActivity.start(this, null);
    }

    private void openServiceIntro() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_url", "https://service.example/1kf");
        intent.putExtra("extra_title", "服务介绍");
        startActivity(intent);
    }

    /**
     * Set when OCR fills the field; openTicketEdit reads it to send the OCR-usage event.
     */
    private boolean ticketNumFromOcr = false;

    private void parseOcrResult(ResponseResult result) {
        // The loading dialog is closed before parsing begins.
        dismissLoading();

        if (result instanceof GeneralResult) {
            GeneralResult ocrResult = (GeneralResult) result;
            for (WordSimple item : ocrResult.getWordList()) {
                String text = item.getWords();
                if (text == null) {
                    continue;
                }

                // The first line containing a marker whose tail has digits wins; for example,
                // "编号:3201 0000 1234567" gives "320100001234567".
                for (int i = 0; i < ticketNumPrefixes.length; i++) {
                    if (text.contains(ticketNumPrefixes[i])) {
                        // Only the text from the first occurrence of the marker onward is used, so
                        // digits before it are dropped; a marker with no digits after it moves on
                        // to the next marker or line.
                        String numStr = extractDigits(text.substring(text.indexOf(ticketNumPrefixes[i])));
                        if (StringUtils.isNotBlank(numStr)) {
                            mViewIns.setTicketNo(numStr);
                            ticketNumFromOcr = true;
                            return;
                        }
                    }
                }

            }

            // 没有匹配到编号关键字时取第一条结果
            if (ocrResult.getWordList() != null && !ocrResult.getWordList().isEmpty()) {
                // As a fallback, digits are taken from the first OCR line only; for example, "No
                // 12AB34" gives "1234".
                WordSimple ticketNo = ocrResult.getWordList().get(0);
                if (ticketNo != null && ticketNo.getWords() != null) {
                    String numStr = extractDigits(ticketNo.getWords());
                    if (StringUtils.isNotBlank(numStr)) {
                        mViewIns.setTicketNo(numStr);
                        ticketNumFromOcr = true;
                        return;
                    }
                }
            }
        }

        // This is reached when the result is not of type GeneralResult, or when no line yields any digits.
        onRecognizeFailed();
    }

    private void onRecognizeFailed() {
        dismissLoading();
        loader.showMessage("未能识别成功，请重新上传", true);
    }

    /**
     * Removes every non-digit character: null input gives null, and a digit-free string gives an
     * empty string, which callers treat as no match.
     */
    private String extractDigits(String str) {
        if (str == null) {
            return null;
        }
        Pattern p = Pattern.compile("[^0-9]");
        Matcher matcher = p.matcher(str);
        return matcher.replaceAll("");
    }


    private LoadingDialog loadingDialog;

    /**
     * One LoadingDialog instance is reused, and blank text falls back to the default label.
     */
    private void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        if (!TextUtils.isEmpty(text)) {
            loadingDialog.setWaveText(text);
        } else {
            loadingDialog.setWaveText("加载中");
        }

        loader.showDialog(loadingDialog, true);
    }

    private void dismissLoading() {
        loader.dismissDialog();
    }




    //权限被拒
    public void refuseCameraPermission(Activity activity) {
        Dialogs.createCameraPermissionDialog(activity).show();
    }

    //打开相机
    public void startCameraActivity(Activity activity) {
        Intent intent = new Intent(activity, CameraActivity.class);
        // The result comes back to onActivityResult under REQUEST_CODE_VEHICLE_LICENSE, and the
        // output path here is the one recognition reads.
        intent.putExtra("outputFilePath", CaptureFileUtils.getSaveFile(AppContext.getContext()).getAbsolutePath());
        intent.putExtra("contentType", "ticketNum");
        intent.putExtra("fromCode", 203);
        activity.startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE);
    }

    public void startScanCameraActivity(Activity activity) {
        // When permission is missing it is requested with PERMISSIONS_REQUEST_CAMERA, and
        // onRequestPermissionsResult opens the camera or shows the refusal dialog.
        if (PermissionUtils.hasSelfPermissions(activity, android.Manifest.permission.CAMERA)) {
            startCameraActivity(activity);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        }
    }

    private void queryTicket() {
        final String ticketNo = mViewIns.getTicketNo();
        // Blank input sends no request.
        if (StringUtils.isBlank(ticketNo)) {
            return;
        }

        ApiJob<TicketInfo> queryJob = new ApiJob<>(ApiRequests.checkTicketNumber(ticketNo));
        DialogOptions options = queryJob.getStatusConfig();
        options.setDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
        options.setShowing(true);

        loader.addRequest(queryJob);
        queryJob.successHandler(new Action1<TicketInfo>() {
            @Override
            public void call(TicketInfo info) {
                if (info == null) {
                    return;
                }
                // The server status decides the route: 2 opens the not-found dialog, 0 opens
                // manual editing, 3 shows a duplicate-submission tip, and any other value opens
                // automatic editing.
                if (info.getStatus() == 2) {
                    showTicketNotFoundDialog(info);
                    trackNextStepClick("点击后弹出查无此罚单编号弹窗");
                } else if (info.getStatus() == 0) {
                    // When the server returns no number, the typed one is copied in so the edit
                    // screen receives it.
                    if (StringUtils.isBlank(info.getTicket_no())) {
                        info.setTicket_no(mViewIns.getTicketNo());
                    }
                    openTicketEdit(false, info);
                    trackNextStepClick("点击后跳转到信息填写页面");
                } else if (info.getStatus() == 3) {
                    mViewIns.setTipText("重复提交");
                    mViewIns.setTipVisible(true);
                } else {
                    openTicketEdit(true, info);
                    trackNextStepClick("点击后跳转到自动验证页面");
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleApiError(throwable);
            }
        }).execute();
    }

    private void loadBanner() {
        // Only a non-null response binds its bids to the banner.
        new ApiJob<SatelLinkGroupResponse>(AdApi.getSatelLinkGroup("685623802014")).successHandler(new Action1<SatelLinkGroupResponse>() {
            @Override
            public void call(SatelLinkGroupResponse bids) {
                if (bids == null) {
                    return;
                }
                adBanner.bindAdGroup(bids.getBids());

            }
        }).execute();
    }

    private TicketHome ticketHome;

    private void openTicketEdit(boolean autoMode, TicketInfo ticketInfo) {
        if (ticketNumFromOcr) {
            // Reports OCR use with the number in ticketInfo, which is either the server's number
            // or the one copied from the field.
            trackOcrUsed(ticketInfo.getTicket_no());
        }
        Intent intent = new Intent(VerifyTicketNumActivity.this, TicketEditActivity.class);
        intent.putExtra("extra_auto_mode", autoMode);
        intent.putExtra("extra_auto_fill_ticket_info", ticketInfo);
        // The unpaid ticket from the home data is passed as the user-filled info, or null if the
        // home data never loaded.
        intent.putExtra("extra_user_filled_ticket_info", ticketHome == null ? null : ticketHome.getNo_paid_ticket());
        startActivity(intent);
    }

    /**
     * The minimum text length the watcher requires to enable submit and that validateTicketNum
     * accepts without flagging.
     */
    private final int ticketNumLength = 15;

    private void showTicketNotFoundDialog(final TicketInfo info) {
        final MessageDialog dialog = new MessageDialog.Builder(this)
                .setTitle("提  示")
                .setMessage("未查询到罚单信息，请核验正确无误后继续提交，因罚单信息不正确而产生的滞纳金将由您自行承担")
                .setNegativeButton("稍后再试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackNotFoundDialogClick("罚单代缴首页-查无此编号弹窗-稍后再试按钮");
                    }
                })
                .setPositiveButton("继续提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continuing after a not-found result still opens manual editing, with the
                        // typed number filled in if the server left it blank.
                        if (StringUtils.isBlank(info.getTicket_no())) {
                            info.setTicket_no(mViewIns.getTicketNo());
                        }
                        openTicketEdit(false, info);
                        trackNotFoundDialogClick("罚单代缴首页-查无此编号弹窗-继续提交按钮");
                    }
                }).create();

        dialog.show();
    }

    private void trackNextStepClick(String result) {
        SensorsTracker.create("ticketNextStepClick")
                .putString(AnalyticsEventKeys.Ticket.clickResults, result)
                .send();
    }

    private void trackOcrUsed(String ticketNo) {
        SensorsTracker.create("usedOcrTicket").putString(AnalyticsEventKeys.Ticket.ticketNumber, ticketNo)
                .send();
    }

    private void trackElementClick(String element) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "罚单代缴首页")
                .putString(AnalyticsEventKeys.Common.elementName, element)
                .send();
    }

    private void showViolationTipDialog() {
        new ViolationTipDialog(this).show();
    }

    /**
     * Sends the same appElementClick event shape as trackElementClick, with the not-found dialog's
     * button name as the element.
     */
    private void trackNotFoundDialogClick(String element) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "罚单代缴首页")
                .putString(AnalyticsEventKeys.Common.elementName, element)
                .send();
    }

    /**
     * Opened from the hint link and automatically after the home data loads.
     */
    private void showTicketHintDialog() {
        TicketGuideDialog dialog = new TicketGuideDialog(this);
        dialog.show();
    }
}
