/*
 * Draws a gauge: a glow ring and white inner disc, an optional tick dial, a background arc and a
 * progress arc painted with a rotated sweep gradient, plus optional value, unit, title and left,
 * right and bottom labels. The attribute constructors run readAttributes before initPaints, so
 * styled widths, sizes and colours feed the paint and geometry setup. Values become angles through
 * degreePerValue, normally sweepAngle / maxValue. updateValue sets currentAngle at once or
 * animates it, and onDraw sweeps the progress arc by currentAngle. onMeasure returns a fixed
 * square built from padding, progressWidth, diameter and margin, whatever the parent offers.
 */
package cn.briletia.martin.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.FontManager;

public class ColorArcProgressBar extends View {
    /**
     * the rect of big arc
     */
    private RectF arcRect;

    /**
     * center x
     */
    private float centerX;

    /**
     * center y
     */
    private float centerY;

    /**
     * the background paint of big arc
     */
    private Paint bgArcPaint;

    /**
     * the progress paint of big arc
     */
    private Paint progressArcPaint;

    /**
     * value paint
     */
    private TextPaint valuePaint;

    /**
     * unit paint
     */
    private Paint hintPaint;

    /**
     * title paint
     */
    private Paint titlePaint;

    /**
     * progress gradient
     */
    private SweepGradient sweepGradient;

    /**
     * long line paint
     */
    private Paint dialPaint;

    /**
     * matrix
     */
    private Matrix matrix;

    /**
     * arc start angle
     */
    private float startAngle = 135;

    /**
     * arc total angle
     */
    private float sweepAngle = 270;

    /**
     * current value
     */
    private float currentValue = 0;

    /**
     * currentAngle is the progress arc's sweep in degrees that onDraw uses; lastAngle holds its
     * value at the moment updateValue last started a change and serves as the animation's start.
     */
    private float lastAngle;
    private float currentAngle;

    /**
     * diameter
     */
    private int diameter = 500;

    /**
     * the max value
     */
    private float maxValue = 60;

    /**
     * background arc width
     */
    private float bgArcWidth = dpToPx(2);

    /**
     * progress arc width
     */
    private float progressWidth = dpToPx(10);

    /**
     * value text size
     */
    private float valueTextSize = dpToPx(60);

    /**
     * unit text size
     */
    private float hintSize = dpToPx(15);

    /**
     * title text size
     */
    private float titleSize = dpToPx(13);

    private String hintColor = "#676767";

    private String dialColor = "#111111";

    private String minorDialColor = "#111111";

    /**
     * With the defaults 270 / 60 this is 4.5 degrees per unit, so a value of 20 sweeps 90 degrees.
     */
    private float degreePerValue;

    private boolean showTitle;
    private boolean showValue;
    private boolean showUnit;
    private boolean showDial;

    private Paint glowPaint;

    private ValueAnimator animator;

    private int animDuration = 1000;

    /**
     * Set from is_need_animate; this field, not updateValue's parameter, decides whether a change
     * is animated.
     */
    private boolean animate = true;

    private boolean enabled = true;

    /**
     * Band widths around the arc. margin separates the progress stroke's outer edge from the dial,
     * padding is the length of a major tick, gap is the length of a minor one, and glowWidth is
     * how far the glow ring extends past the inner disc.
     */
    private float padding = dpToPx(13);

    private final int margin = dpToPx(8);

    private float gap = dpToPx(5);

    private float glowWidth = dpToPx(2);

    private boolean showLeftText;
    private boolean showRightText;
    private boolean showBottomText;

    private float leftTextSize = dpToPx(12);
    private float rightTextSize = dpToPx(12);
    private float bottomTextSize = dpToPx(12);

    private Paint leftTextPaint;
    private Paint rightTextPaint;
    private Paint bottomTextPaint;

    private String leftText = "";
    private String rightText = "";
    private String bottomText = "";

    private Rect leftTextBounds = new Rect();
    private Rect rightTextBounds = new Rect();

    private String unit;
    private String title;

    private Paint innerCirclePaint;

