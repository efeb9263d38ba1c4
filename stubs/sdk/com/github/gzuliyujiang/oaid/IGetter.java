package com.github.gzuliyujiang.oaid;

/**
 * Stand-in for Android_CN_OAID's result callback (JitPack only, not served).
 */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
