/*
 * Lets a driver pick, upload and return one proof screenshot: income proof or identity proof,
 * chosen by a boolean extra that defaults to income. An existing image URL passed in the intent is
 * preloaded and displayed; otherwise a mode-specific placeholder is shown. A new picture comes
 * back from SelectLicenceDialog and is decoded, displayed and uploaded with ImageUploader, and the
 * resulting URL is kept in uploadedPath. Confirming returns that URL as RESULT_OK under
 * EXTRA_SCREENSHOT_PATH, the same key callers use to pass the current image in.
 */
package cn.briletia.account.activity.membership;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.util.BitmapUtils;
import cn.briletia.martin.util.ImageUploader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.violation.activity.vehicle.SelectLicenceDialog;

import java.io.File;

public class SpecialCarDriverProofScreenshotActivity extends BaseFrameActivity {

    /**
     * Key used both for the incoming existing image and for the outgoing uploaded URL.
     */
    public static String EXTRA_SCREENSHOT_PATH = "extra_screenshot_path";
    public static String EXTRA_UPLOAD_INCOME_PROOF = "extra_upload_income_proof";

    private boolean isIncomeProof = true; //收入证明/身份信息: true/false

    /**
     * Set only by a successful upload. An image passed in through the intent does not fill it, so
     * confirming without a new upload shows a reminder toast instead of returning.
     */
    private String uploadedPath = null;

    private ImageUploader uploader;
    private ImageLoader imageLoader;

    private TextView titleView;
    private TextView descriptionView;

