/*
 * Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk, not served by any registry).
 * Recognition needs the vendor's server and a licence, so this stand-in recognises nothing:
 * every call reports an OCRError and the user types the plate or number by hand.
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public static class ErrorCode {
        public static final int SERVICE_UNAVAILABLE = 283504;
    }

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
