/*
 * Raises spanned text by a fraction of the paint's ascent, using the same shift when measuring and
 * drawing so layout and rendering agree.
 */
package cn.briletia.martin.util;

import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class AdjustableSuperscriptSpan extends SuperscriptSpan {
    private float shiftRatio = 0.5f;

    public AdjustableSuperscriptSpan() {
        super();
    }

    public AdjustableSuperscriptSpan(float shiftRatio) {
        super();
        this.shiftRatio = shiftRatio;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        float ascent = tp.ascent();
        // Ascent is negative, so a positive ratio shifts upward; ascent -20 with ratio 0.5 gives
        // -10.
        tp.baselineShift += (int) (ascent * shiftRatio);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        updateDrawState(tp);
    }

}
