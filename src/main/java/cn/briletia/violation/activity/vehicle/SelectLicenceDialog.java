/*
 * A chooser activity that shows a sample and hints for the requested picture type, then gets a
 * photo either from TakePhotoActivity or from the system image picker. The returned path is passed
 * back under EXTRA_OUT_PICTURE_PATH together with the extras the activity was started with.
 * Callers such as OneImageLicenceActivity therefore get EXTRA_PICTURE_TYPE back unchanged.
 */
package cn.briletia.violation.activity.vehicle;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.violation.vehicle.TakePhotoActivity;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.util.UriUtils;

public class SelectLicenceDialog extends BaseActivity {

    public static final String EXTRA_PICTURE_TYPE = "extra_picture_type";
    public static final String EXTRA_OUT_PICTURE_PATH = "extra_out_picture_path";

    /**
     * Picture type codes passed in EXTRA_PICTURE_TYPE. initContent picks the title, sample image
     * and hints from them.
     */
    public static final int PICTURE_TYPE_LICENCE_PAGE_LEFT = 0;
    public static final int PICTURE_TYPE_LICENCE_PAGE_RIGHT = 1;
    public static final int PICTURE_TYPE_SPECIAL_CAR_DRIVER_INCOME_PROOF = 2;
    public static final int PICTURE_TYPE_SPECIAL_CAR_DRIVER_IDENTITY_PROOF = 3;
    public static final int PICTURE_TYPE_DRIVER_LICENCE_PAGE_RIGHT = 4;
    public static final int PICTURE_TYPE_LICENCE_PAGE_LEFT_AND_RIGHT = 5;

    private TextView mainText;
    private ImageView pictureImage;
    private View hintView;

    private TextView subtitleText;
    private TextView noteText;

    /**
     * Request codes that separate camera results from gallery results in onActivityResult.
     */
    private final int requestTake = 1;
    private final int requestGallery = 2;

    private void initContent() {
        // Without the extra the type is -1, which finishes the activity.
        int pictureType = getIntent().getIntExtra(EXTRA_PICTURE_TYPE, -1);
        if (pictureType < 0) {
            finish();
        }

        // The generic note is set first. The both-pages case replaces it with plain text.
        noteText.setText(Html.fromHtml(getString(R.string.licence_photo_note)));
        switch (pictureType) {
            case PICTURE_TYPE_LICENCE_PAGE_LEFT:
                mainText.setText("行驶证左页");
                pictureImage.setImageResource(R.drawable.licence_left_sample);
                break;
            case PICTURE_TYPE_LICENCE_PAGE_RIGHT:
                mainText.setText("行驶证右页");
                pictureImage.setImageResource(R.drawable.licence_right_sample);
                break;
            case PICTURE_TYPE_LICENCE_PAGE_LEFT_AND_RIGHT:
                mainText.setVisibility(View.INVISIBLE);
                pictureImage.setImageResource(R.drawable.licence_both_sample);
                subtitleText.setText("请上传清晰的行驶证正副页");
                noteText.setText("行驶证需要皮套");
                findViewById(R.id.licence_sample_tip).setVisibility(View.VISIBLE);
                break;
            // Proof documents have no sample, so the title, sample image and hint container are
            // hidden. An unknown non-negative type leaves the layout defaults.
            case PICTURE_TYPE_SPECIAL_CAR_DRIVER_IDENTITY_PROOF:
            case PICTURE_TYPE_SPECIAL_CAR_DRIVER_INCOME_PROOF:
                mainText.setVisibility(View.INVISIBLE);
                pictureImage.setVisibility(View.INVISIBLE);
                hintView.setVisibility(View.INVISIBLE);
                break;
            case PICTURE_TYPE_DRIVER_LICENCE_PAGE_RIGHT:
                mainText.setText("驾驶证右页");
                subtitleText.setText(Html.fromHtml(getString(R.string.driver_licence_page_right_subtitle)));
                pictureImage.setImageResource(R.drawable.driver_licence_right_sample);
                break;
        }
    }

    /**
     * The incoming extras are copied after the path, which keeps the original picture type in the
     * result. Because they are added afterwards, an incoming extra with the same key as the path
     * would overwrite it.
     */
    private void finishWithPicture(String path) {
        Intent data = new Intent();
        data.putExtra(EXTRA_OUT_PICTURE_PATH, path);
        data.putExtras(getIntent().getExtras());
        setResult(RESULT_OK, data);
        finish();
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, requestGallery);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_licence;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mainText = findViewById(R.id.title_view);
        pictureImage = findViewById(R.id.picture_image);
        hintView = findViewById(R.id.select_picture_container);

        subtitleText = findViewById(R.id.subtitle_text);
        noteText = findViewById(R.id.note_text);

        initContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestTake) {
            // A cancelled or empty result does nothing, so the chooser stays open for another try.
            // The camera returns its file path under extra_out_photo_path.
            if (resultCode == RESULT_OK && data != null) {
                String outPath = data.getStringExtra("extra_out_photo_path");
                finishWithPicture(outPath);
            }
        }

        if (requestCode == requestGallery) {
            if (resultCode == RESULT_OK && data != null) {
                String outPath = UriUtils.getFilePath(this, data.getData());
                finishWithPicture(outPath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.licence_take_photo_button:
                // The incoming extras, including the picture type, are forwarded to the camera
                // screen.
                Intent intent = new Intent(this, TakePhotoActivity.class);
                intent.putExtras(getIntent().getExtras());
                startActivityForResult(intent, requestTake);
                break;
            case R.id.gallery_button:
                openGallery();
                break;
            case R.id.licence_dialog_cancel:
                finish();
                break;
            default:
                super.onClick(v);
        }
    }
}
