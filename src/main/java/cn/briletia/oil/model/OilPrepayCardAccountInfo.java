/*
 * Carries the state of an account's bound prepaid fuel cards: a status message, the owning user
 * name and the list of bound cards. All three are set and read through plain accessors.
 */
package cn.briletia.oil.model;

import java.io.Serializable;
import java.util.ArrayList;
import cn.briletia.martin.model.json.oil.OilPrepayCard;

/*
 * 已绑定的账户信息model
 * 包括服务器返回的字段message、已绑定卡的信息、所属用户的用户名
 */
public class OilPrepayCardAccountInfo implements Serializable {


    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -7876592020826594295L;

    private String message; // 当前账户的状态描述，可用于提示界面客户
    private String user_name; // 用户名
    private ArrayList<OilPrepayCard> oil_prepay_cards; // 已绑定卡的信息

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits show up in this object; it
     * is null until set.
     */
    public ArrayList<OilPrepayCard> getOil_prepay_cards() {
        return oil_prepay_cards;
    }

    public void setOil_prepay_cards(ArrayList<OilPrepayCard> oil_prepay_cards) {
        this.oil_prepay_cards = oil_prepay_cards;
    }

}
