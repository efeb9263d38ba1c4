/*
 * Carries an account-level response: a message, a user name and the list of prepaid card offers,
 * each an OilPrepayCard.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;
import java.util.ArrayList;

public class OilPrepayCardAccountInfo implements Serializable {
	private static final long serialVersionUID = -7876592020826594295L;
	private String message;
	/**
	 * Null until setOil_prepay_cards is called; the getter returns the stored reference without
	 * copying it.
	 */
	private ArrayList<OilPrepayCard> oil_prepay_cards;
	private String user_name;

	public String getMessage() {
		return message;
	}

	public ArrayList<OilPrepayCard> getOil_prepay_cards() {
		return oil_prepay_cards;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOil_prepay_cards(ArrayList<OilPrepayCard> oil_prepay_cards) {
		this.oil_prepay_cards = oil_prepay_cards;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
