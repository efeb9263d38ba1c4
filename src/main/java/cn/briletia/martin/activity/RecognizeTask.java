package cn.briletia.martin.activity;

import android.content.Context;

import app.violation.ocr.OcrClient;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.model.RecognizeResult;
import cn.briletia.violation.ocr.camera.OcrResultModel;

import com.baidu.ocr.sdk.model.ResponseResult;

import java.util.concurrent.CountDownLatch;

/**
 * Reads a vehicle licence photo with the licence OCR: the result is a RecognizeResult, or 0 when
 * nothing could be read (the fields are then typed by hand).
 */
public class RecognizeTask extends BaseTask {
    private static final int RESULT_FAILED = 0;

    private final String imagePath;
    private String json;

    public RecognizeTask(Context context, String imagePath) {
        super(context);
        this.imagePath = imagePath;
        setErrorMessage(RESULT_FAILED, "识别失败，请手动填写");
        setShowErrorMessage(true);
    }

    @Override
    protected Object doInBackground(Void... params) {
        final CountDownLatch done = new CountDownLatch(1);
        OcrClient.recognizeVehicleLicense(context, imagePath, new OcrClient.OcrCallback() {
            @Override
            public void onResult(ResponseResult result) {
                json = result.getJsonRes();
                done.countDown();
            }

            @Override
            public void onError(String error) {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            return RESULT_FAILED;
        }
        OcrResultModel model;
        try {
            model = json == null ? null : JsonUtils2.fromJson(json, OcrResultModel.class);
        } catch (RuntimeException e) {
            model = null;
        }
        if (model == null || model.getWords_result() == null) {
            return RESULT_FAILED;
        }
        OcrResultModel.WordsResult words = model.getWords_result();
        // 注册日期如 20150312
        String date = wordsOf(words.getRegistrationDate());
        long time = date.isEmpty() ? 0 : TimeUtils3.parseTime("yyyyMMdd", date);
        return new RecognizeResult(wordsOf(words.getLicensePlateNumber()), wordsOf(words.getEngineNumber()), time);
    }

    private static String wordsOf(OcrResultModel.WordsResult.WordsBean bean) {
        return bean == null || bean.getWords() == null ? "" : bean.getWords().trim();
    }
}
