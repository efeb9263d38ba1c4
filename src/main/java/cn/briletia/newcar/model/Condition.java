package cn.briletia.newcar.model;

import java.io.Serializable;

/**
 * 筛选条件的一项：显示文字 txt，提交的值 val。
 */
public class Condition implements Serializable {

    private static final long serialVersionUID = -1842327415223576590L;

    private String txt;
    private String val;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
