package cn.briletia.news.oldnews.beans;

import cn.briletia.martin.model.beans.main.service.BaseService;

/**
 * 资讯流里的服务入口：服务 id、它在列表中的位置和横幅图片。
 */
public class ArticleService extends BaseService {

    private static final long serialVersionUID = -5104716310532907325L;

    private long article_service_id;
    private int position;
    private String image_url;

    public long getArticle_service_id() {
        return article_service_id;
    }

    public int getPosition() {
        return position;
    }

    public String getImage_url() {
        return image_url;
    }
}
