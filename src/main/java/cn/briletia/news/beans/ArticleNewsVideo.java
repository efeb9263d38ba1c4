/*
 * Holds the video attached to an article: a source address, a second address kept in
 * weiche_video_url, and a duration stored as a double. isVideoUrlExist reports whether either
 * address is present, and equality and hashing cover all three fields.
 */
package cn.briletia.news.beans;

import cn.briletia.common.util.StringUtils;

import java.io.Serializable;

public class ArticleNewsVideo implements Serializable {
    private String source_video_url;
    private String weiche_video_url;
    private double video_duration;

    public String getSource_video_url() {
        return source_video_url;
    }

    public String getWeiche_video_url() {
        return weiche_video_url;
    }

    public void setSource_video_url(String source_video_url) {
        this.source_video_url = source_video_url;
    }

    public void setWeiche_video_url(String weiche_video_url) {
        this.weiche_video_url = weiche_video_url;
    }

    public double getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(double video_duration) {
        this.video_duration = video_duration;
    }

    /**
     * True when either address passes StringUtils.isNotBlank. The source address is checked first,
     * and the second is consulted only if the first fails.
     */
    public boolean isVideoUrlExist() {
        return StringUtils.isNotBlank(source_video_url) || StringUtils.isNotBlank(weiche_video_url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArticleNewsVideo that = (ArticleNewsVideo) o;

        // Double.compare treats two NaN durations as equal and 0.0 and -0.0 as different, which
        // matches the bit-based hash below.
        if (Double.compare(that.video_duration, video_duration) != 0) return false;
        if (source_video_url != null ? !source_video_url.equals(that.source_video_url) : that.source_video_url != null) return false;
        return weiche_video_url != null ? weiche_video_url.equals(that.weiche_video_url) : that.weiche_video_url == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = source_video_url != null ? source_video_url.hashCode() : 0;
        result = 31 * result + (weiche_video_url != null ? weiche_video_url.hashCode() : 0);
        // doubleToLongBits gives the duration's IEEE 754 bit pattern, whose two halves are then
        // XOR-folded into an int just as a long would be.
        temp = Double.doubleToLongBits(video_duration);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
