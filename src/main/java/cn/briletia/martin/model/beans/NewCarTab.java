/*
 * Describes one category tab of the new-car section by title, URL, code and selected flag.
 * getTabType derives the tab kind from code, and getDefaultTabByTyp builds a default tab for a
 * given kind.
 */
package cn.briletia.martin.model.beans;

import java.io.Serializable;

/**
 * 新车的分类Tab
 *
 */
public class NewCarTab implements Serializable {

    public enum NewCarTabType{
        ENERGY_CAR,
        NEW_CAR,
        WEB
    }

    private String title;
    private String url;
    private String code;
    private int selected; //1选中 0不选中
    public String getCode() {
        return code;
    }

    /**
     * "web" and "energy_car" map to their own types; every other code, "new_car" included, maps to
     * NEW_CAR. code must be set first, because switching on a null String throws
     * NullPointerException.
     */
    public NewCarTabType getTabType() {
        switch (code) {
            case "web":
                return NewCarTabType.WEB;
            case "energy_car":
                return NewCarTabType.ENERGY_CAR;
            default:
                return NewCarTabType.NEW_CAR;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int isSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only the NEW_CAR default is marked selected (1), the WEB tab gets an empty title, and the
     * URL stays null for every type; a null type throws in the switch.
     */
    public static NewCarTab getDefaultTabByTyp(NewCarTabType type){
        NewCarTab tab = new NewCarTab();
        switch (type){
            case NEW_CAR:
                tab.title = "新车";
                tab.code = "new_car";
                tab.selected = 1;
                break;
            case WEB:
                tab.title = "";
                tab.code = "web";
                break;
            case ENERGY_CAR:
                tab.code = "energy_car";
                tab.title = "新能源";
                break;
        }
        return tab;
    }
}
