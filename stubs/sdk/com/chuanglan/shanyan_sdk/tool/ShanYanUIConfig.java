package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Shanyan SDK's theme of the one-tap page (see OneKeyLoginManager). The settings go
 * nowhere, as there is no one-tap page here. The builder's setters keep the letters the
 * app calls them by; their vendor names are not known.
 */
public class ShanYanUIConfig {
    private ShanYanUIConfig() {
    }

    public static class Builder {
        public Builder S1(Drawable d) { return this; }
        public Builder N1(Drawable d) { return this; }
        public Builder Q1(Drawable d) { return this; }
        public Builder O1(Drawable d) { return this; }
        public Builder Z1(Drawable d) { return this; }
        public Builder T1(int v) { return this; }
        public Builder P1(int v) { return this; }
        public Builder U1(int v) { return this; }
        public Builder Y1(int v) { return this; }
        public Builder R1(int v) { return this; }
        public Builder X1(boolean v) { return this; }
        public Builder W1(boolean v) { return this; }
        public Builder L1(String name, String url) { return this; }
        public Builder M1(String name, String url) { return this; }
        public Builder K1(int baseColor, int clauseColor) { return this; }
        public Builder V1(String text) { return this; }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
