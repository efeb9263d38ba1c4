package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一组筛选条件：参数名 type、标题、列数、是否多选（1 为多选）。
 */
public class ConditionGroup implements Serializable {

    private static final long serialVersionUID = -3737361693821965743L;

    private String type;
    private String label;
    private int cols;
    private int isMultiChoice;
    private List<Condition> conditions;

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public int getCols() {
        return cols;
    }

    public int getIsMultiChoice() {
        return isMultiChoice;
    }

    public List<Condition> getConditions() {
        return conditions;
    }
}
