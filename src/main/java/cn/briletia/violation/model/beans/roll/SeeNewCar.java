package cn.briletia.violation.model.beans.roll;

import java.io.Serializable;

/**
 * Link under a lottery number card that leads to new cars: its text and the page it opens.
 */
public class SeeNewCar implements Serializable {

    private static final long serialVersionUID = 4371920518366921047L;

    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SeeNewCar that = (SeeNewCar) o;

        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
