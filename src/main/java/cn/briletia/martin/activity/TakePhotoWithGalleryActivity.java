package cn.briletia.martin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import cn.briletia.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 取一张照片：extra_is_show_gallery 为 true 时从相册选，否则用相机拍。
 * 成功时照片存成本地文件，路径放在 extra_out_photo_path 返回；取消时 RESULT_CANCELED。
 */
public class TakePhotoWithGalleryActivity extends Activity {
    public static final String EXTRA_IS_SHOW_GALLERY = "extra_is_show_gallery";
    public static final String EXTRA_OUT_PHOTO_PATH = "extra_out_photo_path";
    private static final String TAG = "TakePhotoWithGallery";
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final String STATE_PHOTO_PATH = "photo_path";

    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
            return;
        }
        photoPath = new File(getPhotoDir(), "photo_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        try {
            if (getIntent().getBooleanExtra(EXTRA_IS_SHOW_GALLERY, false)) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_GALLERY);
            } else {
                Uri output = FileProvider.getUriForFile(this, "cn.briletia.martin.fileprovider", new File(photoPath));
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
                capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(capture, REQUEST_CAMERA);
            }
        } catch (RuntimeException e) {
            // 没有相册或相机应用
            Logger.errorWithThrowable(TAG, "no activity for photo", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO_PATH, photoPath);
    }

    private File getPhotoDir() {
        File dir = new File(getCacheDir(), "photos");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean ok = false;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
                ok = copy(data.getData(), new File(photoPath));
            } else if (requestCode == REQUEST_CAMERA) {
                ok = new File(photoPath).length() > 0;
            }
        }
        if (ok) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUT_PHOTO_PATH, photoPath));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean copy(Uri from, File to) {
        try (InputStream in = getContentResolver().openInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "copy photo failed", e);
            return false;
        }
    }
}
