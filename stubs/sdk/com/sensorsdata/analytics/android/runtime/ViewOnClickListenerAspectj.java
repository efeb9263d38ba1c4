package com.sensorsdata.analytics.android.runtime;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.aspectj.lang.JoinPoint;

/**
 * Stand-in for SensorsData's AspectJ click hook (the old autotrack runtime, not in the served SDK):
 * a click woven by hand is handed on to the served SDK's trackViewAppClick.
 */
public class ViewOnClickListenerAspectj {
    private static final ViewOnClickListenerAspectj INSTANCE = new ViewOnClickListenerAspectj();

    public static ViewOnClickListenerAspectj aspectOf() {
        return INSTANCE;
    }

    public void onViewClickAOP(JoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        if (args != null && args.length > 0 && args[0] instanceof View) {
            SensorsDataAPI.sharedInstance().trackViewAppClick((View) args[0]);
        }
    }
}
