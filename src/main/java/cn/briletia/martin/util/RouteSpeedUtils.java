/*
 * Finds the highest segment max speed of a day's route, skipping null segments. It returns 0.0 for
 * a null route or a null or empty segment list, and also when every speed is negative.
 */
package cn.briletia.martin.util;

import cn.briletia.martin.model.beans.life.onroad.RouteByDay;
import cn.briletia.martin.model.beans.life.onroad.Segment;

public class RouteSpeedUtils {
    public static double maxSpeedOf(RouteByDay routeByDay) {
        double maxSpeed = 0.0;
        if (routeByDay != null && routeByDay.getSegments() != null && !routeByDay.getSegments().isEmpty()) {
            for (Segment segment : routeByDay.getSegments()) {
                if (segment != null) {
                    maxSpeed = Math.max(maxSpeed, segment.getMax_speed());
                }
            }
        }
        return maxSpeed;
    }
}
