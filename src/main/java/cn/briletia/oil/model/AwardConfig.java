/*
 * Holds one award entry as a serializable value object: a title, a url, and integer start and end
 * times. Equality and the hash code cover all four fields.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class AwardConfig implements Serializable {
    private static final long serialVersionUID = 7452759626030943887L;
    private String title;
    private int start_time;
    private int end_time;
    private String url;

    /**
     * Builds a fresh instance with empty strings and zero times rather than nulls, so any two
     * results are equal under equals.
     */
    public static AwardConfig getInvalidAwardConfig(){
        AwardConfig awardConfig = new AwardConfig();
        awardConfig.title = "";
        awardConfig.url = "";
        awardConfig.start_time = 0;
        awardConfig.end_time = 0;
        return awardConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AwardConfig that = (AwardConfig) o;

        if (start_time != that.start_time) return false;
        if (end_time != that.end_time) return false;
        // Null-safe: two null titles count as equal, but a null and a non-null title do not; url
        // below follows the same rule.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    public int getEnd_time() {
        return end_time;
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

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, so equal objects hash alike. A null
        // title or url adds 0; for example, null strings with zero times give 0.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + start_time;
        result = 31 * result + end_time;
        return result;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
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

}
