package cn.briletia.martin.activity;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Frame that holds a CameraPreviewView for an activity, filling the frame.
 */
public class CameraPreviewFactory extends FrameLayout {
    private final CameraPreviewView preview;

    public CameraPreviewFactory(Context context, Activity activity) {
        super(context);
        preview = new CameraPreviewView(context, activity);
        addView(preview, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CameraPreviewView getPreview() {
        return preview;
    }
}
