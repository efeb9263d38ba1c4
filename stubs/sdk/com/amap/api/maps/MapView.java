package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;

/**
 * Stand-in for AMap's map view (com.amap.api:3dmap, whose engine is a device's native library): it
 * draws no tiles, only a plain ground in the map type's colour with the markers' icons on it. Its
 * surface takes the finger as the engine's view does: a drag moves the centre by the distance
 * dragged at the current zoom and reports the camera to the map's listener, a tap on a marker is
 * reported to the marker listener, and a marker's info window shows above it.
 */
public class MapView extends FrameLayout {
    private AMap map;
    final FrameLayout infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addView(new Surface(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        infoWindow = new FrameLayout(context);
        infoWindow.setVisibility(GONE);
        addView(infoWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    // the engine's surface: the ground, the markers, and the finger
    private class Surface extends View {
        private float lastX;
        private float lastY;
        private float travelled;

        Surface(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            AMap map = getMap();
            canvas.drawColor(map.groundColor());
            for (Marker marker : map.markers()) {
                Drawable icon = marker.getOptions().getIcon() == null ? null
                        : marker.getOptions().getIcon().getDrawable(getContext());
                if (icon == null) {
                    continue;
                }
                Point at = map.getProjection().toScreenLocation(marker.getPosition());
                int left = at.x - (int) (icon.getIntrinsicWidth() * marker.getOptions().getAnchorU());
                int top = at.y - (int) (icon.getIntrinsicHeight() * marker.getOptions().getAnchorV());
                icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
                icon.draw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            AMap map = getMap();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    travelled = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    travelled += Math.abs(event.getX() - lastX) + Math.abs(event.getY() - lastY);
                    map.dragBy(lastX - event.getX(), lastY - event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    if (travelled < 20) {
                        map.tapAt(event.getX(), event.getY());
                    } else {
                        map.dragBy(lastX - event.getX(), lastY - event.getY());
                        map.cameraChanged(true);
                    }
                    break;
                default:
                    break;
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
