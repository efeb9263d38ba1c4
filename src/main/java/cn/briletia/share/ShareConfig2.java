package cn.briletia.share;

/**
 * Global URL settings; setInstance overrides the built-in default.
 */
public abstract class ShareConfig2 {
    public abstract String getBaseUrl();

    public abstract String getUrlSuffix();

    private static ShareConfig2 instance = null;

    public static ShareConfig2 getInstance() {
        // Falls back to the default until a config is set; setInstance(null) restores it.
        return instance != null ? instance : defaultConfig;
    }

    public static void setInstance(ShareConfig2 config) {
        instance = config;
    }

    private static ShareConfig2 defaultConfig = new ShareConfig2() {
        @Override
        public String getBaseUrl() {
            return "http://www.sharehost.example";
        }

        @Override
        public String getUrlSuffix() {
            return "";
        }
    };
}
