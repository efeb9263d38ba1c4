/*
 * Describes one service entry: an id, texts, several image URLs, a link, a type code, an update
 * time, an optional ServiceTip, and the banner fields prefixed hot_. The type is kept as an int
 * and turned into a ServiceType on each read, while title and url also satisfy overrides of
 * ServiceBase. equals and hashCode are built from the same fifteen fields declared here, so
 * Service objects can serve as map keys or set members.
 */
package cn.briletia.martin.model.json;

import cn.briletia.martin.model.beans.life.service.ServiceType;
import java.io.Serializable;

public class Service extends ServiceBase implements Serializable {

	private static final long serialVersionUID = -3547867388959703326L;

	private int service_id;
	private String title;
	private String summary;
	private String small_image_url;
	private String big_image_url;
	private String url;
	private int service_type;
	private int update_time;
	private String badge_url; // 角标url
	private ServiceTip tip;// 服务提示

	private String hot_title;// 热门运营“我的车”banner title
	private String hot_url;// 热门运营“我的车”banner url
	private String hot_icon_url;// 热门运营“我的车”banner icon
	private int hot_order;// 热门运营“我的车”banner 的展示顺序
	private String extra_small_image_url; //服务卡片需要的“更小”尺寸的图片链接
	
	/**
	 * Ints are compared first, then each reference field with null-safe equals, so two null fields
	 * count as a match. The getClass test means a subclass instance never equals a plain Service.
	 * super.equals is not called, so state held in ServiceBase plays no part. The tip field is
	 * compared with ServiceTip.equals, which checks its start_time, end_time and tip_url.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Service service = (Service) o;

		if (service_id != service.service_id)
			return false;
		if (service_type != service.service_type)
			return false;
		if (update_time != service.update_time)
			return false;
		if (hot_order != service.hot_order)
			return false;
		if (title != null ? !title.equals(service.title)
				: service.title != null)
			return false;
		if (summary != null ? !summary.equals(service.summary)
				: service.summary != null)
			return false;
		if (small_image_url != null ? !small_image_url
				.equals(service.small_image_url) : service.small_image_url != null)
			return false;
		if (big_image_url != null ? !big_image_url
				.equals(service.big_image_url) : service.big_image_url != null)
			return false;
		if (url != null ? !url.equals(service.url) : service.url != null)
			return false;
		if (badge_url != null ? !badge_url.equals(service.badge_url)
				: service.badge_url != null)
			return false;
		if (tip != null ? !tip.equals(service.tip) : service.tip != null)
			return false;
		if (hot_title != null ? !hot_title.equals(service.hot_title)
				: service.hot_title != null)
			return false;
		if (hot_url != null ? !hot_url.equals(service.hot_url)
				: service.hot_url != null)
			return false;
		if (hot_icon_url != null ? !hot_icon_url
				.equals(service.hot_icon_url) : service.hot_icon_url != null)
			return false;
		// The last field folds straight into the return value: the result is true only when
		// extra_small_image_url is null on both objects or equal by String.equals.
		return !(extra_small_image_url != null ? !extra_small_image_url
				.equals(service.extra_small_image_url)
				: service.extra_small_image_url != null);
	}

	public String getBadge_url() {
		return badge_url;
	}

	public String getBig_image_url() {
		return big_image_url;
	}

	public String getExtra_small_image_url() {
		return extra_small_image_url;
	}

	public String getHot_icon_url() {
		return hot_icon_url;
	}

	public int getHot_order() {
		return hot_order;
	}

	public String getHot_title() {
		return hot_title;
	}

	public String getHot_url() {
		return hot_url;
	}

	public int getService_id() {
		return service_id;
	}

	@Override
	public ServiceType getService_type() {
		// The conversion runs on every call. setService_type takes the raw int, so the getter and
		// setter types differ.
		return ServiceType.from(service_type);
	}

	public String getSmall_image_url() {
		return small_image_url;
	}

	public String getSummary() {
		return summary;
	}

	public ServiceTip getTip() {
		return tip;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public int getUpdate_time() {
		return update_time;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public int hashCode() {
		// Seeds the result with service_id, then for each field multiplies by 31 and adds the
		// field's hash, or 0 for null, in a fixed order. For service_id 1 with title and summary
		// null, the result is 31 after the title step and 961 after the summary step. Int
		// arithmetic wraps on overflow, so results can be negative. Changing any field used here
		// while the object sits in a HashSet, or as a HashMap key, makes it unfindable there.
		int result = service_id;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		result = 31 * result
				+ (small_image_url != null ? small_image_url.hashCode() : 0);
		result = 31 * result
				+ (big_image_url != null ? big_image_url.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + service_type;
		result = 31 * result + update_time;
		result = 31 * result + (badge_url != null ? badge_url.hashCode() : 0);
		result = 31 * result + (tip != null ? tip.hashCode() : 0);
		result = 31 * result + (hot_title != null ? hot_title.hashCode() : 0);
		result = 31 * result + (hot_url != null ? hot_url.hashCode() : 0);
		result = 31 * result
				+ (hot_icon_url != null ? hot_icon_url.hashCode() : 0);
		result = 31 * result + hot_order;
		result = 31
				* result
				+ (extra_small_image_url != null ? extra_small_image_url
						.hashCode() : 0);
		return result;
	}

	public void setBadge_url(String badge_url) {
		this.badge_url = badge_url;
	}

	public void setBig_image_url(String big_image_url) {
		this.big_image_url = big_image_url;
	}

	public void setExtra_small_image_url(String extra_small_image_url) {
		this.extra_small_image_url = extra_small_image_url;
	}

	public void setHot_icon_url(String hot_icon_url) {
		this.hot_icon_url = hot_icon_url;
	}

	public void setHot_order(int hot_order) {
		this.hot_order = hot_order;
	}

	public void setHot_title(String hot_title) {
		this.hot_title = hot_title;
	}

	public void setHot_url(String hot_url) {
		this.hot_url = hot_url;
	}

	public void setService_id(int service_id) {
		this.service_id = service_id;
	}

	public void setService_type(int service_type) {
		this.service_type = service_type;
	}

	public void setSmall_image_url(String small_image_url) {
		this.small_image_url = small_image_url;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTip(ServiceTip tip) {
		this.tip = tip;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
