/*
 * Wraps a batch of Payment records together with a count and a max_id. All of them are set and
 * read through plain accessors.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentResp implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count; //返回的实际条数
	
	private int max_id;
	
	private ArrayList<Payment> payments;

	public int getCount() {
		return count;
	}

	public int getMax_id() {
		return max_id;
	}

	/**
	 * Returns the stored ArrayList itself, typed as a List, so edits made through it change this
	 * response. It is null if the setter was never called.
	 */
	public List<Payment> getPayments() {
		return payments;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setMax_id(int max_id) {
		this.max_id = max_id;
	}

	public void setPayments(ArrayList<Payment> payments) {
		this.payments = payments;
	}
}
