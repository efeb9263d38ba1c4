/*
 * Pairs an article id with its image, with value equality over both fields.
 */
package cn.briletia.news.beans;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StatArticleNewsInfo implements Serializable {
    private static final long serialVersionUID = 6069382474305483684L;

    private long article_id;
    private ArticleNewsImage image;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StatArticleNewsInfo that = (StatArticleNewsInfo) o;

        if (article_id != that.article_id) {
            return false;
        }
        // A null image equals only another null image.
        return image != null ? image.equals(that.image) : that.image == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its halves, as Long.hashCode does; id
        // 0x100000002 gives 1 ^ 2 = 3.
        int result = (int) (article_id ^ (article_id >>> 32));
        result = 31 * result + (image != null ? image.hashCode() : 0);
        return result;
    }
}