    private ViewGroup progressContainer;
    private TextView progressText;
    private TextView retryButton;
    private TextView failureView;
    private ImageView screenshotView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screenshot;
    }

    // a screen setting the base screens do not read
    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode is read before the placeholder and texts are chosen, since both depend on it; a
        // missing extra means income proof.
        isIncomeProof = getIntent().getBooleanExtra(EXTRA_UPLOAD_INCOME_PROOF, true);

        imageLoader = ImageLoader.getInstance();
        uploader = new ImageUploader(this);

        if (hasScreenshotPath()) {
            downloadScreenshot();
        } else {
            if(isIncomeProof) {
                screenshotView.setImageResource(R.drawable.income_default);
            }else{
                screenshotView.setImageResource(R.drawable.idcard_default);
            }
        }

        initContent();
    }

    private boolean hasScreenshotPath() {
        // Read from the intent on each call; a blank or missing value means there is no existing
        // image.
        String screenshotPath = getIntent().getStringExtra(EXTRA_SCREENSHOT_PATH);
        return StringUtils.isNotBlank(screenshotPath);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.screenshot_title_view);
        descriptionView = findViewById(R.id.criteria_description);


        retryButton = findViewById(R.id.capture);
        retryButton.setOnClickListener(SpecialCarDriverProofScreenshotActivity.this);

        screenshotView = findViewById(R.id.screenshot);
        progressContainer = findViewById(R.id.progress_container);
        progressText = findViewById(R.id.progress_text);
        failureView = findViewById(R.id.failure_text);
    }

    private void showScreenshot(String filePath) {
        // If decoding fails, nothing changes and no upload starts.
        Bitmap newScreenshot = BitmapUtils.decodeSampledBitmap(this, filePath);
        if (newScreenshot == null) {
            return;
        }
        screenshotView.setImageBitmap(newScreenshot);
        // The upload starts only after the local preview is shown.
        uploadScreenshot(filePath);
    }

    private void confirmScreenshot() {
        // The reminder toast wording follows the current mode.
        if (StringUtils.isNotBlank(uploadedPath)) {
            Intent data = new Intent();
            data.putExtra(EXTRA_SCREENSHOT_PATH, uploadedPath);
            setResult(RESULT_OK, data);
            finish();
        } else {
            if(isIncomeProof) {
                ToastUtils.makeToast(this, "请上传专车司机收入证明").show();
            }else{
                ToastUtils.makeToast(this, "请上传专车司机身份证明").show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.capture:
                pickScreenshot();
                break;
            case R.id.ensure:
                confirmScreenshot();
                break;
                case R.id.show_instructions:
                openInstructions();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void openInstructions() {
        if(isIncomeProof){
            // Opens the instructions page for the current mode through RedirectUtils.
            RedirectUtils.openUrl(this, "http://u.short-link.example/Ky", "上传专车收入证明", 1);
        }else {
            RedirectUtils.openUrl(this, "http://u.short-link.example/Kz", "个人资料证明", 1);
        }

    }

    private void pickScreenshot() {
        Intent pickIntent = new Intent(this, SelectLicenceDialog.class);
        pickIntent.putExtra("extra_picture_type", 2);
        // Request code 1 is the only one onActivityResult handles.
        startActivityForResult(pickIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other codes and cancelled picks are ignored, and super is not called.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            String filePath = data.getStringExtra("extra_out_picture_path");
            showScreenshot(filePath);
        }
    }

    private void uploadScreenshot(String filePath) {
        final ViewGroup progress = progressContainer;
        final View image = screenshotView;
        final View failure = failureView;
        final TextView retry = retryButton;

        // The progress overlay is shown and any earlier failure message hidden before the upload
        // starts.
        progress.setVisibility(View.VISIBLE);
        failure.setVisibility(View.GONE);

        uploader.upload(filePath, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                // On success, the image is shown, the button is relabelled for re-upload, and
                // uploadedPath takes the returned URL, replacing any earlier one.
                progress.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                failure.setVisibility(View.GONE);
                retry.setText("重新上传");
                uploadedPath = url;
                ToastUtils.makeToast(SpecialCarDriverProofScreenshotActivity.this, "上传成功").show();
            }

            @Override
            public void onProgress(int percent) {
                // Clamps the reported percent into 0 to 100, so 130 shows as 100% and -5 as 0%.
                percent = Math.min(100, Math.max(0, percent));
                progressText.setText(percent + "%");
            }

            @Override
            public void onError(String errorMsg) {
                progress.setVisibility(View.GONE);
                // The image is made invisible rather than gone. uploadedPath keeps any earlier
                // successful URL, so a previous upload can still be confirmed.
                image.setVisibility(View.INVISIBLE);
                failure.setVisibility(View.VISIBLE);
                ToastUtils.makeToast(SpecialCarDriverProofScreenshotActivity.this, "上传失败，请重新上传").show();
            }
        });
    }

    private void initContent() {
        if (isIncomeProof) {
            setTitle("上传专车收入证明");
            titleView.setText(getString(R.string.upload_income_proof_text));
            descriptionView.setText(getString(R.string.requirements_incomeproof_txt));
        } else {
            setTitle("专车司机身份证明");
            // Only the identity summary string is parsed as HTML; the other texts are set as plain
            // strings.
            titleView.setText(Html.fromHtml(getString(R.string.identity_requirement_summary_txt)));
            descriptionView.setText(getString(R.string.requirements_of_identity));
        }
    }

    private void downloadScreenshot() {
        // The button is relabelled at once because an image already exists; progress and failures
        // reported by the loader are ignored.
        retryButton.setText("重新上传");
        String screenshotPath = getIntent().getStringExtra(EXTRA_SCREENSHOT_PATH);
        imageLoader.preload(screenshotPath, new ImageLoader.ImageLoadListener() {
            @Override
            public void onProgressChange(String path, int percent) {
                // nothing to do
            }

            @Override
            public void onLoadFailed(String path, Exception e) {
                // nothing to do
            }

            @Override
            public void onLoadFinish(String url, Bitmap bitmap) {
                displayScreenshotAsync(url);
            }
        });
    }

    private void displayScreenshotAsync(final String url) {
        // The bitmap is fetched again from the loader by URL and set inside a Runnable posted to
        // the screen's handler, not directly in the loader callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap screenshot = imageLoader.getBitmap(url);
                screenshotView.setImageBitmap(screenshot);
            }
        });
    }
}
