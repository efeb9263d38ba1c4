/*
 * Wraps a list of MessageUpdate entries, returned as the stored list itself and null until set;
 * sorting that list puts the newest first through MessageUpdate.compareTo.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.ArrayList;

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
