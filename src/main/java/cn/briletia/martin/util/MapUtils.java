/*
 * Helpers for an AMap screen: they build MarkerInfo objects for check points, POIs and
 * illegal-parking addresses, check and format coordinates and distances, hand a place to an
 * external map app, and draw roads as polylines on a background thread. drawRoads stops any
 * earlier drawing, sets the shared roadWidth from screen density, then starts a RoadDrawTask that
 * fills the caller's SparseArray with each road's polylines, keyed by road id. setRoadColor and
 * setRoadZIndex later restyle the polylines stored in that array. drawThread, roadColor and
 * roadWidth are static state shared by every caller.
 */
package cn.briletia.martin.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.map.model.MarkerAnchor;
import cn.briletia.map.model.MarkerInfo;
import cn.briletia.martin.R;
import cn.briletia.martin.model.json.CheckPoint;
import cn.briletia.martin.model.json.IllegalParkingAddress;
import cn.briletia.martin.model.beans.life.ticketsmap.Road;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * getDistance, used by formatDistanceBetween, is inherited from the base class.
 */
public class MapUtils extends cn.briletia.map.util.MapCalculator {

	/**
	 * The single road-drawing worker; stopDrawing and drawRoads lock on MapUtils.class when they
	 * clear or replace it.
	 */
	private static Thread drawThread;
	/**
	 * ARGB default for new road polylines and for PolylineStyle; it is public and mutable, so a
	 * change affects later draws.
	 */
	public static int roadColor = 0x8ff92c2c;
	public static int highlightColor = 0xb20e7ef3;
	/**
	 * Pixel width of road polylines: 30 until drawRoads sets it to density × 12.
	 */
	private static int roadWidth = 30;

	/**
	 * The CheckPoint itself is attached as the marker's data, with its name and address as the two
	 * text fields.
	 */
	public static MarkerInfo checkPointMarker(CheckPoint info, int iconId, Bitmap iconBitmap, MarkerAnchor anchor, boolean hasInTurn, boolean selected, MarkerInfo.Listener listener) {
		return new MarkerInfo(info.getLatitude(), info.getLongitude()
				, iconId, iconBitmap, null, anchor, info
				, info.getName(), info.getAddress(), hasInTurn, false, selected, listener);
	}

	/**
	 * Same as the full overload, with a null bitmap.
	 */
	public static MarkerInfo checkPointMarker(CheckPoint info, int iconId, MarkerAnchor anchor, boolean hasInTurn, boolean selected, MarkerInfo.Listener listener) {
		return checkPointMarker(info, iconId, null, anchor, hasInTurn, selected, listener);
}

	/**
	 * The icon is looked up by the type's position in PoiTypeConfig.types; an unknown or null type
	 * gives index -1, so resId stays 0.
	 */
	public static MarkerInfo poiMarker(PoiItemInfo info, boolean hasInTurn, boolean selected, MarkerInfo.Listener listener) {
		MarkerAnchor anchor = new MarkerAnchor(0.5f, 0.949f, 0.364f, 0);

		int resId = 0;
		final int typeId = PoiTypeConfig.indexOfType(info.getPoiType());
		if (typeId >= 0 && typeId < PoiTypeConfig.normalIcons.length) {
			resId = PoiTypeConfig.normalIcons[typeId];
		}

		return new MarkerInfo(info.getLatitude(), info.getLongitude()
				, resId, null, null, anchor, info
				, info.getName(), info.getAddress(), hasInTurn, false, selected, listener);
	}

	/**
	 * The violation type fills the slot that the other builders fill with a name.
	 */
	public static MarkerInfo illegalParkingMarker(IllegalParkingAddress info, int iconId, Bitmap iconBitmap, MarkerAnchor anchor, boolean hasInTurn, boolean selected, MarkerInfo.Listener listener) {
		return new MarkerInfo(info.getLatitude(), info.getLongitude()
				, iconId, iconBitmap, null, anchor, info
				, info.getViolation_type(), info.getAddress(), hasInTurn, false, selected, listener);
	}

	/**
	 * Rejects points where both values are within 0.0001 of (0,0) or of (-1,-1), and points out of
	 * range. For example, (0.00005, 0.00003) is rejected, while (0, 10) passes because only one
	 * value is near zero.
	 */
	public static boolean isValidLatLng(double lat, double lng) {
		if (Math.abs(lng) < 0.0001 && Math.abs(lat) < 0.0001)
			return false;
		if (Math.abs(lng - (-1.0)) < 0.0001 && Math.abs(lat - (-1.0)) < 0.0001) {
			return false;
		}
		if (Math.abs(lng) > 180.0 || Math.abs(lat) > 90.0) {
			return false;
		}
		return true;
	}

	/**
	 * A null input gives null, which the drawing loop skips.
	 */
	public static LatLng toLatLng(Road.RoadPoint point) {
		if (point == null) {
			return null;
		} else {
			return new LatLng(point.getLatitude(), point.getLongitude());
		}
	}

