/*
 * Collects what a share dialog shows (a title with an icon, key/value rows and map data) through
 * chained setters that each return the same object. A caller gets an instance from newIns for a
 * page type, adds map data and rows, then calls prepare, which turns the map data into MarkerInfo
 * entries in mMapMarkers according to that type. Bitmaps drawn for numbered markers are kept so
 * that recycle can free them and empty every list once the dialog is done.
 */
package cn.briletia.martin.model.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import cn.briletia.map.model.MarkerAnchor;
import cn.briletia.map.model.MarkerInfo;
import cn.briletia.martin.R;
import cn.briletia.martin.model.json.CheckPoint;
import cn.briletia.martin.model.json.IllegalParkingAddress;
import cn.briletia.martin.model.json.NearbyIllegalParkingInfo;
import cn.briletia.martin.util.BitmapUtils;
import cn.briletia.martin.util.DistanceFormatter;
import cn.briletia.martin.util.MapUtils.PoiItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareDialogData implements Serializable{
	
	/**
	 * Java serialization compares this fixed value when reading a stored instance, so it must stay
	 * unchanged while older serialized data has to load.
	 */
	private static final long serialVersionUID = 1299505966964431196L;
	
	public int mTitleIconRes;
	public String mTitleIconUrl;
	public String mTitle;
	
	/**
	 * Stored exactly as given; nothing in this class reads it or mapZoom's value, so their meaning
	 * lies with whatever shows the map.
	 */
	public int mMapCenterType;
	public int mMapZoomType;
	/**
	 * Source objects for markers: prepare reads only the first element for the detail page types
	 * and every element for the list types.
	 */
	public List<Serializable> mMapDatas;
	public List<MarkerInfo> mMapMarkers;
	public List<PairContent> mPairContents;
	public SharePageType mPageType;
	/**
	 * Holds the bitmaps prepare creates for numbered markers so recycle can free them; only this
	 * class adds to it.
	 */
	private List<Bitmap> mBitmapCache;
	
	
	
	public static final Parcelable.Creator<ShareDialogData>CREATOR = new Parcelable.Creator<ShareDialogData>() {
		
		@Override
		public ShareDialogData[] newArray(int size) {
			return new ShareDialogData[size];
		}
		
		@Override
		public ShareDialogData createFromParcel(Parcel source) {
			return new ShareDialogData(source);
		}
	};
	/**
	 * The only way outside code gets a new instance; all four lists start empty, so the add
	 * methods can be chained at once.
	 */
	public static ShareDialogData newIns(SharePageType pageType) {
		return new ShareDialogData(pageType);
	}
	/**
	 * A null list is ignored; the elements are appended in their order, and the wildcard accepts a
	 * list of any Serializable subtype.
	 */
	public ShareDialogData addAllMapData(List<? extends Serializable> data) {
		if(data != null) {
			mMapDatas.addAll(data);
		}
		return this;
	}
	public ShareDialogData addMapData(Serializable data) {
		if(data != null) {
			mMapDatas.add(data);
		}
		return this;
	}
	public ShareDialogData addPairContent(PairContent content) {
		if(content != null) {
			mPairContents.add(content);
		}
		return this;
	}
	
	private ShareDialogData(SharePageType pageType) {
		mMapDatas = new ArrayList<>();
		mMapMarkers = new ArrayList<>();
		mPairContents = new ArrayList<>();
		mBitmapCache = new ArrayList<>();
		this.mPageType = pageType;
	}
	/**
	 * The reads below define the parcel layout: three ints, then two strings, then the row list,
	 * in exactly this order.
	 */
	private ShareDialogData(Parcel source) {
		mMapDatas = new ArrayList<>();
		mMapMarkers = new ArrayList<>();
		mPairContents = new ArrayList<>();
		mBitmapCache = new ArrayList<>();
		
		mTitleIconRes = source.readInt();
		mMapCenterType = source.readInt();
		mMapZoomType = source.readInt();
		mTitle = source.readString();
		mTitleIconUrl = source.readString();
		// Replaces the empty list created above with the list read from the parcel.
		mPairContents = source.readArrayList(null);
	}
	
	public ShareDialogData mapCenter(int centerType) {
		mMapCenterType = centerType;
		return this;
	}
	
	public ShareDialogData mapZoom(int zoomType) {
		mMapZoomType = zoomType;
		return this;
	}
	
	/**
	 * Appends one marker per usable source object to mMapMarkers, choosing marker style and anchor
	 * by mPageType; markers are added, never replaced, so each call adds another set.
	 */
	public void prepare(Context context) {
		// With no map data, no markers are built and the Context goes unused.
		if(mMapDatas != null && !mMapDatas.isEmpty()) {
			Serializable firstData = mMapDatas.get(0);
		
			if(mPageType == SharePageType.TICKET) {
				// If the first element is of another type, this page adds no markers.
				if(firstData instanceof NearbyIllegalParkingInfo) {
					MarkerAnchor offsetBox = new MarkerAnchor(0.5f, 0.952f, 0, 0);
					List<IllegalParkingAddress>addresses = ((NearbyIllegalParkingInfo)firstData).getIllegal_parking_addresses();
					if(addresses != null && !addresses.isEmpty()) {
						// One marker per address, using the parking-spot drawable and no bitmap.
						for(int i=0;i<addresses.size();i++) {
							MarkerInfo markerOptions = DistanceFormatter.createIllegalParkingMarker(addresses.get(i), R.drawable.marker_parking_spot, null, offsetBox, false, false, null);
							mMapMarkers.add(markerOptions);
						}
					}
				}
			} else if(mPageType == SharePageType.TICKET_DETAIL) {
				if(firstData instanceof IllegalParkingAddress) {
					IllegalParkingAddress address = (IllegalParkingAddress)firstData;
					MarkerAnchor offsetBox = new MarkerAnchor(0.5f, 0.952f, 0, 0);
					// Draws a bitmap from a label and the address's recent count and uses it as
					// the marker image.
					Bitmap rankBitmap = BitmapUtils.createRankBitmap(context, "被贴人数", address.getRecent_violation_count());
					MarkerInfo markerOption = DistanceFormatter.createIllegalParkingMarker(address, 0, rankBitmap, offsetBox, false, true, null);
					mMapMarkers.add(markerOption);
				}
			} else if(mPageType == SharePageType.HOT_CHECKPOINT_DETAIL) {
				if(firstData instanceof CheckPoint) {
					MarkerAnchor offsetBox = new MarkerAnchor(0.5f, 0.976f, 0.250f, 0);
					Bitmap rankBitmap = BitmapUtils.createRankBitmap(context, "违章人数", ((CheckPoint)firstData).getTotal_violation_count());
					MarkerInfo markerOption = DistanceFormatter.createCheckPointMarker((CheckPoint)firstData, 0, rankBitmap, offsetBox, false, false, null);
					mMapMarkers.add(markerOption);
				}
			} else if(mPageType == SharePageType.HOT_CHECKPOINT) {
				MarkerAnchor offsetBox = new MarkerAnchor(0.5f, 0.965f, 0.084f, 0);
				// Numbers follow list order, starting at 1: three CheckPoints get bitmaps 1, 2 and
				// 3; each element is cast, so a non-CheckPoint throws ClassCastException.
				for(int i=0;i<mMapDatas.size();i++) {
					Bitmap rankBitmap = BitmapUtils.createNumberBitmap(context, i+1);
					mBitmapCache.add(rankBitmap);
					MarkerInfo markerOption = DistanceFormatter.createCheckPointMarker((CheckPoint)mMapDatas.get(i), 0, rankBitmap, offsetBox, false, false, null);
					mMapMarkers.add(markerOption);
				}
			} else if(mPageType == SharePageType.HOT_TICKET) {
				MarkerAnchor offsetBox = new MarkerAnchor(0.5f, 0.965f, 0.084f, 0);
				// Same numbering as the checkpoint list, but every element must be an
				// IllegalParkingAddress.
				for(int i=0;i<mMapDatas.size();i++) {
					Bitmap rankBitmap = BitmapUtils.createNumberBitmap(context, i+1);
					mBitmapCache.add(rankBitmap);
					MarkerInfo markerOption = DistanceFormatter.createIllegalParkingMarker((IllegalParkingAddress)mMapDatas.get(i), 0, rankBitmap, offsetBox, false, false, null);
					mMapMarkers.add(markerOption);
				}
			} else if(mPageType == SharePageType.HOT_TICKET_DETAIL) {
				if(firstData instanceof IllegalParkingAddress) {
					MarkerAnchor offsetBox = new MarkerAnchor(0.5f, 0.942f, 0, 0);
					Bitmap rankBitmap = BitmapUtils.createRankBitmap(context, "被贴人数", ((IllegalParkingAddress)firstData).getRecent_violation_count());
					MarkerInfo markerOption = DistanceFormatter.createIllegalParkingMarker((IllegalParkingAddress)firstData, 0, rankBitmap, offsetBox, false, false, null);
					mMapMarkers.add(markerOption);
				}
			} else if(mPageType == SharePageType.VIOLATION) {
				// no map info
			} else if(mPageType ==  SharePageType.CAMERA) {
				// Unlike the checkpoint list, no number bitmap is drawn; each marker uses the
				// location drawable.
				MarkerAnchor offsetBox = new MarkerAnchor(0.5f, 0.949f, 0.364f, 0);
				for(int i=0;i<mMapDatas.size();i++) {
					CheckPoint checkPoint = (CheckPoint)mMapDatas.get(i);
					MarkerInfo markerOption = DistanceFormatter.createCheckPointMarkerWithoutBitmap(checkPoint, R.drawable.marker_location, offsetBox, false, false, null);
					mMapMarkers.add(markerOption);
				}
			} else if(mPageType == SharePageType.CAMERA_DETAIL) {
				if(firstData instanceof CheckPoint) {
					CheckPoint checkPoint = (CheckPoint)firstData;
					MarkerAnchor offsetBox = new MarkerAnchor(0.5f, 0.949f, 0.364f, 0);
					MarkerInfo markerOption = DistanceFormatter.createCheckPointMarkerWithoutBitmap(checkPoint, R.drawable.marker_location, offsetBox , false, false, null);
					mMapMarkers.add(markerOption);
				}
			} else if(mPageType == SharePageType.POI_DETAIL) {
				if(firstData instanceof PoiItemInfo) {
					PoiItemInfo poiItemInfo = (PoiItemInfo)firstData;
					MarkerInfo markerOption = DistanceFormatter.createPoiMarker(poiItemInfo, false, false, null);
					mMapMarkers.add(markerOption);
				}
			} else if(mPageType == SharePageType.POI) {
				// Every element must be a PoiItemInfo, or the cast throws ClassCastException.
				for(int i=0;i<mMapDatas.size();i++) {
					PoiItemInfo poiItemInfo = (PoiItemInfo)mMapDatas.get(i);
					MarkerInfo markerOption = DistanceFormatter.createPoiMarker(poiItemInfo, false, false, null);
					mMapMarkers.add(markerOption);
				}
			}
			
		}
	}
	
	/**
	 * Frees the cached bitmaps and empties all four lists; the title, icon and map settings are
	 * left as they were.
	 */
	public void recycle() {
		// 释放bitmap
		for(Bitmap bitmap : this.mBitmapCache) {
			// Null entries and bitmaps already recycled elsewhere are skipped, so calling this
			// twice does no harm.
			if(bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		this.mBitmapCache.clear();
	    this.mMapDatas.clear();
	    this.mMapMarkers.clear();
	    this.mPairContents.clear();
	}
	public ShareDialogData title(String titleText) {
		mTitle = titleText;
		return this;
	}
	public ShareDialogData titleIcon(int iconRes) {
		mTitleIconRes = iconRes;
		return this;
	}
	/**
	 * Stored apart from the resource id, so setting one form leaves the other in place.
	 */
	public ShareDialogData titleIcon(String iconUrl) {
		mTitleIconUrl = iconUrl;
		return this;
	}
	
	
	/**
	 * Chooses which branch of prepare builds markers.
	 */
	public static enum SharePageType{
		TICKET,
		TICKET_DETAIL,
		HOT_TICKET,
		HOT_TICKET_DETAIL,
		HOT_CHECKPOINT,
		HOT_CHECKPOINT_DETAIL,
		CAMERA,
		CAMERA_DETAIL,
		POI,
		POI_DETAIL,
		VIOLATION
	}
	/**
	 * One row of the dialog: a key label with either a coloured value text, a rate, or both.
	 */
	public static class PairContent implements Serializable {
		private static final long serialVersionUID = 78808261715900556L;
		public String mKeyText;
		public String mValueText;
		public int mValueTextColor;
		public float mValueRate;
		public PairContent(String key, String value,int colorRes) {
			// With no rate given, the rate becomes -1.
			this(key,value,colorRes, -1);
		}
		
		public PairContent(String key, float valueRate) {
			// With only a rate given, the value text is empty and the colour is 0.
			this(key, "", 0, valueRate);
		}
		
		public PairContent(String key, String value, int colorRes, float valueRate) {
			super();
			this.mKeyText = key;
			this.mValueText = value;
			this.mValueTextColor = colorRes;
			this.mValueRate = valueRate;
		}
		
		
	}
	
}
