package cn.briletia.newcar.model;

import cn.briletia.martin.widget.DropDownMenu;

import java.io.Serializable;

/**
 * 排序方式：显示的名称和提交的值。
 */
public class SortVehicleType implements Serializable, DropDownMenu.NamedItem {

    private static final long serialVersionUID = 8046312867613826716L;

    private String name;
    private String val;

    public SortVehicleType(String name, String val) {
        this.name = name;
        this.val = val;
    }

    @Override
    public String name() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getVal() {
        return val;
    }
}
