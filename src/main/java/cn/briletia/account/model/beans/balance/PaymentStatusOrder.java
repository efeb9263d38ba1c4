/*
 * Base class for order beans that hold a payment status as a raw int. The field starts at -1 until
 * it is set, and each read passes it through PaymentStatus.valueOf.
 */
package cn.briletia.account.model.beans.balance;

import java.io.Serializable;
import cn.briletia.martin.model.json.PaymentStatus;

public abstract class PaymentStatusOrder implements Serializable {
	private static final long serialVersionUID = -1787866049686121107L;
	private int payment_status = -1;
	public PaymentStatus getPayment_status(){
		return PaymentStatus.valueOf(payment_status);
	}
	public void setPayment_status(int payment_status){
		this.payment_status = payment_status;
	}
}
