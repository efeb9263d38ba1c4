/*
 * Wraps a list of MessageUpdate items. The getter returns the stored list itself, which stays null
 * until setMessage_updates is called.
 */
package cn.briletia.account.model.beans.message;

import java.io.Serializable;
import java.util.ArrayList;
import cn.briletia.martin.model.json.MessageUpdate;

public class MessageUpdateInfo implements Serializable {
	private static final long serialVersionUID = 6066304446596657168L;

	private ArrayList<MessageUpdate> message_updates;

	public ArrayList<MessageUpdate> getMessage_updates() {
		return message_updates;
	}

	public void setMessage_updates(ArrayList<MessageUpdate> message_updates) {
		this.message_updates = message_updates;
	}
	
}
