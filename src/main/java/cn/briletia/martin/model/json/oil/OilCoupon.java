/*
 * Holds one oil coupon's fields and ranks coupons by distance from a given location.
 * getNearestStationDistance scans the coupon's stations for the shortest distance. It caches that
 * result in two transient fields keyed by the location, so repeated comparisons during a sort stay
 * cheap. The nested CouponCmp calls it for both coupons, then falls back to discount and id, and
 * OilCouponList uses it for sorting and ordered insertion. Equality and hashing cover every
 * serialized field and leave out the cache.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.location.Location;
import cn.briletia.map.util.DistanceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class OilCoupon implements Serializable {
	private static final long serialVersionUID = 5405881681406886004L;
	private int coupon_id;
	private int coupon_type;
	private long update_time;
	private int start_time;
	private int end_time;
	private String summary;
	private String icon_url;
	private String shop_name;
	private String title;
	private int oil_coupon_status;
	private int min_fee; // 满多少元可用
	private int discount; // 优惠券可优惠的金额
	private String qr_text;
	private ArrayList<OilStation> oil_stations;
	private int max_collection_count;// 满多少个可换返现券面值
	private int current_collection_count; // 已收集个数
	
	
	// 缓存计算出的最近油站距离，当前位置不变的情况下返回缓存的内容
	private transient Location mCachedCalcedLocation = null;
	/**
	 * Both cache fields are transient, so after deserialization they come back as null and 0 and
	 * the next distance request recomputes.
	 */
	private transient long mCachedCalcedStationDistance = 0;
	/**
	 * Compares every non-transient field one by one, treating two null strings or two null station
	 * lists as equal. The cached location and distance are ignored, so two coupons that differ
	 * only in cache state stay equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		OilCoupon other = (OilCoupon) o;
		if (coupon_id != other.coupon_id)
			return false;
		if (coupon_type != other.coupon_type)
			return false;
		if (current_collection_count != other.current_collection_count)
			return false;
		if (discount != other.discount)
			return false;
		if (end_time != other.end_time)
			return false;
		if (icon_url == null) {
			if (other.icon_url != null)
				return false;
		} else if (!icon_url.equals(other.icon_url))
			return false;
		if (max_collection_count != other.max_collection_count)
			return false;
		if (min_fee != other.min_fee)
			return false;
		if (oil_coupon_status != other.oil_coupon_status)
			return false;
		// ArrayList.equals checks the size and then each pair of elements in order, so the same
		// stations listed in a different order make the coupons unequal.
		if (oil_stations == null) {
			if (other.oil_stations != null)
				return false;
		} else if (!oil_stations.equals(other.oil_stations))
			return false;
		if (qr_text == null) {
			if (other.qr_text != null)
				return false;
		} else if (!qr_text.equals(other.qr_text))
			return false;
		if (shop_name == null) {
			if (other.shop_name != null)
				return false;
		} else if (!shop_name.equals(other.shop_name))
			return false;
		if (start_time != other.start_time)
			return false;
		if (summary == null) {
			if (other.summary != null)
				return false;
		} else if (!summary.equals(other.summary))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (update_time != other.update_time)
			return false;
		return true;
	}
	/**
	 * Expresses the saving on a ten-point scale: with min_fee 100 and discount 20 it returns (1 -
	 * 20/100) * 10 = 8.0. The cast to double keeps the division from truncating, and a min_fee of
	 * zero or below skips the division and gives 10.
	 */
	public double getCouponDiscount(){
		if(min_fee>0){
			return (1-(double)discount/min_fee)*10;
		}else{
			return 10;
		}
	}
	public int getCoupon_id() {
		return coupon_id;
	}
	public int getCoupon_type() {
		return coupon_type;
	}
	public int getCurrent_collection_count() {
		return current_collection_count;
	}
	public int getDiscount() {
		return discount;
	}
	public int getEnd_time() {
		return end_time;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public int getMax_collection_count() {
		return max_collection_count;
	}
	public int getMin_fee() {
		return min_fee;
	}

	/**
	 * Returns 0 when loc is null or the coupon has no stations, without touching the cache. A
	 * location equal to the cached one returns the cached minimum. Any other location triggers a
	 * full scan with DistanceUtil.getDistance and stores the new location and result; with
	 * stations at 1200 and 450 from loc, the scan leaves 450.
	 */
	public long getNearestStationDistance(Location loc){
		long minDistance = 0;
		if(loc!=null && getOil_stations()!=null && !getOil_stations().isEmpty()){
			if(mCachedCalcedLocation==null || !mCachedCalcedLocation.equals(loc)){
				// Starting at Long.MAX_VALUE lets the first station's distance replace it.
				minDistance = Long.MAX_VALUE;
				for(OilStation c : getOil_stations()){
					long distance = DistanceUtil.getDistance(loc.getLatitude(), loc.getLongitude(), c.getLatitude(), c.getLongitude());
					minDistance = distance<minDistance?distance:minDistance;
				}
				mCachedCalcedLocation = loc;
				mCachedCalcedStationDistance = minDistance;
			}else{
				minDistance = mCachedCalcedStationDistance;
			}
		}
		return minDistance;
	}
	public int getOil_coupon_status() {
		return oil_coupon_status;
	}
	public ArrayList<OilStation> getOil_stations() {
		return oil_stations;
	}

	public String getQr_text() {
		return qr_text;
	}
	public String getShop_name() {
		return shop_name;
	}
	public int getStart_time() {
		return start_time;
	}
	public String getSummary() {
		return summary;
	}
	public String getTitle() {
		return title;
	}
	public long getUpdate_time() {
		return update_time;
	}
	/**
	 * Mixes the same fields that equals compares, so equal coupons get equal hashes. Each step
	 * multiplies by 31 and adds the field's hash, using 0 for null references, and update_time is
	 * folded to an int by xoring its high and low 32 bits.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + coupon_id;
		result = prime * result + coupon_type;
		result = prime * result + current_collection_count;
		result = prime * result + discount;
		result = prime * result + end_time;
		result = prime * result + ((icon_url == null) ? 0 : icon_url.hashCode());
		result = prime * result + max_collection_count;
		result = prime * result + min_fee;
		result = prime * result + oil_coupon_status;
		result = prime * result + ((oil_stations == null) ? 0 : oil_stations.hashCode());
		result = prime * result + ((qr_text == null) ? 0 : qr_text.hashCode());
		result = prime * result + ((shop_name == null) ? 0 : shop_name.hashCode());
		result = prime * result + start_time;
		result = prime * result + ((summary == null) ? 0 : summary.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + (int) (update_time ^ (update_time >>> 32));
		return result;
	}

	public void setCoupon_id(int coupon_id) {
		this.coupon_id = coupon_id;
	}
	public void setCoupon_type(int coupon_type) {
		this.coupon_type = coupon_type;
	}
	public void setCurrent_collection_count(int current_collection_count) {
		this.current_collection_count = current_collection_count;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public void setMax_collection_count(int max_collection_count) {
		this.max_collection_count = max_collection_count;
	}

	public void setMin_fee(int min_fee) {
		this.min_fee = min_fee;
	}
	public void setOil_coupon_status(int oil_coupon_status) {
		this.oil_coupon_status = oil_coupon_status;
	}
	public void setOil_stations(ArrayList<OilStation> oil_stations) {
		this.oil_stations = oil_stations;
	}
	public void setQr_text(String qr_text) {
		this.qr_text = qr_text;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}
	/**
	 * Prints the serialized fields only; the cached location and distance are left out.
	 */
	@Override
	public String toString() {
		return "OilCoupon [coupon_id=" + coupon_id + ", coupon_type=" + coupon_type + ", update_time=" + update_time
				+ ", start_time=" + start_time + ", end_time=" + end_time + ", summary=" + summary + ", icon_url="
				+ icon_url + ", shop_name=" + shop_name + ", title=" + title + ", oil_coupon_status="
				+ oil_coupon_status + ", min_fee=" + min_fee + ", discount=" + discount + ", qr_text=" + qr_text
				+ ", oil_stations=" + oil_stations + ", max_collection_count=" + max_collection_count
				+ ", current_collection_count=" + current_collection_count + "]";
	}

	/**
	 * Orders coupons for a fixed location: nearest station first, then larger discount first, then
	 * smaller coupon_id first.
	 */
	public static class CouponCmp implements Serializable, Comparator<OilCoupon> {
		private static final long serialVersionUID = -6607961632774685273L;
		private Location mLoc;

		public CouponCmp(Location mLoc) {
			this.mLoc = mLoc;

		}

		/**
		 * Distances 300 and 800 give -1, so a comes first. At equal distances, discounts 20 and 10
		 * give -1, placing the bigger discount first. With both tied, ids 5 and 9 give 5 - 9 = -4.
		 * A null mLoc makes every distance 0, so ordering then rests on discount and id alone.
		 */
		@Override
		public int compare(OilCoupon a, OilCoupon b) {
			int result = -1;
			long firstA = a.getNearestStationDistance(mLoc);
			long firstB = b.getNearestStationDistance(mLoc);
			if (firstA != firstB) {
				result = firstA < firstB ? -1 : 1;
			} else {
				if (a.getDiscount() != b.getDiscount()) {
					result = a.getDiscount() > b.getDiscount() ? -1 : 1;
				} else {
					result = a.getCoupon_id() - b.getCoupon_id();
				}
			}

			return result;
		}

	}
	
}
