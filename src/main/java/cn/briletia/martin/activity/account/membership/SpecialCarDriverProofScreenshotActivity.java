/*
 * Lets the user pick a screenshot proving either income or identity, in a mode chosen by a boolean
 * extra that defaults to income, and returns its path to the caller. On create, a path passed in
 * the intent is reloaded through ImageLoader; otherwise a sample image for the mode is shown, and
 * titles and hints follow the mode. A picked file is decoded for preview and handed to
 * ImagePreviewLoader together with the progress and retry views. Confirming returns screenshotPath
 * with RESULT_OK, or shows a prompt while it is empty.
 */
package cn.briletia.martin.activity.account.membership;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.violation.vehicle.SelectLicenceDialog;
import cn.briletia.martin.util.BitmapUtils;
import cn.briletia.martin.util.ImagePreviewLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;

public class SpecialCarDriverProofScreenshotActivity extends BaseActivity {
    /**
     * Extra key used both ways: the caller passes an existing path in, and confirm returns the
     * chosen path under the same key.
     */
    public static String EXTRA_SCREENSHOT_PATH = "extra_screenshot_path";
    /**
     * Boolean extra selecting income mode (true) or identity mode (false); onCreate treats a
     * missing extra as true.
     */
    public static String EXTRA_UPLOAD_INCOME_PROOF = "extra_upload_income_proof";

    private TextView topHintView;
    private TextView bottomHintView;
    private TextView uploadButton;
    ImageView previewView;
    TextView progressView;

    private ViewGroup progressContainer;
    private TextView uploadFailedView;

    private boolean incomeMode = true;

    ImageLoader imageUploader;
    private ImagePreviewLoader previewLoader;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_special_car_driver_proof;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        incomeMode = getIntent().getBooleanExtra(EXTRA_UPLOAD_INCOME_PROOF, true);
        imageUploader = ImageLoader.getInstance();
        previewLoader = new ImagePreviewLoader(this);
        // Both branches touch views, so initViews must already have bound them.
        if (hasScreenshotPath()) {
            retryUpload();
        } else {
            if (incomeMode) {
                previewView.setImageResource(R.drawable.img_didi_income_screenshot);
            } else {
                previewView.setImageResource(R.drawable.img_didi_identity_screenshot);
            }
        }
        applyHints();
    }

    private boolean hasScreenshotPath() {
        return StringUtils2.isNotEmpty(getIntent().getStringExtra(EXTRA_SCREENSHOT_PATH));
    }

    @Override
    protected void initViews() {
        topHintView = (TextView) findViewById(R.id.tv_top_hint);
        bottomHintView = (TextView) findViewById(R.id.tv_bottom_hint);
        uploadButton = (TextView) findViewById(R.id.tv_upload);
        uploadButton.setOnClickListener(this);
        previewView = (ImageView) findViewById(R.id.iv_preview);
        progressContainer = (ViewGroup) findViewById(R.id.fl_progress);
        progressView = (TextView) findViewById(R.id.tv_progress);
        uploadFailedView = (TextView) findViewById(R.id.tv_upload_failed);
    }

    private void retryUpload() {
        uploadButton.setText("重新上传");
        String imagePath = getIntent().getStringExtra(EXTRA_SCREENSHOT_PATH);
        imageUploader.loadImage(imagePath, new ScreenshotDownloadCallback(this));
    }


    /**
     * Posts to the base handler, so UploadProgressRunnable updates the progress text on the
     * handler's thread rather than the caller's.
     */
    private void showUploadProgress(final String percent) {
        handler.post(new UploadProgressRunnable(this, percent));
    }


    /**
     * Path handed back by confirm; while it is null or empty, confirm keeps the screen open.
     */
    String screenshotPath = null;

    private void applyHints() {
        if (incomeMode) {
            setTitle("上传专车收入证明");
            topHintView.setText(getString(R.string.special_car_income_screenshot_top_hint));
            bottomHintView.setText(getString(R.string.special_car_income_screenshot_bottom_hint));
        } else {
            setTitle("专车司机身份证明");
            // Only the identity top hint is parsed as HTML; the other hints are set as plain
            // strings.
            topHintView.setText(Html.fromHtml(getString(R.string.special_car_identity_screenshot_top_hint)));
            bottomHintView.setText(getString(R.string.special_car_identity_screenshot_bottom_hint));
        }
    }

    private void pickScreenshot() {
        Intent intent = new Intent(this, SelectLicenceDialog.class);
        // Request code 1 is the only code this activity handles in onActivityResult.
        intent.putExtra("extra_picture_type", 2);
        startActivityForResult(intent, 1);
    }

    private void onPictureSelected(String path) {
        // If the file cannot be decoded into a bitmap, the selection is ignored and nothing is
        // loaded.
        Bitmap bitmap = BitmapUtils.loadBitmap(this, path);
        if (bitmap != null) {
            previewView.setImageBitmap(bitmap);
            loadPreview(path);
        }
    }

    private void loadPreview(String path) {
        ViewGroup container = progressContainer;
        ImageView imageView = previewView;
        View retry = uploadFailedView;
        TextView upload = uploadButton;

        // Shows the progress area and hides the failure view before loading; the listener gets all
        // four views so it can update them when the load finishes.
        container.setVisibility(View.VISIBLE);
        retry.setVisibility(View.GONE);

        previewLoader.load(path, new PreviewLoadListener(this, container, imageView, retry, upload));
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_screenshot_example:
                openExample();
                break;
            case R.id.tv_upload:
                pickScreenshot();
                break;
            case R.id.btn_sure:
                confirm();
                break;
            default:
                super.onClick(v);
        }
    }

    private void openExample() {
        if (incomeMode) {
            RedirectUtils.openUrlWithType(this, "http://links.example/Ky", "上传专车收入证明", 1);
        } else {
            RedirectUtils.openUrlWithType(this, "http://links.example/Kz", "个人资料证明", 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("extra_out_picture_path");
            onPictureSelected(path);
        }
    }

    private void confirm() {
        // An empty path keeps the screen open with a prompt that matches the mode.
        if (StringUtils2.isEmpty(screenshotPath)) {
            if (incomeMode) {
                ToastUtils.makeText(this, "请上传专车司机收入证明").show();
            } else {
                ToastUtils.makeText(this, "请上传专车司机身份证明").show();
            }
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_SCREENSHOT_PATH, screenshotPath);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
