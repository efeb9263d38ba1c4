/*
 * A serializable holder for a user name, that user's prepay cards and a message string. The card
 * list is stored and returned as the same reference.
 */
package cn.briletia.martin.model.beans.oil.paysinopec;

import cn.briletia.martin.model.json.oil.OilPrepayCard;
import java.io.Serializable;
import java.util.ArrayList;

public class OilPrepayCardAccountInfo implements Serializable{
	private static final long serialVersionUID = -7876592020826594295L;
	
	private String user_name; // "用户名",
	private ArrayList<OilPrepayCard> oil_prepay_cards; // "用户名下的预付卡信息",
	private String message; //"用户绑卡已达上限时的message",

	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	/**
	 * Returns the stored list itself, which is null until the setter runs.
	 */
	public ArrayList<OilPrepayCard> getOil_prepay_cards() {
		return oil_prepay_cards;
	}
	public void setOil_prepay_cards(ArrayList<OilPrepayCard> oil_prepay_cards) {
		this.oil_prepay_cards = oil_prepay_cards;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