	/**
	 * Does nothing when the road id has no entry or its list is empty.
	 */
	public static void setRoadColor(int roadId, int color, SparseArray<ArrayList<Polyline>> polylinesByRoad) {
		List<Polyline> polylines = polylinesByRoad.get(roadId);
		if (polylines == null || polylines.isEmpty()) {
			return;
		}

		for (Polyline polyline : polylines) {
			polyline.setColor(color);
		}
	}

	/**
	 * Same lookup as setRoadColor, but it also returns early when the array is null.
	 */
	public static void setRoadZIndex(int roadId, float zIndex, SparseArray<ArrayList<Polyline>> polylinesByRoad) {
		if (polylinesByRoad == null)
			return;

		List<Polyline> polylines = polylinesByRoad.get(roadId);
		if (polylines == null || polylines.isEmpty()) {
			return;
		}

		for (Polyline polyline : polylines) {
			polyline.setZIndex(zIndex);
		}
	}

	/**
	 * Hands the place to a map app on the device (a geo: link); a toast when there is none.
	 */
	public static void navigate(Context context, double lat, double lng, String name) {
		// Uri.encode keeps spaces and brackets in the name from breaking the query, and null
		// becomes empty. For example, 31.2, 121.5 and "A B" give
		// geo:31.2,121.5?q=31.2,121.5(A%20B).
		Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name == null ? "" : name) + ")");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.makeText(context, "未找到可以导航的地图应用").show();
		}
	}

	/**
	 * getDistance's result is treated as kilometres and turned into metres before formatting.
	 */
	public static String formatDistanceBetween(double sLat, double sLong, double dLat, double dLong){
		double distance = getDistance(sLat, sLong, dLat, dLong) * 1000.0;
		return formatDistance(distance);
	}

	/**
	 * Bands: below 10 (including negatives) gives "<10m"; 10 to 999.x is truncated, so 523.9 gives
	 * "523m"; 1000 up to 1,000,000 shows one decimal in km, so 2340 gives "2.3km" (with the
	 * default locale's separator); 1,000,000 and above gives ">1000km". NaN matches no band and
	 * returns null.
	 */
	public static String formatDistance(double distance) {
		String distanceDetail = null;
		if (distance < 10) {
			distanceDetail = "<10m";
		} else if (distance >= 10 && distance < 1000) {
			distanceDetail = String.valueOf((int) distance) + "m";
		} else if (distance >= 1000 && distance < 1000000) {
			double disTemp = distance / 1000;
			distanceDetail = String.format("%.1f", disTemp) + "km";
		} else if (distance >= 1000000) {
			distanceDetail = ">1000km";
		}
		return distanceDetail;
	}

	/**
	 * The interrupt is seen by RoadDrawTask either as Thread.interrupted() between roads or as
	 * InterruptedException during a sleep. A thread that has already finished is left referenced
	 * until the next drawRoads call.
	 */
	public static synchronized void stopDrawing() {
		if (drawThread != null && drawThread.isAlive()) {
			try {
				drawThread.interrupt();
			} catch (Exception ex) {

			}
			drawThread = null;
		}
	}

	public static void drawRoads(Context context, AMap map, List<Road> roads, SparseArray<ArrayList<Polyline>> polylinesByRoad, SparseArray<PolylineStyle> styles) {
		// Stopping first keeps two workers from adding polylines to the same map and array at
		// once.
		stopDrawing();
		// Set before the task is created so its polylines use the new width; for example, a
		// density of 2.0 gives 24.
		roadWidth = (int)(cn.briletia.common.util.ScreenUtils.getDensity(context) * 12);
		synchronized (MapUtils.class) {
			drawThread = new Thread(new RoadDrawTask(map, roads, polylinesByRoad, styles));
		}
		drawThread.start();
	}

	/**
	 * Draws each road as one polyline per point pair, pausing between segments, and records each
	 * road's list in polylinesByRoad.
	 */
	private static class RoadDrawTask implements Runnable {

		private AMap map;
		private List<Road> roads;
		private SparseArray<ArrayList<Polyline>> polylinesByRoad;
		private SparseArray<PolylineStyle> styles;

		public RoadDrawTask(AMap aMap, List<Road> roads, SparseArray<ArrayList<Polyline>> polylinesByRoad, SparseArray<PolylineStyle> styles) {
			this.map = aMap;
			this.roads = roads;
			this.polylinesByRoad = polylinesByRoad;
			this.styles = styles;
		}

		@Override
		public void run() {
			// With no map or road list, the task returns without clearing earlier entries in
			// polylinesByRoad.
			if (map == null || roads == null)
				return;

			LogUtils.log("draw roads size = " + roads.size());
			// Entries are refilled road by road, so a reader sees a partial array while drawing is
			// in progress.
			if (polylinesByRoad != null)
				polylinesByRoad.clear();
			// Thread.interrupted() clears the flag. An interrupt noticed here ends the loop but
			// leaves the roads already drawn on the map and in the array.
			for (int i = 0; i < roads.size() && !Thread.interrupted(); ++i) {
				Road road = roads.get(i);
				List<Road.RoadPoint> roadPoints = road.getRoad_points();
				// Roads without points get no entry in polylinesByRoad.
				if (roadPoints == null || roadPoints.size() == 0) {
					continue;
				}

				// Because j starts at 0, the first polyline runs from point 0 to itself, so n
				// points give up to n polylines. If point 0 is null, startPoint never changes and
				// the road ends up with an empty list.
				LatLng startPoint = toLatLng(roadPoints.get(0));
				PolylineStyle style = null;
				// Roads without a style keep roadColor and roadWidth.
				if (styles != null && styles.indexOfKey(road.getRoad_id()) >= 0) {
					style = styles.get(road.getRoad_id());
				}
				ArrayList<Polyline> polylines = new ArrayList<Polyline>();
				for (int j = 0; j < roadPoints.size(); j++) {
					LatLng nextPoint = toLatLng(roadPoints.get(j));
					if (startPoint == null || nextPoint == null)
						continue;
					try {
						Polyline polyline = map.addPolyline(new PolylineOptions().add(startPoint, nextPoint)
								.color(roadColor).width(roadWidth));
						if (style != null) {
							polyline.setColor(style.getColor());
							polyline.setWidth(style.getWidth());
							polyline.setZIndex(style.getZIndex());
						}
						polylines.add(polyline);
						//分段绘制，每十段多停顿一次
						if (j % 10 == 9){
							Thread.sleep(50);
						} else {
							Thread.sleep(10);
						}
						startPoint = nextPoint;
					} catch (InterruptedException ex) {
						for (Polyline drawn : polylines) {
							drawn.remove();
						}
						return;
					} catch (Exception e) {
						Log.v("MapUtils", "", e);
						break;
					}
				}
				// The list is stored even when it is empty.
				if (polylinesByRoad != null)
					polylinesByRoad.put(road.getRoad_id(), polylines);
			}
		}
	}

	/**
	 * Defaults copy roadColor and roadWidth when the style is created. Width has no setter, so a
	 * style made before drawRoads keeps the earlier width (30 at first).
	 */
	public static class PolylineStyle {
		private int color = roadColor;
		private int width = roadWidth;
		private float zIndex = 0;

		public int getColor() {
			return color;
		}

		public PolylineStyle setColor(int color) {
			this.color = color;
			return this;
		}

		public int getWidth() {
			return width;
		}

		public float getZIndex() {
			return zIndex;
		}

		public PolylineStyle setZIndex(float zIndex) {
			this.zIndex = zIndex;
			return this;
		}
	}

	/**
	 * Parallel arrays: index i of markerIcons, typeNames, normalIcons and selectedIcons belongs to
	 * types[i]. A new type needs an entry at the same position in every array.
	 */
	public static class PoiTypeConfig {
		public static final POIType types [] = new POIType[]{
				POIType.CAMERA,
				POIType.PARK,
				POIType.PAYMENT,
				POIType.PETROL,
				POIType.STATION};
		public static final int markerIcons[] = new int[] {
				R.drawable.ic_new_events_brown,
				R.drawable.ic_park_big,
				R.drawable.ic_money_big,
				R.drawable.ic_gas_station,
				R.drawable.ic_police_big};
		public static final String typeNames[] = new String[] {
				"摄像头",
				"停车场",
				"银行",
				"加油站",
				"交通队"};
		public static final int[] normalIcons = new int[] {
				R.drawable.pin_camera_normal,
				R.drawable.pin_park_normal,
				R.drawable.pin_pay_normal,
				R.drawable.pin_oil_normal,
				R.drawable.pin_robber_normal};

		public static final int[] selectedIcons = new int[] {
				R.drawable.pin_camera_select,
				R.drawable.pin_park_select,
				R.drawable.pin_pay_select,
				R.drawable.pin_oil_select,
				R.drawable.pin_robber_select};


		/**
		 * Compares by identity and returns -1 for a null or unlisted type.
		 */
		public static int indexOfType(POIType poiType) {
			for (int i = 0; i < types.length; i++) {
				if (types[i] == poiType) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * The declaration order differs from PoiTypeConfig.types, so ordinal() is not the config
	 * index; use indexOfType.
	 */
	public enum POIType {
		CAMERA,
		PETROL,
		PARK,
		PAYMENT,
		STATION
	}

	/**
	 * Copies the title, snippet and coordinates out of a PoiItem. When the item has no point, the
	 * coordinates stay 0, which isValidLatLng rejects.
	 */
	public static class PoiItemInfo implements Serializable {
		private static final long serialVersionUID = 5096371359072459554L;
		private String mName;
		private String mAddress;
		private double mLat;
		private double mLng;
		private POIType mPoiType;

		public PoiItemInfo(PoiItem poiItem, POIType poiType) {
			mName = poiItem.getTitle();
			mAddress = poiItem.getSnippet();
			mPoiType = poiType;
			LatLonPoint point = poiItem.getLatLonPoint();
			if (point != null) {
				mLat = point.getLatitude();
				mLng = point.getLongitude();
			}
		}

		public String getName() {
			return mName;
		}

		public String getAddress() {
			return mAddress;
		}

		public POIType getPoiType() {
			return mPoiType;
		}

		public double getLatitude() {
			return mLat;
		}

		public double getLongitude() {
			return mLng;
		}
	}


}
