package com.kwad.sdk.api;

import com.kwad.sdk.api.model.SplashAdExtraData;

/**
 * Stand-in for the Kuaishou ad SDK's request description (vendor aar, not served): the ad slot id,
 * the back link and the splash options.
 */
public class KsScene {
    private final long posId;
    private final String backUrl;
    private final SplashAdExtraData splashExtraData;

    private KsScene(Builder builder) {
        posId = builder.posId;
        backUrl = builder.backUrl;
        splashExtraData = builder.splashExtraData;
    }

    public long getPosId() {
        return posId;
    }

    public static class Builder {
        private final long posId;
        private String backUrl;
        private SplashAdExtraData splashExtraData;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder setBackUrl(String backUrl) {
            this.backUrl = backUrl;
            return this;
        }

        public Builder setSplashExtraData(SplashAdExtraData splashExtraData) {
            this.splashExtraData = splashExtraData;
            return this;
        }

        public KsScene build() {
            return new KsScene(this);
        }
    }
}
