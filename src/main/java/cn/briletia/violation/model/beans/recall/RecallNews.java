/*
 * One news item attached to recall data: title, links, summary, share count, id, and a publish
 * time held as whole seconds. The setter takes seconds, getRealPublishDate returns them unchanged,
 * and getPublish_date turns them into milliseconds and formats them through TimeUtils3. equals and
 * hashCode cover all seven instance fields.
 */
package cn.briletia.violation.model.beans.recall;

import cn.briletia.common.util.TimeUtils3;

import java.io.Serializable;

/**
 * 召回数据中的新闻部分
 */
public class RecallNews implements Serializable
{
    private static final long serialVersionUID = 4158652290108018036L;
    private String title;
    private String url;
    private String share_image_url;
    private String summary;
    private int share_count;
    /**
     * Holds seconds, not milliseconds; every reader that needs a date must scale this value.
     */
    private int publish_date;
    private int news_id;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecallNews that = (RecallNews) o;

        // The int fields are checked first, then the strings with null matching only null; a
        // subclass instance never compares equal.
        if (publish_date != that.publish_date) return false;
        if (news_id != that.news_id) return false;
        if (share_count != that.share_count) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        return !(share_image_url != null ? !share_image_url.equals(that.share_image_url) : that.share_image_url != null);

    }

    public int getNews_id()
    {
        return news_id;
    }

    // 发布时间以秒保存，转为毫秒后格式化
    public String getPublish_date()
    {
        // The 1000L literal makes the multiplication happen in long. For example, 1500000000
        // seconds becomes 1500000000000 ms, while int arithmetic would overflow and wrap.
        return TimeUtils3.formatDate(publish_date * 1000L);
    }

    // 未格式化的发布时间（秒）
    public int getRealPublishDate()
    {
        return publish_date;
    }

    public int getShare_count()
    {
        return share_count;
    }

    public String getShare_image_url()
    {
        return share_image_url;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUrl()
    {
        return url;
    }

    @Override
    public int hashCode()
    {
        int result = title != null ? title.hashCode() : 0;
        // The int fields are added directly into the chain. Their order differs from equals, but
        // both cover the same seven fields, so equal items produce equal hashes.
        result = 31 * result + publish_date;
        result = 31 * result + news_id;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + share_count;
        result = 31 * result + (share_image_url != null ? share_image_url.hashCode() : 0);
        return result;
    }

    public void setNews_id(int news_id)
    {
        this.news_id = news_id;
    }

    public void setPublish_date(int publish_date)
    {
        this.publish_date = publish_date;
    }

    public void setShare_count(int share_count)
    {
        this.share_count = share_count;
    }

    public void setShare_image_url(String share_image_url)
    {
        this.share_image_url = share_image_url;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }


}
