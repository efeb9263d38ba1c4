package com.bykv.vk.openvk;

/**
 * Stand-in for the Pangle (CSJ) init settings (vendor aar, not served): the builder keeps what it is
 * given.
 */
public class TTVfConfig {
    private String appId;
    private String appName;
    private boolean debug;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private final TTVfConfig config = new TTVfConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            return this;
        }

        public Builder themeStatus(int themeStatus) {
            return this;
        }

        public Builder titleBarTheme(int titleBarTheme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder paid(boolean paid) {
            return this;
        }

        public Builder asyncInit(boolean async) {
            return this;
        }

        public Builder keywords(String keywords) {
            return this;
        }

        public Builder data(String data) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public TTVfConfig build() {
            return config;
        }
    }
}
