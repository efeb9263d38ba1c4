/*
 * Holds one past quote entry: its id, a creation time stored as an int, and a summary text. equals
 * and hashCode both use all three fields, so two records are equal only when id, time and summary
 * all match.
 */
package cn.briletia.martin.model.beans.life.quote;

import java.io.Serializable;

public class CarQuoteRecord implements Serializable
{
	private static final long serialVersionUID = 7415257024541705754L;
	
	private int record_id;
	private int create_time;
	private String summary;
	
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		
		CarQuoteRecord record = (CarQuoteRecord) o;
		
		if (record_id != record.record_id)
		{
			return false;
		}
		if (create_time != record.create_time)
		{
			return false;
		}
		return summary != null ? summary.equals(record.summary) : record.summary == null;
	}
	
	public int getCreate_time()
	{
		return create_time;
	}
	
	public int getRecord_id()
	{
		return record_id;
	}
	
	public String getSummary()
	{
		return summary;
	}
	
	@Override
	public int hashCode()
	{
		int result = record_id;
		// Fields are hashed in a different order than equals checks them; consistency holds
		// because both use the same set of fields.
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		result = 31 * result + create_time;
		return result;
	}
	
	public void setCreate_time(int create_time)
	{
		this.create_time = create_time;
	}
	
	public void setRecord_id(int record_id)
	{
		this.record_id = record_id;
	}
	
	public void setSummary(String summary)
	{
		this.summary = summary;
	}
}
