/*
 * Lets the user supply one licence photo: either the vehicle licence, with both pages in one
 * picture, or the right page of the driver licence, as chosen by EXTRA_LICENCE_TYPE. onCreate sets
 * the texts and, if the caller passed an existing picture URL, loads it through ImageLoader.
 * Tapping retake opens SelectLicenceDialog, and its result flows through onActivityResult into
 * setPicture. setPicture shows the local bitmap and starts a watermarked upload whose callbacks
 * switch the progress and failure views and store the uploaded URL. The complete button returns
 * that URL, or simply backs out when an unchanged existing picture is still acceptable.
 */
package cn.briletia.violation.activity.vehicle;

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
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.util.BitmapUtils;
import cn.briletia.martin.util.ImageUploader;
import cn.briletia.martin.widget.RoundImageView;
import cn.briletia.martin.R;

import java.io.File;

/**
 * 只需要上传一张照片的证件
 */
public class OneImageLicenceActivity extends BaseFrameActivity {
    /**
     * Result keys: the uploaded URL comes back under the vehicle key or the driver key, matching
     * the licence type.
     */
    public static final String EXTRA_OUT_VEHICLE_LICENCE_URL = "extra_out_vehicle_licence_url";
    public static final String EXTRA_OUT_DRIVER_LICENCE_RIGHT_URL = "extra_out_driver_licence_right_url";

    /**
     * Input keys: existing picture URLs per licence type, a flag marking the existing picture as
     * rejected, and the licence type, which defaults to TYPE_VEHICLE_LICENCE.
     */
    public static final String EXTRA_VEHICLE_LICENCE_PATH = "extra_vehicle_licence_path";
    public static final String EXTRA_DRIVER_LICENCE_RIGHT_PATH = "extra_driver_licence_right_path";
    public static final String EXTRA_LICENCE_ERROR = "extra_licence_error";
    public static final String EXTRA_LICENCE_TYPE = "extra_licence_type";

    public static final int TYPE_VEHICLE_LICENCE = 1;
    public static final int TYPE_DRIVER_LICENCE = 2;


    /**
     * Request codes used when starting SelectLicenceDialog. onActivityResult uses them to tell
     * which licence a result belongs to and to choose the default picture type.
     */
    private final int vehicleType = 1;
    private final int driverType = 2;

    /**
     * vehicleBackPath and driverRightPath hold the uploaded URL for each type and are null after a
     * failed upload. currentPicturePath is what previewPicture opens: an incoming URL, a local
     * file or an uploaded URL.
     */
    private int licenceType;
    private String vehicleBackPath = null;
    private String driverRightPath = null;
    private String currentPicturePath = null;
    /**
     * pictureChanged becomes true once a new picture is chosen. From then on onCompleteClick
     * requires an upload result instead of backing out.
     */
    private boolean pictureChanged = false;
    private boolean fromLocal = false;

    private ImageUploader uploader;
    private ImageLoader imageLoader;

    private ViewGroup progressLayout;
    private ViewGroup failureLayout;
    private TextView progressText;

    private RoundImageView licenceImage;
    private ImageView placeholderIcon;
    private TextView failureHint;

    private TextView retakeButton;
    private TextView tipText;
    private ImageView sampleImage;
    private TextView firstNote;
    private TextView secondNote;
    private TextView thirdNote;
    private TextView fourthNote;

    /**
     * True when the caller passed a non-blank URL for the current licence type. It drives both the
     * initial reload in onCreate and the early exit in onCompleteClick.
     */
    private boolean hasExistingPicture() {
        String extraPath;
        if (licenceType == TYPE_DRIVER_LICENCE) {
            extraPath = getIntent().getStringExtra(EXTRA_DRIVER_LICENCE_RIGHT_PATH);
        } else {
            extraPath = getIntent().getStringExtra(EXTRA_VEHICLE_LICENCE_PATH);
        }
        return StringUtils.isNotBlank(extraPath);
    }

    private boolean canShowImage() {
        return true;
    }

