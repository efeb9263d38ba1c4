/*
 * Response holding the user's quote records and a max_id; nothing is defaulted, so getRecords
 * returns null until setRecords stores a list.
 */
package cn.briletia.martin.model.json.carquoter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 响应：我的报价
 */
public class QuoteRecordResp implements Serializable {
	private static final long serialVersionUID = 1471382293369842199L;
	
	private int max_id;
	private ArrayList<CarQuoteRecord> records;	// 记录
	
	public int getMax_id() {
		return max_id;
	}
	public ArrayList<CarQuoteRecord> getRecords() {
		return records;
	}
	public void setMax_id(int max_id) {
		this.max_id = max_id;
	}
	public void setRecords(ArrayList<CarQuoteRecord> records) {
		this.records = records;
	}
	
}
