package com.github.gzuliyujiang.oaid;

/**
 * Stand-in for Android_CN_OAID's IGetter (the library is not served): receives the OAID or the
 * error.
 */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
