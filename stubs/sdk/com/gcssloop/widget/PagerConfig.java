package com.gcssloop.widget;

/**
 * Stand-in for pager-layoutmanager's PagerConfig (com.gcssloop.widget, not served by any
 * registry): the speed of the page snap scroll.
 */
public class PagerConfig {
    private static float millisecondsPreInch = 60f;

    public static float getMillisecondsPreInch() {
        return millisecondsPreInch;
    }

    public static void setMillisecondsPreInch(float millisecondsPreInch) {
        PagerConfig.millisecondsPreInch = millisecondsPreInch;
    }
}
