/*
 * Caches station messages in memory for each account key, split into a read list under true and an
 * unread list under false, and mirrors changes to a database through OilStationMessageDao. One
 * shared instance is reached through getInstance. onLoad fills the cache for every user the DAO
 * returns. clear, removeMessage and addMessages first change the in-memory maps for the account
 * that AccountManager reports at call time, then hand the matching DAO write to postToExecutor.
 * The DAO is created only in onLoad, so those posted writes expect onLoad to have run first.
 */
package cn.briletia.oil.model.b;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.cache.CacheRepository;
import cn.briletia.oil.model.OilStationMessage;
import oil.station.db.OilStationMessageDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OilMessageCache extends CacheRepository {
	private static final OilMessageCache instance = new OilMessageCache();
	
	private OilStationMessageDao store;

	
	/**
	 * Maps account key to read state to messages; entries are created lazily, so an account may
	 * map to an empty inner map.
	 */
	private Map<String, Map<Boolean, List<OilStationMessage>>> messagesByAccount = new HashMap<String, Map<Boolean, List<OilStationMessage>>>();
	
	private OilMessageCache() {
		
	}
	
	public static final OilMessageCache getInstance() {
		return instance;
	}
	
	@Override
	protected void onLoad() {
		store = new OilStationMessageDao(AppContext.getContext());
		List<String> users = store.queryUsers();
		for (int i = 0; i < users.size(); i++) {
			String accountKey = users.get(i);
			// Each query returns a map keyed by read state, and only the key matching the query is
			// kept. A missing key leaves null in the inner map, which the later methods treat as
			// an empty list.
			Map<Boolean, List<OilStationMessage>> readMesages = store.queryMessagesByReadState(accountKey, true);
			Map<Boolean, List<OilStationMessage>> unreadMesages = store.queryMessagesByReadState(accountKey, false);
			Map<Boolean, List<OilStationMessage>> accountMessages = new HashMap<Boolean, List<OilStationMessage>>();
			accountMessages.put(true, readMesages.get(true));
			accountMessages.put(false, unreadMesages.get(false));
			messagesByAccount.put(accountKey, accountMessages);
		}
	}
	
	/**
	 * A blank account key leaves everything unchanged. Only the current account's entry is removed
	 * from memory, and the database call runs later on the executor.
	 */
	public void clear() {
	    final String accountKey = AccountManager.getInstance().getAccountKey();
        if (StringUtils.isBlank(accountKey))
            return;
        
        messagesByAccount.remove(accountKey);
        postToExecutor(new Runnable() {
        	
        	@Override
        	public void run() {
        		store.clearMessages();
        	}
        });
    }

	/**
	 * Searches both the read and the unread list. Within each list only the last message with the
	 * given id is removed, and a database delete is posted once for each list where a match was
	 * found. A blank account key does nothing.
	 */
	public void removeMessage(final int messageId) {
		String accountKey = AccountManager.getInstance().getAccountKey();
		if (StringUtils.isBlank(accountKey))
			return;
		
		Map<Boolean, List<OilStationMessage>> accountMessages = messagesByAccount.get(accountKey);
		if (accountMessages == null) {
			accountMessages = new HashMap<Boolean, List<OilStationMessage>>();
		}
		messagesByAccount.put(accountKey, accountMessages);
		
		Map<Boolean, List<OilStationMessage>> readTypeMessages = accountMessages;
		for (Map.Entry<Boolean, List<OilStationMessage>> entryReadType : readTypeMessages.entrySet()) {
			Boolean isRead = entryReadType.getKey();
			
			List<OilStationMessage> msgs = entryReadType.getValue();
			if (msgs == null) {
				msgs = new ArrayList<OilStationMessage>();
			}
			
			// Putting a value for a key already in the map does not change the map's structure, so
			// this does not break the loop over entrySet.
			readTypeMessages.put(isRead, msgs);
			int idx = -1;
			for (int i = 0; i < msgs.size(); i++) {
				OilStationMessage m = msgs.get(i);
				
				if (m.getMessageId() == messageId) {
					idx = i;
				}
			}
			
			if (idx != -1) {
				msgs.remove(idx);
				postToExecutor(new Runnable() {
					
					@Override
					public void run() {
						store.deleteMessageById(messageId);
					}
				});
			}
		}
    }

	/**
	 * Unlike the other methods this has no blank-key check, so a null or blank key gets its own
	 * empty entry. The result is a new list, so changing it leaves the cache as it is.
	 */
	public List<OilStationMessage> getMessages() {
		String accountKey = AccountManager.getInstance().getAccountKey();
		Map<Boolean, List<OilStationMessage>> accountMessages = messagesByAccount.get(accountKey);
		if (accountMessages == null) {
			accountMessages = new HashMap<Boolean, List<OilStationMessage>>();
		}
		messagesByAccount.put(accountKey, accountMessages);
		
		List<OilStationMessage> allMessages = new ArrayList<OilStationMessage>();
		Map<Boolean, List<OilStationMessage>> readTypeMsgs = accountMessages;
		List<OilStationMessage> readMessages = readTypeMsgs.get(true);
		if (readMessages == null) {
			readMessages = new ArrayList<OilStationMessage>();
		}
		List<OilStationMessage> unReadMessages = readTypeMsgs.get(false);
		if (unReadMessages == null) {
			unReadMessages = new ArrayList<OilStationMessage>();
		}
		
		allMessages.addAll(readMessages);
		allMessages.addAll(unReadMessages);

		// Sorted by online time, oldest first; the sort is stable, so messages with equal times
		// keep read ones before unread ones.
		Collections.sort(allMessages, new MessageTimeComparator());
		return allMessages;
	}
		
	/**
	 * Appends without checking for duplicates; a null list or a blank account key is ignored.
	 */
	public void addMessages(final List<OilStationMessage> messages, final boolean read) {
		String accountKey = AccountManager.getInstance().getAccountKey();
		if (StringUtils.isBlank(accountKey) || messages == null)
			return;

		Map<Boolean, List<OilStationMessage>> accountMessages = messagesByAccount.get(accountKey);
		if (accountMessages == null) {
			accountMessages = new HashMap<Boolean, List<OilStationMessage>>();
		}
		messagesByAccount.put(accountKey, accountMessages);
		
		Map<Boolean, List<OilStationMessage>> readTypeMessages = accountMessages;
		List<OilStationMessage> msgs = readTypeMessages.get(read);
		if (msgs == null) {
			msgs = new ArrayList<OilStationMessage>();
		}

		readTypeMessages.put(read, msgs);
		msgs.addAll(messages);
		
		// The caller's own list object is saved later on the executor, so changing it after this
		// call can change what gets written.
		postToExecutor(new Runnable() {

			@Override
			public void run() {
				store.saveMessages(messages, read);
			}
		});
	}

	/**
	 * Orders messages by online time, ascending, by subtracting the two values.
	 */
	private class MessageTimeComparator implements Comparator<OilStationMessage> {
	    @Override
	    public int compare(OilStationMessage lg, OilStationMessage rg) {
	        return lg.getOnlineTime() - rg.getOnlineTime();
	    }
	}
}
