/*
 * Holds a list of quote records together with an int max_id; both getters return stored values
 * directly, so records is null and max_id is 0 until set.
 */
package cn.briletia.martin.model.beans.life.quote;

import java.io.Serializable;
import java.util.ArrayList;

public class QuoteRecordResp implements Serializable
{
	private static final long serialVersionUID = 1471382293369842199L;

	private int max_id;
	private ArrayList<CarQuoteRecord> records;

	public int getMax_id()
	{
		return max_id;
	}

	public ArrayList<CarQuoteRecord> getRecords()
	{
		return records;
	}

	public void setMax_id(int max_id)
	{
		this.max_id = max_id;
	}

	public void setRecords(ArrayList<CarQuoteRecord> records)
	{
		this.records = records;
	}
}
