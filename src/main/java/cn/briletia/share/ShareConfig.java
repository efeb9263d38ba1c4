/*
 * Supplies the base address and URL suffix for sharing through a replaceable global instance.
 * Until setInstance is called, or after it is given null, getInstance falls back to the built-in
 * default.
 */
package cn.briletia.share;

public abstract class ShareConfig {
    public abstract String getBaseUrl();

    public abstract String getUrlSuffix();

    private static ShareConfig instance = null;

    public static ShareConfig getInstance() {
        return instance != null ? instance : defaultConfig;
    }

    public static void setInstance(ShareConfig config) {
        instance = config;
    }

    private static ShareConfig defaultConfig = new ShareConfig() {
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
