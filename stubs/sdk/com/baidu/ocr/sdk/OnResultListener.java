/*
 * Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk, not served by any registry).
 * Recognition needs the vendor's server and a licence, so this stand-in recognises nothing:
 * every call reports an OCRError and the user types the plate or number by hand.
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OCRError error);
}
