/*
 * Describes one article image: a small and a full-size image address, each paired with an
 * ArticleNewsImageSize, an outward link and a numeric type. The type is stored as a raw int and
 * only becomes an ArticleNewsImageType when it is read, so setImage_type takes an int while
 * getImage_type returns the enum. Equality and hashing cover all six fields and delegate to
 * ArticleNewsImageSize for the two size fields.
 */
package cn.briletia.news.beans;

import java.io.Serializable;

public class ArticleNewsImage implements Serializable {

    private static final long serialVersionUID = 7860823634435633200L;

    private String small_image_url;
    private ArticleNewsImageSize small_image_size;
    private String image_url;
    private ArticleNewsImageSize image_size;
    private String out_url;
    /**
     * Raw type code as set. An unrecognised code is kept as it is here, although getImage_type
     * reports it as NORMAL.
     */
    private int image_type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArticleNewsImage image = (ArticleNewsImage) o;

        if (image_type != image.image_type) return false;
        if (small_image_url != null ? !small_image_url.equals(image.small_image_url) : image.small_image_url != null)
            return false;
        if (image_url != null ? !image_url.equals(image.image_url) : image.image_url != null) return false;
        // Size objects are compared with their own equals, so that definition decides the outcome
        // for both size fields.
        if (image_size != null ? !image_size.equals(image.image_size) : image.image_size != null) return false;
        if (small_image_size != null ? !small_image_size.equals(image.small_image_size) : image.small_image_size != null)
            return false;
        return out_url != null ? out_url.equals(image.out_url) : image.out_url == null;
    }

    @Override
    public int hashCode() {
        int result = image_type;
        result = 31 * result + (small_image_url != null ? small_image_url.hashCode() : 0);
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + (image_size != null ? image_size.hashCode() : 0);
        result = 31 * result + (small_image_size != null ? small_image_size.hashCode() : 0);
        result = 31 * result + (out_url != null ? out_url.hashCode() : 0);
        return result;
    }

    public ArticleNewsImageSize getImage_size() {
        return image_size;
    }

    /**
     * Maps the stored code through ArticleNewsImageType.valueOf. A code outside 0 to 2, such as 9,
     * comes back as NORMAL.
     */
    public ArticleNewsImageType getImage_type() {
        return ArticleNewsImageType.valueOf(image_type);
    }

    public String getImage_url() {
        return image_url;
    }

    public String getOut_url() {
        return out_url;
    }

    public ArticleNewsImageSize getSmall_image_size() {
        return small_image_size;
    }

    public String getSmall_image_url() {
        return small_image_url;
    }

    public void setImage_size(ArticleNewsImageSize image_size) {
        this.image_size = image_size;
    }

    /**
     * Accepts any int without checking it; getImage_type shows how an unknown code is read back.
     */
    public void setImage_type(int image_type) {
        this.image_type = image_type;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setOut_url(String out_url) {
        this.out_url = out_url;
    }

    public void setSmall_image_size(ArticleNewsImageSize small_image_size) {
        this.small_image_size = small_image_size;
    }

    public void setSmall_image_url(String small_image_url) {
        this.small_image_url = small_image_url;
    }
}
