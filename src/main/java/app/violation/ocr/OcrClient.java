package app.violation.ocr;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.sdk.model.ResponseResult;

import java.io.File;

/**
 * 文字识别：行驶证识别和通用文字识别（罚单编号），结果原样交给回调。
 */
public class OcrClient {

    public interface OcrCallback {
        void onResult(ResponseResult result);

        void onError(String error);
    }

    /**
     * 行驶证识别，结果的 json 为行驶证各项（见 OcrResultModel）
     */
    public static void recognizeVehicleLicense(Context context, String filePath, final OcrCallback callback) {
        OcrRequestParams params = new OcrRequestParams();
        params.setImageFile(new File(filePath));
        OCR.getInstance(context).recognizeVehicleLicense(params, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                callback.onResult(result);
            }

            @Override
            public void onError(OCRError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    /**
     * 通用文字识别，结果为逐行文字
     */
    public static void recognize(Context context, String filePath, final OcrCallback callback) {
        GeneralBasicParams params = new GeneralBasicParams();
        params.setImageFile(new File(filePath));
        OCR.getInstance(context).recognizeGeneralBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                callback.onResult(result);
            }

            @Override
            public void onError(OCRError error) {
                callback.onError(error.getMessage());
            }
        });
    }
}
