/*
 * A page of messages carried with a count, max_time and message_type. getMessages substitutes an
 * empty list when none was set.
 */
package cn.briletia.account.model.beans.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagePage implements Serializable {
	private static final long serialVersionUID = 2080629998082293561L;
	private int count;
	private int max_time;
	private int message_type;
	private ArrayList<Message> messages;
	
	public int getCount() {
		return count;
	}

	public int getMax_time() {
		return max_time;
	}

	public int getMessage_type() {
		return message_type;
	}
	
	public List<Message> getMessages() {
		// The empty fallback is Collections.emptyList, which rejects additions. Otherwise the
		// stored list itself is returned, so changes to it alter this page.
		return messages == null ? Collections.<Message>emptyList() : messages;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setMax_time(int max_time) {
		this.max_time = max_time;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public void setMessages(ArrayList<Message> messages) {
		this.messages = messages;
	}
	
}
