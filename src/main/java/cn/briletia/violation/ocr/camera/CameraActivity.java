package cn.briletia.violation.ocr.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import cn.briletia.martin.R;

/**
 * 拍照页：预览相机画面，按下快门后把照片写入 outputFilePath，返回 RESULT_OK；
 * 取消或拍摄失败返回 RESULT_CANCELED。contentType 决定提示文字（general 行驶证，ticketNum 罚单）。
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_TICKET_NUM = "ticketNum";

    private Camera camera;
    private String outputFilePath;
    private boolean taking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_camera);
        outputFilePath = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);

        TextView hint = findViewById(R.id.camera_hint);
        hint.setText(CONTENT_TYPE_TICKET_NUM.equals(getIntent().getStringExtra(KEY_CONTENT_TYPE))
                ? R.string.ocr_camera_hint_ticket : R.string.ocr_camera_hint_license);

        SurfaceView preview = findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);

        findViewById(R.id.camera_take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.camera_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (RuntimeException | IOException e) {
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void takePicture() {
        if (taking) {
            return;
        }
        if (camera == null || outputFilePath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        taking = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                setResult(savePicture(data) ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });
    }

    private boolean savePicture(byte[] data) {
        if (data == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFilePath);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            releaseCamera();
        }
    }
}
