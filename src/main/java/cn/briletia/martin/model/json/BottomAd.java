/*
 * Holds one advertisement with id, title, target URL, picture, content, share link and picture, a
 * start and end time, an update time and a type image URL. equals compares ads by content, and
 * isTimeValid checks the current clock against the start and end times.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class BottomAd implements Serializable {

    private static final long serialVersionUID = 2626670982147766277L;

    private long ad_id;
    private String title;
    private String url;
    private String ad_pic_url;
    private int start_time;
    private int end_time;
    private String content;
    private String share_url;
    private String share_pic_url;
    /**
     * update_time and ad_type_image_url are not compared by equals, so two ads that differ only in
     * them are equal.
     */
    private int update_time;
    private String ad_type_image_url;


    /**
     * Compares ad_id, picture URL, content, both times, share picture and share URL, title and
     * url, with null strings equal to null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Comparing classes rather than instanceof means a subclass instance never equals a plain
        // BottomAd.
        if (getClass() != o.getClass()) {
            return false;
        }
        BottomAd other = (BottomAd) o;
        if (ad_id != other.ad_id) {
            return false;
        }
        if (ad_pic_url == null) {
            if (other.ad_pic_url != null) {
                return false;
            }
        } else if (!ad_pic_url.equals(other.ad_pic_url)) {
            return false;
        }
        if (content == null) {
            if (other.content != null) {
                return false;
            }
        } else if (!content.equals(other.content)) {
            return false;
        }
        if (end_time != other.end_time) {
            return false;
        }
        if (share_pic_url == null) {
            if (other.share_pic_url != null) {
                return false;
            }
        } else if (!share_pic_url.equals(other.share_pic_url)) {
            return false;
        }
        if (share_url == null) {
            if (other.share_url != null) {
                return false;
            }
        } else if (!share_url.equals(other.share_url)) {
            return false;
        }
        if (start_time != other.start_time) {
            return false;
        }
        if (title == null) {
            if (other.title != null) {
                return false;
            }
        } else if (!title.equals(other.title)) {
            return false;
        }
        if (url == null) {
            if (other.url != null) {
                return false;
            }
        } else if (!url.equals(other.url)) {
            return false;
        }
        return true;
    }

    public long getAd_id() {
        return ad_id;
    }

    public String getAd_pic_url() {
        return ad_pic_url;
    }

    public String getAd_type_image_url() {
        return ad_type_image_url;
    }

    public String getContent() {
        return content;
    }

    public int getEnd_time() {
        return end_time;
    }

    public String getShare_pic_url() {
        return share_pic_url;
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

    public int getUpdate_time() {
        return update_time;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Both bounds are inclusive: with start_time 100 and end_time 200, a current time of 100 or
     * 200 gives true and 201 gives false. An ad whose times were never set has both at 0, so any
     * current time after 0 makes it invalid.
     */
    public boolean isTimeValid() {
        // Dividing milliseconds by 1000 gives whole seconds since the epoch, the unit the
        // comparison takes start_time and end_time to be in; the division happens on the long
        // before the cast to int.
        int current = (int) (System.currentTimeMillis() / 1000);
        return start_time <= current && current <= end_time;
    }

    public void setAd_id(long ad_id) {
        this.ad_id = ad_id;
    }

    public void setAd_pic_url(String ad_pic_url) {
        this.ad_pic_url = ad_pic_url;
    }

    public void setAd_type_image_url(String ad_type_image_url) {
        this.ad_type_image_url = ad_type_image_url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setShare_pic_url(String share_pic_url) {
        this.share_pic_url = share_pic_url;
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

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
