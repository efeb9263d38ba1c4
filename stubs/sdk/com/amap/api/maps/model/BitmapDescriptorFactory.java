package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for AMap's marker icons (com.amap.api:3dmap): from a resource, a picture, or a view drawn
 * at its own size.
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap);
    }

    // the view is drawn inside a frame of its own, which stays its parent (callers that reuse the
    // view take it out of that frame first)
    public static BitmapDescriptor fromView(View view) {
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.addView(view);
        frame.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        frame.layout(0, 0, frame.getMeasuredWidth(), frame.getMeasuredHeight());
        if (frame.getMeasuredWidth() <= 0 || frame.getMeasuredHeight() <= 0) {
            return new BitmapDescriptor(0, null);
        }
        Bitmap bitmap = Bitmap.createBitmap(frame.getMeasuredWidth(), frame.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return new BitmapDescriptor(0, bitmap);
    }
}
