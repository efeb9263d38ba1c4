package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK's request manager (vendor aar, not served). There is no ad
 * server here: every splash request is answered with no fill through onError.
 */
public class KsLoadManager {
    /** Error code of a request that got no ad. */
    public static final int ERROR_NO_FILL = 40003;

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        listener.onRequestResult(0);
        listener.onError(ERROR_NO_FILL, "no fill");
    }
}
