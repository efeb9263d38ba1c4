package cn.briletia.news.beans;

import java.io.Serializable;

/**
 * 图片的宽高（像素）；equals 和 hashCode 供 ArticleNewsImage 比较用。
 */
public class ArticleNewsImageSize implements Serializable {

    private static final long serialVersionUID = -2385170362174962741L;

    private int width;
    private int height;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArticleNewsImageSize that = (ArticleNewsImageSize) o;

        if (width != that.width) return false;
        return height == that.height;
    }

    @Override
    public int hashCode() {
        int result = width;
        result = 31 * result + height;
        return result;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
