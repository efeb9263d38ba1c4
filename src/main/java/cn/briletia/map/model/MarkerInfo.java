package cn.briletia.map.model;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 地图上一个标记的数据：位置、图标（资源、位图或 View，View 优先）、锚点、标题与摘要，
 * 以及它代表的业务对象 data。id 在加入地图后由 AMapView 写入。
 */
public class MarkerInfo {

    /**
     * 点击标记信息窗时回调，参数为标记的 data。
     */
    public interface Listener {
        void onNavigate(Object data);
    }

    public String id;
    public GeoPoint position;
    public int iconResId;
    public Bitmap iconBitmap;
    public View iconView;
    public MarkerAnchor anchor;
    public Object data;
    public String title;
    public String snippet;
    public boolean infoWindowEnabled;
    public boolean clickable = true;
    public boolean draggable;
    public boolean onTop;
    public int zoomLevel;
    public Listener onInfoWindowClickListener;

    /**
     * 当前位置标记，带上定位时的缩放级别。
     */
    public MarkerInfo(double latitude, double longitude, int zoomLevel) {
        this.position = new GeoPoint(latitude, longitude);
        this.zoomLevel = zoomLevel;
    }

    public MarkerInfo(double latitude, double longitude, int iconResId, Bitmap iconBitmap, View iconView,
                      MarkerAnchor anchor, Object data, String title, String snippet,
                      boolean infoWindowEnabled, boolean draggable, boolean onTop, Listener listener) {
        this.position = new GeoPoint(latitude, longitude);
        this.iconResId = iconResId;
        this.iconBitmap = iconBitmap;
        this.iconView = iconView;
        this.anchor = anchor;
        this.data = data;
        this.title = title;
        this.snippet = snippet;
        this.infoWindowEnabled = infoWindowEnabled;
        this.draggable = draggable;
        this.onTop = onTop;
        this.onInfoWindowClickListener = listener;
    }

    public double getLatitude() {
        return position.latitude;
    }

    public double getLongitude() {
        return position.longitude;
    }
}
