package cn.briletia.oil.model;

import java.io.Serializable;

/**
 * 评价标签（按星级给出的可选标签），提交评价时原样回传。
 */
public class CommentLabel implements Serializable {

    private static final long serialVersionUID = 2764003519431876165L;

    private String name;

    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }
}