    /**
     * GIF paths are rejected before any decode or upload. Otherwise the decoded bitmap is shown at
     * once as a local preview, with its corner radius cleared, while the upload runs.
     */
    private void setPicture(String path, int pictureType) {
        if (path.endsWith(".gif")) {
            ToastUtils.makeText(this, "图片格式不可用，请重新上传").show();
            return;
        }

        if (fromLocal) {
            setCurrentPath(path);
        }

        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, path);
        licenceImage.setImageBitmap(bitmap);
        licenceImage.setBorderRadius(0);

        uploadPicture(path, pictureType);
    }

    /**
     * Defers the view update through handler and applies the bitmap the loader holds for path.
     * canShowImage returns true, so the placeholder icon is made visible as well.
     */
    private void showUploadedPicture(final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = imageLoader.getBitmap(path);
                placeholderIcon.setVisibility(canShowImage() ? View.VISIBLE : View.GONE);
                licenceImage.setImageBitmap(bitmap);
                licenceImage.setBorderRadius(0);
            }
        });
    }

    private void setCurrentPath(String path) {
        currentPicturePath = path;
    }

    /**
     * Only PICTURE_TYPE_LICENCE_PAGE_LEFT_AND_RIGHT stores into vehicleBackPath. Every other type,
     * including the driver right page, goes to driverRightPath.
     */
    private void setUploadedPath(String path, int pictureType) {
        if (pictureType == SelectLicenceDialog.PICTURE_TYPE_LICENCE_PAGE_LEFT_AND_RIGHT) {
            vehicleBackPath = path;
        } else  {
            driverRightPath = path;
        }
    }

    /**
     * Displays an incoming picture. It relabels the button for a retake and preloads the caller's
     * URL, then hands the URL to showUploadedPicture once loading finishes. Progress and failure
     * callbacks do nothing, so the layout stays as it was.
     */
    private void reupload() {
        retakeButton.setText("重新上传");
        String extraPath;
        if (licenceType == TYPE_VEHICLE_LICENCE) {
            extraPath = getIntent().getStringExtra(EXTRA_VEHICLE_LICENCE_PATH);
        } else {
            extraPath = getIntent().getStringExtra(EXTRA_DRIVER_LICENCE_RIGHT_PATH);
        }
        imageLoader.preload(extraPath, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadFinish(String url, Bitmap bitmap) {
                showUploadedPicture(url);
            }

            @Override
            public void onProgressChange(String url, int percent) {

            }

            @Override
            public void onLoadFailed(String url, Exception e) {

            }
        });
    }

    /**
     * The local licenceType shadows the field and holds a SelectLicenceDialog picture type.
     * requestCode (1 for vehicle, 2 for driver) tells onActivityResult which licence the result
     * belongs to.
     */
    private void selectLicencePicture(boolean isDriverLicence) {
        int requestCode;
        int licenceType;
        if (isDriverLicence) {
            requestCode = driverType;
            licenceType = SelectLicenceDialog.PICTURE_TYPE_DRIVER_LICENCE_PAGE_RIGHT;
        } else {
            requestCode = vehicleType;
            licenceType = SelectLicenceDialog.PICTURE_TYPE_LICENCE_PAGE_LEFT_AND_RIGHT;
        }

        Intent intent = new Intent(this, SelectLicenceDialog.class);
        intent.putExtra(SelectLicenceDialog.EXTRA_PICTURE_TYPE, licenceType);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens DisplayPhotoActivity for currentPicturePath, with a flag saying whether it is a local
     * file. With no path, it shows a toast saying the photo does not exist instead.
     */
    private void previewPicture() {
        Intent intent = new Intent(this, DisplayPhotoActivity.class);
        if (!StringUtils.isBlank(currentPicturePath)) {
            intent.putExtra("extra_photo_path", currentPicturePath);
            intent.putExtra("extra_photo_is_from_local", fromLocal);
            startActivity(intent);
            overridePendingTransition(R.anim.preview_enter, 0);
        } else {
            String text = licenceType == TYPE_DRIVER_LICENCE ? "驾驶证右页照片不存在" : "行驶证正副页照片不存在";
            ToastUtils.makeText(this, text).show();
        }
    }

    /**
     * The views are captured as final locals so the anonymous callback can use them. Before the
     * upload, the progress overlay and image are shown and the failure views are hidden.
     */
    private void uploadPicture(String path, final int pictureType) {
        final ViewGroup localProgress = progressLayout;
        final ViewGroup localFailure = failureLayout;
        final View localPlaceholder = placeholderIcon;
        final View localImage = licenceImage;
        final View localHint = failureHint;
        final TextView localRetake = retakeButton;
        final TextView localProgressText = progressText;

        localProgress.setVisibility(View.VISIBLE);
        localImage.setVisibility(View.VISIBLE);
        localFailure.setVisibility(View.GONE);
        localPlaceholder.setVisibility(View.GONE);
        localHint.setVisibility(View.GONE);
        uploader.uploadWithWatermark(path, "图片仅用于违章缴费", new ImageUploader.UploadCallback() {
            @Override
            public void onProgress(int progress) {
                // Callbacks that arrive after the activity is destroyed are dropped, so they never
                // touch its views.
                if (isDestroyed()) return;
                // Clamps the value to 0..100 for display, so 130 shows as 100% and -5 as 0%.
                progress = Math.min(100, Math.max(0, progress));
                localProgressText.setText(progress + "%");
            }

            @Override
            public void onSuccess(String url) {
                if (isDestroyed()) return;

                localProgress.setVisibility(View.GONE);
                localImage.setVisibility(View.VISIBLE);
                localPlaceholder.setVisibility(canShowImage() ? View.VISIBLE : View.GONE);
                localHint.setVisibility(View.GONE);
                localRetake.setText("重新上传");

                // The URL is stored for onCompleteClick. For pictures that are not local, it also
                // becomes the preview path.
                setUploadedPath(url, pictureType);
                if (!fromLocal) {
                    setCurrentPath(url);
                }

                String type = licenceType == TYPE_DRIVER_LICENCE ? "驾驶证右页上传成功" : "行驶证正副页上传成功";
                ToastUtils.makeText(OneImageLicenceActivity.this, type).show();
            }

            @Override
            public void onError(String message) {
                if (isDestroyed()) return;

                localProgress.setVisibility(View.GONE);
                localFailure.setVisibility(View.VISIBLE);
                localImage.setVisibility(View.INVISIBLE);
                localHint.setVisibility(View.VISIBLE);

                // Clearing the stored URL makes onCompleteClick refuse to finish until a later
                // upload succeeds. The image is made INVISIBLE, so it keeps its layout space
                // behind the failure views.
                setUploadedPath(null, pictureType);

                String type = licenceType == TYPE_DRIVER_LICENCE ? "驾驶证右页上传失败" : "行驶证正副页上传失败";
                ToastUtils.makeText(OneImageLicenceActivity.this, type).show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_image_licence;
    }

    protected boolean isDefaultFeatureEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        // Registers this activity as the click listener for retake and the image. onCreate later
        // configures several of these views, so they must already be bound when it runs.
        super.initViews();

        retakeButton = findViewById(R.id.retake_button);
        retakeButton.setOnClickListener(this);

        licenceImage = findViewById(R.id.licence_image);
        licenceImage.setOnClickListener(this);

        progressLayout = findViewById(R.id.progress_layout);
        failureLayout = findViewById(R.id.failure_layout);
        progressText = findViewById(R.id.progress_text);
        placeholderIcon = findViewById(R.id.placeholder_icon);
        failureHint = findViewById(R.id.failure_hint);

        tipText = findViewById(R.id.licence_tip_text);
        sampleImage = findViewById(R.id.sample_image);

        firstNote = findViewById(R.id.first_note);
        secondNote = findViewById(R.id.second_note);
        thirdNote = findViewById(R.id.third_note);
        fourthNote = findViewById(R.id.fourth_note);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selection changes nothing. The picture type in the result wins, and the
        // default applies only when the extra is missing; SelectLicenceDialog copies its incoming
        // extras into the result, so the type is normally present.
        if (requestCode == vehicleType && resultCode == RESULT_OK) {
            pictureChanged = true;
            String path = data.getStringExtra(SelectLicenceDialog.EXTRA_OUT_PICTURE_PATH);
            int pictureType = data.getIntExtra(SelectLicenceDialog.EXTRA_PICTURE_TYPE, SelectLicenceDialog.PICTURE_TYPE_LICENCE_PAGE_LEFT_AND_RIGHT);
            setPicture(path, pictureType);
        }

        if (requestCode == driverType && resultCode == RESULT_OK) {
            pictureChanged = true;

            String path = data.getStringExtra(SelectLicenceDialog.EXTRA_OUT_PICTURE_PATH);
            int pictureType = data.getIntExtra(SelectLicenceDialog.EXTRA_PICTURE_TYPE, SelectLicenceDialog.PICTURE_TYPE_DRIVER_LICENCE_PAGE_RIGHT);
            setPicture(path, pictureType);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete_button:
                onCompleteClick();
                break;
            case R.id.retake_button:
                selectLicencePicture(licenceType == TYPE_DRIVER_LICENCE);
                break;
            case R.id.licence_image:
                previewPicture();
                break;
            default:
                super.onClick(v);
        }
    }

    public void onCompleteClick() {
        // An existing picture that was not replaced and not flagged as rejected needs no new
        // result, so the screen just closes through onBackPressed.
        if (hasExistingPicture() && !pictureChanged && !getIntent().getBooleanExtra(EXTRA_LICENCE_ERROR, false)) {
            onBackPressed();
            return;
        }

        // Otherwise a stored upload URL is required. If the upload is pending or has failed, the
        // URL is null, and a toast asks for the picture instead.
        if (licenceType == TYPE_VEHICLE_LICENCE) {
            if (StringUtils.isNotBlank(vehicleBackPath)) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_OUT_VEHICLE_LICENCE_URL, vehicleBackPath);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.makeText(this, "请上传行驶证正副页").show();
            }
        } else {
            if (StringUtils.isNotBlank(driverRightPath)) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_OUT_DRIVER_LICENCE_RIGHT_URL, driverRightPath);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.makeText(this, "请上传驾驶证右页").show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A type other than 1 or 2 matches neither branch, so the layout defaults remain and
        // currentPicturePath stays null.
        licenceType = getIntent().getIntExtra(EXTRA_LICENCE_TYPE, TYPE_VEHICLE_LICENCE);
        if (licenceType == TYPE_VEHICLE_LICENCE) {
            setTitle("上传行驶证");

            firstNote.setVisibility(View.GONE);
            secondNote.setText(Html.fromHtml(getString(R.string.vehicle_licence_note_second)));
            thirdNote.setText(Html.fromHtml(getString(R.string.vehicle_licence_note_third)));
            fourthNote.setText(Html.fromHtml(getString(R.string.vehicle_licence_note_fourth)));

            currentPicturePath = getIntent().getStringExtra(EXTRA_VEHICLE_LICENCE_PATH);

        } else if (licenceType == TYPE_DRIVER_LICENCE) {
            setTitle("上传驾驶证");

            sampleImage.setImageResource(R.drawable.driver_licence_sample);
            tipText.setText("驾驶证仅用于违章缴费服务");
            firstNote.setText(Html.fromHtml(getString(R.string.driver_licence_note_first)));
            secondNote.setText(Html.fromHtml(getString(R.string.driver_licence_note_second)));
            thirdNote.setVisibility(View.GONE);
            fourthNote.setVisibility(View.GONE);
            licenceImage.setImageResource(R.drawable.driver_licence_placeholder);

            currentPicturePath = getIntent().getStringExtra(EXTRA_DRIVER_LICENCE_RIGHT_PATH);
        }

        // The loader and uploader are created before reupload, which uses the loader.
        imageLoader = ImageLoader.getInstance();
        uploader = new ImageUploader(this);

        if (hasExistingPicture()) {
            reupload();
        }
    }
}