    private PaintFlagsDrawFilter drawFilter;

    private ContentTextColorMode contentTextColorMode = ContentTextColorMode.SINGLE_COLOR;

    /**
     * readAttributes replaces this with start, middle, end, end; the sweep gradient spreads the
     * four stops evenly around the full circle.
     */
    private @ColorInt int[] gradientColors = {Color.GREEN, Color.YELLOW, Color.RED, Color.RED};

    /**
     * Indexed by the rounded current value, and holds round(maxValue) + 1 entries when set.
     */
    private @ColorInt int[] progressColors;//每个数值对应的内容文字颜色

    private @ColorInt int bgArcColor = Color.BLACK;//大圆环背景颜色

    private @ColorInt int leftTextColor = Color.parseColor("#a1a1a1");//左文字颜色

    private @ColorInt int unitColor = Color.parseColor("#a1a1a1");//单位 颜色

    private @ColorInt int bottomTextColor = Color.parseColor("#a1a1a1");//底部文字颜色

    private @ColorInt int valueTextColor = Color.parseColor("#a1a1a1");

    private @ColorInt int startColor = Color.WHITE;
    private @ColorInt int endColor = Color.WHITE;
    private @ColorInt int bgColor = Color.parseColor("#ECEBEC");


    public enum ContentTextColorMode {
        SINGLE_COLOR(0),
        MULTIPLE_COLOR_WITH_THE_CHANGE_OF_PROGRESS(1);

        private int value;

        ContentTextColorMode(int value) {
            this.value = value;
        }

        /**
         * Linear search by the attribute integer; returns null when none matches. onDraw then
         * falls back to valueTextColor unless progressColors has been set.
         */
        public static ContentTextColorMode valueOf(int value) {
            ContentTextColorMode[] typeArray = ContentTextColorMode.values();
            for (int i = 0; i < typeArray.length; i++) {
                if (typeArray[i].value == value) {
                    return typeArray[i];
                }
            }
            return null;
        }
    }


    /**
     * Without attributes readAttributes is skipped, so the field initial values apply and every
     * show flag stays false.
     */
    public ColorArcProgressBar(Context context) {
        super(context, null);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs. With padding 26, progressWidth 20, margin 16 and a diameter
        // of 300 px, the view is 26 * 2 + 20 + 300 + 16 * 2 = 404 px square.
        setMeasuredDimension( (int) (padding * 2 + progressWidth + diameter + margin * 2),
                (int) (padding * 2 + progressWidth + diameter + margin * 2));
    }

    private int dpToPx(float dp) {
        // Rounds half away from zero: 13 dp at density 2.625 is 34.125 + 0.5, truncated to 34.
        // Field initialisers may call this because they run after super() has set the context.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? 0.5f : -0.5f));
    }

