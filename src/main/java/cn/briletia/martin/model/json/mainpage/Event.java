/*
 * Serializable bean for one home-page event: an id, a display window in int start_time and
 * end_time, image and click URLs, a title, share data, a modal flag and an order value.
 * HomeUpdates.setEvents sorts its event list with the shared EVENTS_COMPARATOR held here.
 * Accessors store and return fields unchanged, so unset strings are null and unset numbers and
 * modal are 0 or false.
 */
package cn.briletia.martin.model.json.mainpage;

import java.io.Serializable;
import java.util.Comparator;

public class Event implements Serializable {
    private static final long serialVersionUID = -6356572538608740346L;
    private int event_id;

    /**
     * 开始显示的时间
     */
    private int start_time;

    /**
     * 显示结束的时间
     */
    private int end_time;

    /**
     * 图片的url
     */
    private String image_url;

    /**
     * 点击图片之后跳转的url
     */
    private String url;

    /**
     * 事件标题
     */
    private String title;

    /**
     * 分享的图片url
     */
    private String share_image_url;

    /**
     * 分享的链接url
     */
    private String share_url;

    /**
     * Defaults to false when never set; isModal is its getter, following the boolean naming
     * convention.
     */
    private boolean modal;
    private int order;

    public int getEnd_time() {
        return end_time;
    }

    public int getEvent_id() {
        return event_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getOrder() {
        return order;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getStart_time() {
        return start_time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isModal() {
        return modal;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * One static, non-final, package-visible instance shared by all callers; HomeUpdates reaches
     * it from the same package, and reassigning it would change how every later setEvents call
     * orders its list.
     */
    static Comparator<Event> EVENTS_COMPARATOR = new EventComparator();
}
