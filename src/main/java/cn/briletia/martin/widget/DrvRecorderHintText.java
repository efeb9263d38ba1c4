/*
 * Text view that, on each draw, replaces its text with a fixed hint sentence and colors part of it
 * with selected_dark_blue.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.briletia.martin.R;
public class DrvRecorderHintText extends AppCompatTextView {
    public DrvRecorderHintText(Context context) {
        super(context);
    }

    public DrvRecorderHintText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrvRecorderHintText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setHintText(){
        String text = "为了节省您的手机空间，你录制的视频总容量将不会超过600MB（超出的部分我们会将最早的录制内容删除）。请及时将您需要的内容保存至手机相册。";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Start is inclusive and end is exclusive, so the five characters at positions 25 to 29
        // are colored.
        int start = 25;
        int end = 30;
        int color = R.color.selected_dark_blue;
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ssb);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The hint is set just before the superclass draws, so text set from elsewhere is replaced
        // at the next draw.
        setHintText();
        super.onDraw(canvas);
    }
}
