/*
 * Shows four full-screen guide images in turn. Each finger lift advances currentIndex and swaps
 * the container's background. A lift after the last image finishes the activity.
 */
package cn.briletia.martin.activity.life.onroad;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.briletia.core.R;

public class OppoGuideActivity extends Activity{

    private FrameLayout container;
    private int currentIndex=0;

    private int[] backgroundImages={
            R.drawable.oppo_guide_first,
            R.drawable.oppo_guide_second,
            R.drawable.oppo_guide_third,
            R.drawable.oppo_guide_fourth};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oppo_guide);
        container = findViewById(R.id.container);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 0 is never applied here, so the first lift shows the second image. Going from
        // index 3 to 4 equals the array length, which finishes the activity.
        if(event.getAction()== MotionEvent.ACTION_UP){
            currentIndex++;
            if(currentIndex<backgroundImages.length){
                container.setBackgroundResource(backgroundImages[currentIndex]);
            }else{
                finish();
            }
        }
        return super.onTouchEvent(event);
    }
}
