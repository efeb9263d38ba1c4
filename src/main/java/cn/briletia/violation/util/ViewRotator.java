/*
 * Starts a rotate animation with the given pivot and duration, and the view keeps the final angle.
 */
package cn.briletia.violation.util;

import android.view.View;
import android.view.animation.RotateAnimation;

public class ViewRotator {

    /**
     * @param pivotXType RotateAnimation.RELATIVE_TO_SELF/RotateAnimation.ABSOLUTE
     * @param pivotYType RotateAnimation.RELATIVE_TO_SELF/RotateAnimation.ABSOLUTE
     */
    public static void rotate(View view, Float fromDegrees, Float toDegrees, int pivotXType, Float pivotXValue,
                              int pivotYType,Float pivotYValue, long duration, boolean fillAfter) {
        RotateAnimation rotate;
        // Here fillAfter picks the direction: false swaps the angles, so 0 and 180 animate from
        // 180 to 0.
        if (fillAfter) {
            rotate = new RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        } else {
            rotate = new RotateAnimation(toDegrees, fromDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        }
        rotate.setDuration(duration);
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }
}
