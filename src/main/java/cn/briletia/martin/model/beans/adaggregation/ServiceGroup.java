package cn.briletia.martin.model.beans.adaggregation;

import java.io.Serializable;
import java.util.List;

/**
 * 广告聚合页的一组服务，显示为一个标签页
 */
public class ServiceGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String group_name;
    private List<ServiceGroupItem> items;

    public String getGroup_name() {
        return group_name;
    }

    public List<ServiceGroupItem> getItems() {
        return items;
    }
}
