/*
 * Base for types that carry a payment status: the raw int is stored, and it is turned into a
 * PaymentStatus on each read.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public abstract class PaymentStatusOrder implements Serializable {

	private static final long serialVersionUID = -1787866049686121107L;

	private int payment_status;

	/**
	 * An unset field is 0 and reads as NEW. A stored 5 reads as FAILED, the same as a stored 2, so
	 * the raw int cannot be recovered from the result.
	 */
	public PaymentStatus getPayment_status() {
		return PaymentStatus.valueOf(payment_status);
	}

	public void setPayment_status(int payment_status) {
		this.payment_status = payment_status;
	}

}
