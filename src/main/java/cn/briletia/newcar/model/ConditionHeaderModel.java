/*
 * Serializable filter entry carrying a paramType/val pair, a display name, a local type, a type
 * name, a weight and a position_in_adapter index. It implements DropDownMenu.NamedItem so a
 * drop-down menu can label it through name(). The three argument-taking constructors fill
 * progressively more fields.
 */
package cn.briletia.newcar.model;

import cn.briletia.martin.widget.DropDownMenu;

import java.io.Serializable;

public class ConditionHeaderModel implements Serializable, DropDownMenu.NamedItem {
    private static final long serialVersionUID = 5170623677428099597L;
    /**
     * Intended values for localType; the class itself never checks localType against them.
     */
    public static final int BRAND_TYPE = 1;
    public static final int MORE_TYPE = 2;
    private String name;
    private String paramType;
    private String val;
    /**
     * Stays 0 when an instance is built with the no-arg, two- or three-argument constructor, a
     * value matching neither BRAND_TYPE nor MORE_TYPE.
     */
    private int localType;

    private String typeName;
    private int weight;
    private int position_in_adapter;

    public ConditionHeaderModel() {
    }

    public int getLocalType() {
        return localType;
    }

    public String getName() {
        return name;
    }

    public String getParamType() {
        return paramType;
    }

    public int getPosition_in_adapter() {
        return position_in_adapter;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getVal() {
        return val;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Returns the same field as getName, so setName also changes the drop-down label.
     */
    @Override
    public String name() {
        return name;
    }

    public void setLocalType(int localType) {
        this.localType = localType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public void setPosition_in_adapter(int position_in_adapter) {
        this.position_in_adapter = position_in_adapter;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public ConditionHeaderModel(String paramType, String val) {
        this.paramType = paramType;
        this.val = val;
    }

    public ConditionHeaderModel(String paramType, String val, String name) {
        this.paramType = paramType;
        this.val = val;
        this.name = name;
    }

    /**
     * @param localType ：品牌（1）或者是更多（2）
     */
    public ConditionHeaderModel(String paramType, String val, String name, int localType) {
        this.paramType = paramType;
        this.val = val;
        this.name = name;
        this.localType = localType;
    }
}