    /**
     * 初始化相关属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorArcProgressBar);

        sweepAngle = a.getInteger(R.styleable.ColorArcProgressBar_sweep_angle, 270);
        bgArcWidth = a.getDimension(R.styleable.ColorArcProgressBar_back_width, dpToPx(2));
        progressWidth = a.getDimension(R.styleable.ColorArcProgressBar_front_width, dpToPx(10));
        leftTextSize = a.getDimension(R.styleable.ColorArcProgressBar_left_text_size, dpToPx(12));
        rightTextSize = a.getDimension(R.styleable.ColorArcProgressBar_right_text_size, dpToPx(12));
        bottomTextSize = a.getDimension(R.styleable.ColorArcProgressBar_bottom_text_size, dpToPx(12));
        // Without the attribute, the value text falls back to 12 dp, not the field's initial 60
        // dp.
        valueTextSize = a.getDimension(R.styleable.ColorArcProgressBar_value_text_size, dpToPx(12));
        showTitle = a.getBoolean(R.styleable.ColorArcProgressBar_is_need_title, false);
        showValue = a.getBoolean(R.styleable.ColorArcProgressBar_is_need_content, false);
        showUnit = a.getBoolean(R.styleable.ColorArcProgressBar_is_need_unit, false);
        showDial = a.getBoolean(R.styleable.ColorArcProgressBar_is_need_dial, false);
        showLeftText = a.getBoolean(R.styleable.ColorArcProgressBar_is_need_left_text, false);
        showRightText = a.getBoolean(R.styleable.ColorArcProgressBar_is_need_right_text, false);
        showBottomText = a.getBoolean(R.styleable.ColorArcProgressBar_is_need_bottom_text, false);
        animate = a.getBoolean(R.styleable.ColorArcProgressBar_is_need_animate, true);
        unit = a.getString(R.styleable.ColorArcProgressBar_unit);
        title = a.getString(R.styleable.ColorArcProgressBar_title);
        leftText = a.getString(R.styleable.ColorArcProgressBar_left_text);
        rightText = a.getString(R.styleable.ColorArcProgressBar_right_text);
        bottomText = a.getString(R.styleable.ColorArcProgressBar_bottom_text);
        currentValue = a.getFloat(R.styleable.ColorArcProgressBar_current_value, 0);
        maxValue = a.getFloat(R.styleable.ColorArcProgressBar_max_value, 60);

        int progressColor1 = a.getColor(R.styleable.ColorArcProgressBar_start_color, 0xFF00FF00);
        // Middle and end default to the start colour, so setting only start_color gives a
        // one-colour arc. The end colour is listed twice so the gradient holds it past the arc's
        // end instead of blending back toward the start.
        int progressColor2 = a.getColor(R.styleable.ColorArcProgressBar_middle_color, progressColor1);
        int progressColor3 = a.getColor(R.styleable.ColorArcProgressBar_end_color, progressColor1);

        gradientColors = new int[]{progressColor1, progressColor2, progressColor3, progressColor3};

        bgArcColor = a.getColor(R.styleable.ColorArcProgressBar_back_color, Color.BLACK);
        leftTextColor = a.getColor(R.styleable.ColorArcProgressBar_left_text_color, leftTextColor);
        unitColor = a.getColor(R.styleable.ColorArcProgressBar_unit_color, unitColor);
        bottomTextColor = a.getColor(R.styleable.ColorArcProgressBar_bottom_text_color, bottomTextColor);
        valueTextColor = a.getColor(R.styleable.ColorArcProgressBar_value_text_color, valueTextColor);

        startColor = a.getColor(R.styleable.ColorArcProgressBar_start_color_inner_cir, startColor);
        endColor = a.getColor(R.styleable.ColorArcProgressBar_end_color_inner_cir, endColor);
        bgColor = a.getColor(R.styleable.ColorArcProgressBar_bg_color_inner_cir, bgColor);
        glowWidth = a.getDimension(R.styleable.ColorArcProgressBar_inner_cir_width, dpToPx(2));

        CharSequence[] colorArr = a.getTextArray(R.styleable.ColorArcProgressBar_content_text_colors);

        int modeID = a.getInt(R.styleable.ColorArcProgressBar_content_text_c_mode, ContentTextColorMode.SINGLE_COLOR.value);

        contentTextColorMode = ContentTextColorMode.valueOf(modeID);

        // Per-value colours are read only in the multiple-colour mode and only when the array has
        // one entry per value 0..round(maxValue). With maxValue 60 that is 61 colour strings, each
        // parsed with Color.parseColor.
        if (contentTextColorMode == ContentTextColorMode.MULTIPLE_COLOR_WITH_THE_CHANGE_OF_PROGRESS && colorArr != null && colorArr.length == (Math.round(maxValue) + 1)) {
            progressColors = new int[colorArr.length];
            for (int i = 0; i < colorArr.length; i++) {
                progressColors[i] = Color.parseColor(colorArr[i].toString());
            }
        }

        // Runs updateValue with the maxValue read above; since is_need_animate defaults to true, a
        // styled current_value is animated up from angle 0.
        setCurrentValues(currentValue);

        setMaxValues(maxValue);

        a.recycle();
    }

    /**
     * init Paints
     */
    private void initPaints() {

        // The diameter, rect and centre are computed here from the widths current at this point.
        // Of the later setters only setProgressWidth and setDiameter recompute the rect and centre.
        diameter = ScreenUtils.dpToPx(getContext(), 155);

        arcRect = new RectF();
        // The rect is inset on every side by half the progress stroke plus padding and margin, so
        // the stroke and dial fit in the measured square. With the numbers from onMeasure the
        // inset is 10 + 26 + 16 = 52, and the rect spans 52 to 352 of 404.
        arcRect.top = 0 + progressWidth / 2 + padding + margin;
        arcRect.left = 0 + progressWidth / 2 + padding + margin;
        arcRect.right = diameter + (progressWidth / 2 + padding + margin);
        arcRect.bottom = diameter + (progressWidth / 2 + padding + margin);

        // Half the measured side, e.g. 404 / 2 = 202, which is also 52 + 300 / 2, the rect's
        // centre.
        centerX = (padding * 2 + progressWidth + diameter + margin * 2) / 2.0f;
        centerY = (padding * 2 + progressWidth + diameter + margin * 2) / 2.0f;

        dialPaint = new Paint();
        dialPaint.setAntiAlias(true);
        dialPaint.setColor(Color.parseColor(dialColor));

        bgArcPaint = new Paint();
        bgArcPaint.setAntiAlias(true);
        bgArcPaint.setStyle(Paint.Style.STROKE);
        bgArcPaint.setStrokeWidth(bgArcWidth);
        bgArcPaint.setColor(bgArcColor);
        bgArcPaint.setStrokeCap(Paint.Cap.BUTT);

        progressArcPaint = new Paint();
        progressArcPaint.setAntiAlias(true);
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setStrokeCap(Paint.Cap.BUTT);
        progressArcPaint.setStrokeWidth(progressWidth);
        progressArcPaint.setColor(0xFF00FF00);

        valuePaint = new TextPaint();
        valuePaint.setAntiAlias(true);
        Typeface impact = FontManager.getInstance(AppContext.getContext()).getTypeface("Impact.ttf");
        valuePaint.setTypeface(impact);
        valuePaint.setFakeBoldText(true);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(valueTextColor);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        hintPaint = new Paint();
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(hintSize);
        hintPaint.setColor(Color.parseColor(hintColor));
        hintPaint.setTextAlign(Paint.Align.CENTER);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(Color.parseColor(hintColor));
        titlePaint.setTextAlign(Paint.Align.CENTER);

        leftTextPaint = new Paint();
        leftTextPaint.setAntiAlias(true);
        leftTextPaint.setTextSize(leftTextSize);
        leftTextPaint.setColor(leftTextColor);
        leftTextPaint.setTextAlign(Paint.Align.CENTER);


        rightTextPaint = new Paint();
        rightTextPaint.setAntiAlias(true);
        rightTextPaint.setTextSize(rightTextSize);
        rightTextPaint.setColor(leftTextColor);
        rightTextPaint.setTextAlign(Paint.Align.CENTER);

        bottomTextPaint = new Paint();
        bottomTextPaint.setAntiAlias(true);
        bottomTextPaint.setTextSize(bottomTextSize);
        bottomTextPaint.setColor(bottomTextColor);
        bottomTextPaint.setTextAlign(Paint.Align.CENTER);

        innerCirclePaint = new Paint();
        innerCirclePaint.setAntiAlias(true);
        innerCirclePaint.setColor(Color.WHITE);
        innerCirclePaint.setTextAlign(Paint.Align.CENTER);

        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setTextAlign(Paint.Align.CENTER);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // The gradient's centre is fixed when it is built, so updateArcBounds builds a new one
        // when the centre moves.
        sweepGradient = new SweepGradient(centerX, centerY, gradientColors, null);

        matrix = new Matrix();

    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void startAnimation(float current, float target, int duration) {
        animator = ValueAnimator.ofFloat(current, target);
        animator.setDuration(duration);
        animator.setTarget(currentAngle);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (float) animation.getAnimatedValue();

                // Dividing by degreePerValue keeps the text in step with the arc: animating from 0
                // to 90 degrees at 4.5 per unit shows 0 through 20.
                currentValue = currentAngle / degreePerValue;

                invalidate();
            }
        });
        animator.start();
    }

    /**
     * need to draw the long lines?
     *
     * @param isNeed
     */
    private void setIsNeedDial(boolean isNeed) {
        showDial = isNeed;
    }

    /**
     * need to draw the title
     *
     * @param isNeedTitle
     */
    private void setIsNeedTitle(boolean isNeedTitle) {
        showTitle = isNeedTitle;
    }

    /**
     * need to draw the unit
     *
     * @param isNeedUnit
     */
    private void setIsNeedUnit(boolean isNeedUnit) {
        showUnit = isNeedUnit;
    }

    /**
     * set the title
     *
     * @param title
     */
    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * get current value
     *
     * @return
     */
    public float getCurrentValues() {
        // While an animation runs, this is the value at the current frame, not the target.
        return currentValue;
    }

    public void updateValue(float newValue, boolean animate) {
        // The parameter only chooses the scaling for values above maxValue. Without it the value
        // is clamped to maxValue. With it the scale becomes sweepAngle / newValue, so the new
        // value fills the whole sweep and keeps its number: maxValue 60 and newValue 90 give 3
        // degrees per unit, a 270-degree arc and the text 90. Otherwise the scale is sweepAngle /
        // maxValue.
        if (newValue > maxValue) {
            if (!animate) {
                degreePerValue = sweepAngle / maxValue;
                newValue = maxValue;
            } else {
                degreePerValue = sweepAngle / newValue;
            }
        } else {
            degreePerValue = sweepAngle / maxValue;
        }


        if (newValue < 0) newValue = 0;

        currentValue = newValue;

        lastAngle = currentAngle;

        if (this.animate) {
            startAnimation(lastAngle, currentValue * degreePerValue, animDuration);
        } else {
            currentAngle = newValue * degreePerValue;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // xmc is half the arc rect's width, which equals diameter / 2.
        float xmc = (arcRect.right - arcRect.left) / 2;
        canvas.setDrawFilter(drawFilter);

        // The larger of the two stroke widths. Inside onDraw this local hides the resource class
        // R, so resource references here need a qualified name, as android.R has.
        float R = progressWidth >= bgArcWidth ? progressWidth : bgArcWidth;

        // Allocated each frame, shading from white at the centre to #ECEBEC at radius R and
        // mirrored outward, so across the glow circle the shade alternates in bands R pixels wide.
        RadialGradient radialGradient = new RadialGradient(centerX, centerY, R,
                getResources().getColor(android.R.color.white),
                Color.parseColor("#ECEBEC"),
                Shader.TileMode.MIRROR);

        glowPaint.setShader(radialGradient);

        // The glow is drawn first, then the white disc of radius R + xmc on top, leaving only a
        // glowWidth rim of the glow visible. With xmc 150, R 20 and glowWidth 4 the radii are 174
        // and 170, and everything drawn later paints over both.
        canvas.drawCircle(centerX, centerY, R + xmc + glowWidth, glowPaint);

        canvas.drawCircle(centerX, centerY, R + xmc, innerCirclePaint);

        // Forty 9-degree steps make a full turn. Step 0 points straight up; steps 16 to 24 (144 to
        // 216 degrees clockwise) are left empty over the arc's bottom gap, and the major ticks of
        // steps 15 and 25 fall on the arc's two ends.
        if (showDial) {
            /**计算每次移动的角度*/
            for (int i = 0; i < 40; i++) {
                //画靠近角度盘的刻度线

                if (i > 15 && i < 25) {
                    canvas.rotate(9, centerX, centerY);
                    continue;
                }

                // Every fifth step draws a major tick running padding pixels outward, starting
                // margin beyond the stroke's outer edge. The other steps draw a gap-long tick
                // centred in that band: padding 26 and gap 10 put it 8 to 18 px into the band.
                if (i % 5 == 0) {
                    dialPaint.setStrokeWidth(dpToPx(2));
                    dialPaint.setColor(Color.parseColor(dialColor));
                    canvas.drawLine(centerX, centerY - diameter / 2 - progressWidth / 2 - margin,
                            centerX, centerY - diameter / 2 - progressWidth / 2 - margin - padding, dialPaint);
                } else {
                    dialPaint.setStrokeWidth(dpToPx(1.4f));
                    dialPaint.setColor(Color.parseColor(minorDialColor));
                    canvas.drawLine(centerX, centerY - diameter / 2 - progressWidth / 2 - margin - (padding - gap) / 2,
                            centerX, centerY - diameter / 2 - progressWidth / 2 - margin - (padding - gap) / 2 - gap, dialPaint);
                }

                //旋转9度
                canvas.rotate(9, centerX, centerY);
            }
        }

        // The background arc always shows the full sweep; the progress arc is drawn over it from
        // the same start.
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, bgArcPaint);

        // The gradient's first stop sits at 0 degrees (3 o'clock); rotating by 130 puts it just
        // before the arc start at 135. The stops then fall at 130, 250, 10 and 130 degrees, so the
        // arc runs in the start colour, reaches the middle colour near 250, and shows the end
        // colour from 10 degrees through its end at 45.
        matrix.setRotate(130, centerX, centerY);

        sweepGradient.setLocalMatrix(matrix);

        progressArcPaint.setShader(sweepGradient);

        canvas.drawArc(arcRect, startAngle, currentAngle, false, progressArcPaint);

        if (showValue) {
            if (contentTextColorMode == ContentTextColorMode.SINGLE_COLOR || progressColors == null) {
                valuePaint.setColor(valueTextColor);
            } else {
                // The rounded value is the index, and values past the array, as after an over-max
                // animated update, use the last colour. For example, 59.6 rounds to 60, the last
                // entry of a 61-entry array.
                int mCurrentValues = Math.round(currentValue);
                // 越界容错
                if (mCurrentValues > (progressColors.length - 1)) {
                    mCurrentValues = (progressColors.length - 1);
                }
                int color = progressColors[mCurrentValues];
                valuePaint.setColor(color);
            }

            // The value is rounded to a whole number. Its baseline sits a third of the text size
            // below centre, the unit's two thirds below and the title's two thirds above.
            canvas.drawText(String.format("%.0f", currentValue), centerX, centerY + (valueTextSize / 3), valuePaint);
        }

        if (showUnit) {
            canvas.drawText(unit, centerX, centerY + valueTextSize * 2 / 3, hintPaint);
        }

        if (showTitle) {
            canvas.drawText(title, centerX, centerY - valueTextSize * 2 / 3, titlePaint);
        }

        if (showLeftText) {
            leftTextPaint.getTextBounds(leftText, 0, leftText.length(), leftTextBounds);

            // xmc * sqrt(2) / 2 is the horizontal and vertical offset of the 45-degree point on
            // the arc circle, the lower-left arc end; with xmc 150 that is about 106. The
            // centre-aligned label is moved right by its own width plus 5 dp and down by its
            // height plus 5 dp.
            float x = (float) (centerX - Math.sqrt(2) / 2 * xmc) + (leftTextBounds.right - leftTextBounds.left) + dpToPx(5);

            float y = (float) (centerY + Math.sqrt(2) / 2 * xmc + (leftTextBounds.bottom - leftTextBounds.top)) + dpToPx(5);

            canvas.drawText(leftText, x, y, leftTextPaint);
        }

        if (showRightText) {
            rightTextPaint.getTextBounds(rightText, 0, rightText.length(), rightTextBounds);

            // Mirror of the left label at the lower-right arc end, moved left by its width plus 5
            // dp.
            float x = (float) (centerX + Math.sqrt(2) / 2 * xmc) - (rightTextBounds.right - rightTextBounds.left) - dpToPx(5);

            // The height term reads leftTextBounds, so the right and bottom labels share the left
            // label's baseline; when the left label is not drawn, that rect is not measured.
            float y = (float) (centerY + Math.sqrt(2) / 2 * xmc + (leftTextBounds.bottom - leftTextBounds.top)) + dpToPx(5);

            canvas.drawText(rightText, x, y, rightTextPaint);
        }

        if (showBottomText) {
            float y = (float) (centerY + Math.sqrt(2) / 2 * xmc + (leftTextBounds.bottom - leftTextBounds.top)) + dpToPx(5);

            canvas.drawText(bottomText, centerX, y, bottomTextPaint);
        }
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        // Attributes are read before initPaints so the styled values reach the paints and
        // geometry.
        super(context, attrs, 0);
        readAttributes(context, attrs);
        initPaints();
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initPaints();
    }

    /**
     * setBGArcWidth
     *
     * @param bgArcWidth
     */
    public void setBgArcWidth(int bgArcWidth) {
        // Only the field changes: bgArcPaint keeps the stroke set in initPaints, while onDraw's R
        // and the glow radius pick up the new width.
        this.bgArcWidth = bgArcWidth;
    }

    /**
     * setContentTextColorMode
     *
     * @param mode
     */
    public void setContentTextColorMode(ContentTextColorMode mode) {
        this.contentTextColorMode = mode;
    }

    /**
     * setContentTextColors
     *
     * @param contentTextColors
     */
    public void setContentTextColors(@ColorInt int[] contentTextColors) {
        // The array replaces the per-value colours only when it has one entry per value 0..round(maxValue).
        if (contentTextColors != null && contentTextColors.length == (Math.round(maxValue) + 1)) {
            this.progressColors = contentTextColors;
        }
    }

    /**
     * set current value
     *
     * @param currentValues
     */
    public void setCurrentValues(float currentValues) {
        // Passes false, so values over maxValue are clamped; whether the change animates still
        // depends on the animate field.
        updateValue(currentValues, false);
    }

    /**
     * setDiameter
     *
     * @param diameter
     */
    public void setDiameter(int diameter) {
        // Takes dp and converts them, whereas setProgressWidth takes pixels as given.
        this.diameter = dpToPx(diameter);
        updateArcBounds();
    }

    /**
     * set hint size
     *
     * @param hintSize
     */
    public void setHintSize(int hintSize) {
        this.hintSize = hintSize;
    }

    /**
     * set the max value
     *
     * @param maxValues
     */
    public void setMaxValues(float maxValues) {
        this.maxValue = maxValues;
        // Does not rescale currentAngle, so the arc keeps its sweep until the next updateValue. A
        // maxValues of 0 makes the scale infinite.
        this.degreePerValue = sweepAngle / maxValues;
    }

    /**
     * setProgressWidth
     *
     * @param progressWidth
     */
    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
        progressArcPaint.setStrokeWidth(progressWidth);
        updateArcBounds();
    }

    /**
     * Recomputes the arc rect, centre and gradient from the current diameter and widths, with
     * initPaints' formulas, then requests layout and a redraw.
     */
    private void updateArcBounds() {
        // With progressWidth set to 40 and padding 26, margin 16 and diameter 300, the inset is
        // 62, the rect spans 62 to 362, and the centre is (52 + 40 + 300 + 32) / 2 = 212.
        float inset = progressWidth / 2 + padding + margin;
        arcRect.set(inset, inset, diameter + inset, diameter + inset);
        centerX = centerY = (padding * 2 + progressWidth + diameter + margin * 2) / 2.0f;
        sweepGradient = new SweepGradient(centerX, centerY, gradientColors, null);
        requestLayout();
        invalidate();
    }

    /**
     * set value text size
     *
     * @param textSize
     */
    public void setTextSize(int textSize) {
        // Only the field changes: valuePaint keeps its earlier size, while the text offsets in
        // onDraw use the new value.
        this.valueTextSize = textSize;
    }

    /**
     * @param unit
     */
    public void setUnit(String unit) {
        this.unit = unit;

        // Of the setters shown, only this one, setDiameter and setProgressWidth request a redraw.
        invalidate();
    }

}
