package cn.briletia.common.util.html;

/**
 * 网页的分享信息：标题、描述和配图，取自页面的 title 与 meta 标签。
 */
public class PageMeta {
    private final String title;
    private final String description;
    private final String image;
    private final boolean weiche;

    public PageMeta(String title, String description, String image, boolean weiche) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.weiche = weiche;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    /**
     * 本站页面：带有 weiche 开头的 meta 标签，分享信息由页面自己通过 js 提供
     */
    public boolean isWeiche() {
        return weiche;
    }
}
