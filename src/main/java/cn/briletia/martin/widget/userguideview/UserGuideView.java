package cn.briletia.martin.widget.userguideview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 新功能引导蒙层：依次高亮给定的 view（蒙层上挖空它的位置），并在旁边画出对应的引导图；
 * 点击进入下一个，全部看完后蒙层隐藏。
 */
public class UserGuideView extends View {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<View> targets = new ArrayList<>();
    private final List<Integer> tipImages = new ArrayList<>();
    private int current = -1;
    private Bitmap tipBitmap;

    public UserGuideView(Context context) {
        this(context, null);
    }

    public UserGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.parseColor("#99000000"));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setVisibility(GONE);
    }

    /**
     * @param highlightViews 要高亮的 view 和它的引导图（drawable 资源 id），按顺序显示
     */
    public void setHighLightView(LinkedHashMap<View, Integer> highlightViews) {
        targets.clear();
        tipImages.clear();
        for (Map.Entry<View, Integer> entry : highlightViews.entrySet()) {
            if (entry.getKey() != null) {
                targets.add(entry.getKey());
                tipImages.add(entry.getValue());
            }
        }
        current = -1;
        showNext();
    }

    private void showNext() {
        current++;
        if (current >= targets.size()) {
            current = -1;
            tipBitmap = null;
            setVisibility(GONE);
            return;
        }
        Integer res = tipImages.get(current);
        tipBitmap = res == null || res == 0 ? null : BitmapFactory.decodeResource(getResources(), res);
        setVisibility(VISIBLE);
        invalidate();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE && current >= 0;
    }

    private RectF targetRect() {
        View target = targets.get(current);
        int[] self = new int[2];
        int[] pos = new int[2];
        getLocationInWindow(self);
        target.getLocationInWindow(pos);
        float left = pos[0] - self[0];
        float top = pos[1] - self[1];
        return new RectF(left, top, left + target.getWidth(), top + target.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (current < 0 || current >= targets.size()) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        RectF rect = targetRect();
        canvas.drawRoundRect(rect, 8, 8, clearPaint);
        if (tipBitmap != null) {
            // 引导图放在高亮区域的上方，放不下时放在下方
            float left = Math.max(0, Math.min(rect.centerX() - tipBitmap.getWidth() / 2f, getWidth() - tipBitmap.getWidth()));
            float top = rect.top - tipBitmap.getHeight();
            if (top < 0) {
                top = rect.bottom;
            }
            canvas.drawBitmap(tipBitmap, null, new Rect((int) left, (int) top,
                    (int) left + tipBitmap.getWidth(), (int) top + tipBitmap.getHeight()), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isShowing()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showNext();
        }
        return true;
    }
}
