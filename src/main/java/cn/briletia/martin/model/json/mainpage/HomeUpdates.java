/*
 * Result of the home page polling: pushed alert messages, events, message updates, and int update
 * times for orders, oil stations, wallet, balance and life sections. Events are sorted by
 * Event.EVENTS_COMPARATOR as soon as they are set, so getEvents hands them back in that order.
 * getEvents and getMessage_updates replace null with a new empty list, but getAlert_msgs returns
 * null when unset.
 */
package cn.briletia.martin.model.json.mainpage;

import cn.briletia.martin.model.json.AlertMsg;
import cn.briletia.martin.model.json.MessageUpdate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 主页轮询 返回的通用数据结构
 * 
 */
public class HomeUpdates implements Serializable {
	private static final long serialVersionUID = -5275982770782193411L;

	private ArrayList<AlertMsg> alert_msgs; // 云端推送的消息

	private int event_update_time; // 首页事件
	private ArrayList<Event> events;

	private ArrayList<MessageUpdate> message_updates;

	/**
	 * Each of these update times is a plain int that stays 0 when the field is never set.
	 */
	private int order_update_time;

	private int oil_station_update_time;
	private int wallet_update_time;
	private int balance_update_time;
	private int life_update_time;

	public ArrayList<AlertMsg> getAlert_msgs() {
		return alert_msgs;
	}

	public int getBalance_update_time() {
		return balance_update_time;
	}

	public int getEvent_update_time() {
		return event_update_time;
	}

	public ArrayList<Event> getEvents() {
		return events == null ? new ArrayList<Event>() : events;
	}

	public int getLife_update_time() {
		return life_update_time;
	}

	public ArrayList<MessageUpdate> getMessage_updates() {
		return message_updates == null ? new ArrayList<MessageUpdate>()
				: message_updates;
	}

	public int getOil_station_update_time() {
		return oil_station_update_time;
	}

	public int getOrder_update_time() {
		return order_update_time;
	}

	public int getWallet_update_time() {
		return wallet_update_time;
	}

	public void setAlert_msgs(ArrayList<AlertMsg> alert_msgs) {
		this.alert_msgs = alert_msgs;
	}

	public void setBalance_update_time(int balance_update_time) {
		this.balance_update_time = balance_update_time;
	}

	public void setEvent_update_time(int event_update_time) {
		this.event_update_time = event_update_time;
	}

	public void setEvents(ArrayList<Event> events) {
		this.events = events;

		// The passed list itself is sorted in place, since the field refers to the caller's list,
		// so the caller sees the new order too; a null list is stored without sorting and later
		// read back as empty by getEvents.
		if (this.events != null) {
			Collections.sort(this.events, Event.EVENTS_COMPARATOR);
		}
	}

	public void setLife_update_time(int life_update_time) {
		this.life_update_time = life_update_time;
	}

	public void setMessage_updates(ArrayList<MessageUpdate> message_updates) {
		this.message_updates = message_updates;
	}

	public void setOil_station_update_time(int oil_station_update_time) {
		this.oil_station_update_time = oil_station_update_time;
	}

	public void setOrder_update_time(int order_update_time) {
		this.order_update_time = order_update_time;
	}

	public void setWallet_update_time(int wallet_update_time) {
		this.wallet_update_time = wallet_update_time;
	}
}
