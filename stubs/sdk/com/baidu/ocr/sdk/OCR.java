/*
 * Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk, not served by any registry).
 * Recognition needs the vendor's server and a licence, so this stand-in recognises nothing:
 * every call reports an OCRError and the user types the plate or number by hand.
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

public class OCR {

    private static OCR instance;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** No vendor server: the token is never granted. */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onError(new OCRError(OCRError.ErrorCode.SERVICE_UNAVAILABLE, "OCR service not available"));
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        listener.onError(new OCRError(OCRError.ErrorCode.SERVICE_UNAVAILABLE, "OCR service not available"));
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        listener.onError(new OCRError(OCRError.ErrorCode.SERVICE_UNAVAILABLE, "OCR service not available"));
    }
}
