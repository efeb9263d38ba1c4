/*
 * Builds the content for a share dialog through chained setters: page type, title, title icon, map
 * data items and key/value rows. prepare(context) then turns mMapDatas into mMapMarkers in a way
 * that depends on mPageType, and recycle() frees the bitmaps prepare made and empties every list.
 * prepare appends to mMapMarkers without clearing it first, so a second call adds the same markers
 * again.
 */
package cn.briletia.martin.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import cn.briletia.map.marker.MapMarker;
import cn.briletia.map.marker.MapMarkerStyle;
import cn.briletia.martin.R;
import cn.briletia.martin.model.json.CheckPoint;
import cn.briletia.martin.model.json.IllegalParkingAddress;
import cn.briletia.martin.model.json.NearbyIllegalParkingInfo;
import cn.briletia.martin.model.json.Violation;
import cn.briletia.martin.util.BitmapLoader;
import cn.briletia.martin.util.LicensePlateFilter;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.MapUtils.PoiItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareDialogData implements Serializable {
	private static final long serialVersionUID = 1299505966964431196L;
	
	public static final Parcelable.Creator<ShareDialogData> CREATOR = 
			new Parcelable.Creator<ShareDialogData>() {

		@Override
		public ShareDialogData createFromParcel(Parcel source) {
			return null;
		}

		@Override
		public ShareDialogData[] newArray(int size) {
			return null;
		}
	};
	
	public SharePageType mPageType;
	
	/**
	 * Input items whose element type must match mPageType. List cases cast every element directly,
	 * while detail cases check only the first element with instanceof.
	 */
	public List<Serializable> mMapDatas = new ArrayList<Serializable>();
	
	public List<MapMarker> mMapMarkers = new ArrayList<MapMarker>();
	
	public int mMapCenterType;
	
	public int mMapZoomType;
	
	public String mTitle;
	
	public int mTitleIconRes;
	
	public String mTitleIconUrl;
	
	public List<PairContent> mPairContents = new ArrayList<PairContent>();
	
	/**
	 * Holds the numbered bitmaps made in prepare so recycle can free them; label bitmaps are not
	 * added here.
	 */
	private List<Bitmap> mBitmapCache = new ArrayList<Bitmap>();
	
	private ShareDialogData(Parcel in) {
		mTitleIconRes = in.readInt();
		mMapCenterType = in.readInt();
		mMapZoomType = in.readInt();
		mTitle = in.readString();
		mTitleIconUrl = in.readString();
		
		mPairContents = in.readArrayList(null);
	}
	
	private ShareDialogData(SharePageType sharePageType) {
		this.mPageType = sharePageType;
	}
	
	/**
	 * The only way to build an instance from outside, since both constructors are private.
	 */
	public static ShareDialogData newIns(SharePageType sharePageType) {
		return new ShareDialogData(sharePageType);
	}
	
	public ShareDialogData title(String title) {
		this.mTitle = title;
		return this;
	}
	public ShareDialogData titleIcon(int iconResId) {
		this.mTitleIconRes = iconResId;
		return this;
	}
	public ShareDialogData titleIcon(String iconUrl) {
		this.mTitleIconUrl = iconUrl;
		return this;
	}
	/**
	 * Null items are skipped here, but addAllMapData adds the list as given and throws on a null
	 * list.
	 */
	public ShareDialogData addMapData(Serializable mapData) {
		if (mapData != null)
			mMapDatas.add(mapData);
		return this;
	}
	public ShareDialogData addAllMapData(List<? extends Serializable> list) {
		mMapDatas.addAll(list);
		return this;
	}
	public ShareDialogData addPairContent(PairContent pairContent) {
		if (pairContent != null)
			mPairContents.add(pairContent);
		return this;
	}
	public ShareDialogData mapCenter(int mapCenter) {
		this.mMapCenterType = mapCenter;
		return this;
	}
	public ShareDialogData mapZoom(int mapZoom) {
		this.mMapZoomType = mapZoom;
		return this;
	}
	
	/**
	 * Returns early when there is no data or no page type. data is the first item, and the detail
	 * cases use only that item.
	 */
	public void prepare(Context context) {
		if (mMapDatas == null || mMapDatas.isEmpty() || mPageType == null)
			return;
		MapMarkerStyle style = null;
		Bitmap bitmap = null;
		Serializable data = mMapDatas.get(0);
		switch (mPageType) {
		// Each item must be a CheckPoint, or the cast throws.
		case CAMERA:
			style  = new MapMarkerStyle(0.5f, 0.949f, 0.364f, 0);
			CheckPoint cameraCheckPoint = null;
			for (int index = 0; index < mMapDatas.size(); index++) {
				cameraCheckPoint = (CheckPoint) mMapDatas.get(index);
				mMapMarkers.add(MapUtils.createMarker(cameraCheckPoint, 
						R.drawable.ic_map_camera, style, false, false, null));
			}
			break;
		case CAMERA_DETAIL:
			if (data instanceof CheckPoint) {
				CheckPoint cp = (CheckPoint) data;
				style  = new MapMarkerStyle(0.5f, 0.949f, 0.364f, 0);
				mMapMarkers.add(MapUtils.createMarker(cp, 
						R.drawable.ic_map_camera, style, false, false, null));
			}
			break;
		// Each item gets a marker with a number bitmap counting from 1, so the third item shows 3.
		case HOT_CHECKPOINT:
			style = new MapMarkerStyle(0.5f, 0.965f, 0.084f, 0);
			for (int index = 0; index < mMapDatas.size(); index++) {
				bitmap = BitmapLoader.createNumberBitmap(context, index + 1);
				mBitmapCache.add(bitmap);
				mMapMarkers.add(MapUtils.createMarker((CheckPoint)mMapDatas.get(index), 
						0, bitmap, style, false, false, null));
			}
			break;
		// The marker image is a label bitmap carrying the checkpoint's total violation count.
		case HOT_CHECKPOINT_DETAIL:
			if (data instanceof CheckPoint) {
				CheckPoint cp = (CheckPoint) data;
				style = new MapMarkerStyle(0.5f, 0.976f, 0.250f, 0);
				mMapMarkers.add(MapUtils.createMarker(
						cp, 0, BitmapLoader.createLabelBitmap(context, 
								"违章人数", cp.getTotal_violation_count()), 
								style, false, false, null));
			}
			break;
		// Numbered like HOT_CHECKPOINT, but each item must be an IllegalParkingAddress.
		case HOT_TICKET:
			style = new MapMarkerStyle(0.5f, 0.965f, 0.084f, 0);
			for (int index = 0; index < mMapDatas.size(); index++) {
				bitmap = BitmapLoader.createNumberBitmap(context, index + 1);
				mBitmapCache.add(bitmap);
				mMapMarkers.add(MapUtils.createMarker((IllegalParkingAddress)mMapDatas.get(index), 
						0, bitmap, style, false, false, null));
			}
			break;
		case HOT_TICKET_DETAIL:
			if (data instanceof IllegalParkingAddress) {
				IllegalParkingAddress tpa = (IllegalParkingAddress) data;
				style = new MapMarkerStyle(0.5f, 0.942f, 0.000f, 0);
				mMapMarkers.add(MapUtils.createMarker(
						(IllegalParkingAddress) data, 0, BitmapLoader.createLabelBitmap(context, 
								"被贴人数", tpa.getRecent_violation_count()), 
								style, false, false, null));
			}
			break;
		// POI markers use the helper's default appearance, with no style or icon given.
		case POI:
			for (int index = 0; index < mMapDatas.size(); index++) {
				mMapMarkers.add(MapUtils.createMarker((PoiItemInfo)mMapDatas.get(index), 
						false, false, null));
			}
			break;
		case POI_DETAIL:
			if (data instanceof PoiItemInfo) {
				PoiItemInfo iv = (PoiItemInfo) data;
				mMapMarkers.add(MapUtils.createMarker(iv, false, false, null));
			}
			break;
		// Only the first item is read, and a marker is added for each address in its list; an
		// empty or null list adds none.
		case TICKET:
			if (data instanceof NearbyIllegalParkingInfo) {
				style = new MapMarkerStyle(0.5f, 0.952f, 0.000f, 0);
				NearbyIllegalParkingInfo ip = (NearbyIllegalParkingInfo) data;
				List<IllegalParkingAddress> addresses = ip.getIllegal_parking_addresses();
				if (addresses != null && !addresses.isEmpty()) {
					for (int index = 0; index < addresses.size(); index++) {
						mMapMarkers.add(MapUtils.createMarker(
								addresses.get(index), R.drawable.ic_map_ticket, 
								null, style, false, false, null));
					}
				}
			}
			break;
		// Same label as HOT_TICKET_DETAIL, but with a different style and true passed where the
		// other cases pass false.
		case TICKET_DETAIL:
			if (data instanceof IllegalParkingAddress) {
				IllegalParkingAddress tpa = (IllegalParkingAddress) data;
				style = new MapMarkerStyle(0.5f, 0.952f, 0.000f, 0);
				mMapMarkers.add(MapUtils.createMarker(
						(IllegalParkingAddress) data, 0, BitmapLoader.createLabelBitmap(context, 
								"被贴人数", tpa.getRecent_violation_count()), 
								style, false, true, null));
			}
			break;
		// A marker is added only when LicensePlateFilter accepts the violation, and it is placed
		// from the converted value.
		case VIOLATION:
			if (data instanceof Violation) {
				style = new MapMarkerStyle(0.5f, 0.976f, 0.250f, 0);
				Violation vi = (Violation) data;
				if (LicensePlateFilter.accepts(vi))
					mMapMarkers.add(MapUtils.createMarker(LicensePlateFilter.convert((Violation) data), 
						0, BitmapLoader.createLabelBitmap(context, "违章人数", vi.getViolation_count()), 
						style, false, false, null));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Frees each cached bitmap not already recycled, then clears every list. A later prepare then
	 * returns at once because mMapDatas is empty.
	 */
	public void recycle() {
		for (Bitmap b : mBitmapCache) {
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		mBitmapCache.clear();
		mMapDatas.clear();
		mMapMarkers.clear();
		mPairContents.clear();
	}

	/**
	 * One key/value row. The text constructor sets the rate to -1, and the rate constructor leaves
	 * the value text empty with color 0.
	 */
	public static class PairContent implements Serializable {
		private static final long serialVersionUID = 78808261715900556L;
		
		public String mKeyText;
		public String mValueText;
		public int mValueTextColor;
		public float mValueRate;
		
		public PairContent(String keyText, String valueText, int textColor) {
			this(keyText, valueText, textColor, -1.0f);
		}
		
		public PairContent(String keyText, float rate) {
			this(keyText, "", 0, rate);
		}
		
		public PairContent(String keyText, String valueText, int textColor, float rate) {
			this.mKeyText = keyText;
			this.mValueText = valueText;
			this.mValueTextColor = textColor;
			this.mValueRate = rate;
		}

	}

	public enum SharePageType {
		/**记录详情页-定位违章概率*/
		TICKET, 
		/**记录详情页-违章页面*/
		TICKET_DETAIL, 
		/**最新热点*/
		HOT_TICKET, 
		/**最新热点-二级页面*/
		HOT_TICKET_DETAIL, 
		/**最新曝光*/
		HOT_CHECKPOINT, 
		/**最新曝光-二级页面*/
		HOT_CHECKPOINT_DETAIL, 
		/**摄像头列表页*/
		CAMERA, 
		/**摄像头详情页*/
		CAMERA_DETAIL, 
		/**poi列表页*/
		POI, 
		/**单独poi详情页*/
		POI_DETAIL,
		/**违章记录列表页*/
		VIOLATION
	}
}
