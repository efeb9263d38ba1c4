package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.common.tools.qrcode.util.QRCodeUtil;
import cn.briletia.common.task.BaseTask;

/**
 * Builds the bitmap of a QRCodeView's content off the UI thread, as large as the view's content
 * area (at least its minimum size).
 */
public class QRCodeTask extends BaseTask {
    private final String content;
    private final int size;
    private final int seed;
    private Bitmap result;

    public QRCodeTask(QRCodeView view, Context context, String content, int seed) {
        super(context);
        this.content = content;
        this.size = view.getContentSize();
        this.seed = seed;
    }

    @Override
    protected Object doInBackground(Void... params) {
        result = QRCodeUtil.createQRCodeBitmap(content, size, size, "UTF-8", "M", "0", Color.BLACK, Color.WHITE);
        return result == null ? -1 : RESULT_SUCCESS;
    }

    public Bitmap getResult() {
        return result;
    }

    public boolean isSucceeded() {
        return isSuccess(getTaskResult());
    }
}
