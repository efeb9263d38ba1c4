/*
 * Holds the display options that CustomDialog.bindContent reads, filled through a chained Builder.
 * Options that are never set keep Java defaults: false flags, resource 0 and null text.
 */
package cn.briletia.account.activity.settings;

public class DialogConfig {
    public boolean showIcon;
    public int iconRes;
    public boolean showPositive;
    public boolean showNegative;
    public int backgroundRes;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public int positiveBackground;
    public int negativeBackground;

    public static class Builder {
        /**
         * The builder fills one instance and build returns that same instance, so setter calls
         * after build still change the returned config.
         */
        private DialogConfig config = new DialogConfig();

        public Builder setShowIcon(boolean show) {
            config.showIcon = show;
            return this;
        }

        public DialogConfig build() {
            return config;
        }

        public Builder setBackgroundRes(int background) {
            config.backgroundRes = background;
            return this;
        }

        public Builder setNegativeBackground(int background) {
            config.negativeBackground = background;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            config.negativeText = text;
            return this;
        }

        public Builder setIconRes(int res) {
            config.iconRes = res;
            return this;
        }

        public Builder setPositiveBackground(int background) {
            config.positiveBackground = background;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            config.positiveText = text;
            return this;
        }

        public Builder setShowNegative(boolean show) {
            config.showNegative = show;
            return this;
        }

        public Builder setShowPositive(boolean show) {
            config.showPositive = show;
            return this;
        }
    }
}
