/*
 * Two availability flags, one for oil payment and one for the oil prepay card, as a serializable
 * bean; both read false until set.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;

public class OilConfig implements Serializable {

	public boolean isOil_payment_available() {
		return oil_payment_available;
	}

	public boolean isOil_prepay_card_avaliable() {
		return oil_prepay_card_avaliable;
	}

	public void setOil_payment_available(boolean oil_payment_available) {
		this.oil_payment_available = oil_payment_available;
	}

	public void setOil_prepay_card_avaliable(boolean oil_prepay_card_avaliable) {
		this.oil_prepay_card_avaliable = oil_prepay_card_avaliable;
	}

	private static final long serialVersionUID = 4882601274443429752L;

	private boolean oil_prepay_card_avaliable;
	private boolean oil_payment_available;
}
