package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯分类列表（频道）。
 */
public class ClassifyResponse implements Serializable {

    private static final long serialVersionUID = -6214937504880231985L;

    private List<Classify> classify;

    public List<Classify> getClassify() {
        return classify;
    }

    public void setClassify(List<Classify> classify) {
        this.classify = classify;
    }
}
