/*
 * Gathers a batch of home-screen update signals into one serializable value: sixteen int counters
 * and update times, plus a list of message updates and a list of alert messages. The object only
 * stores what the setters hand it; nothing here computes or validates the numbers. equals compares
 * all eighteen fields and hashCode mixes the same eighteen, so equal objects hash alike even
 * though the two methods visit the fields in a different order. The message-update getter
 * substitutes an empty list for null, while the alert getter returns whatever was stored, null
 * included.
 */
package cn.briletia.martin.model.beans.main;

import cn.briletia.martin.model.json.MessageUpdate;
import cn.briletia.martin.model.beans.violation.AlertMsg;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class HomeUpdates implements Serializable {

    private static final long serialVersionUID = -7184346889238226330L;

    /**
     * All sixteen int fields default to 0 until set, so an object built from data that omits a
     * field reports 0 for it and still compares equal to one where 0 was set explicitly.
     */
    private int new_violation_count;
    private int oil_station_update_time;
    private int wallet_update_time;
    private int order_update_time;
    private int balance_update_time;
    private int news_update_time;
    private int home_update_time;
    private int insurance_reminder_update_time;
    private int inspection_reminder_update_time;
    private int oil_station_message_update_time;
    private int recall_reminder_update_time;
    private int new_subscription_article_count;
    private int vehicle_channel_update_time;
    private int life_daily_update_time;
    private int loan_update_time;

    //更新
    private List<MessageUpdate> message_updates;
    /**
     * Returned as stored by getAlert_msgs, so callers must handle null; like message_updates, it
     * serializes only if the list and its elements are themselves serializable.
     */
    private List<AlertMsg> alert_msgs;

    /**
     * Last term in hashCode, so it is the only field added without being multiplied by 31.
     */
    private int push_msg_count;

    /**
     * Hands out the stored list itself, so changes made through the result show up in this object
     * and in its equals and hashCode.
     */
    public List<AlertMsg> getAlert_msgs() {
        return alert_msgs;
    }

    public int getBalance_update_time() {
        return balance_update_time;
    }

    public int getHome_update_time() {
        return home_update_time;
    }

    public int getInspection_reminder_update_time() {
        return inspection_reminder_update_time;
    }

    public int getInsurance_reminder_update_time() {
        return insurance_reminder_update_time;
    }

    public int getLife_daily_update_time() {
        return life_daily_update_time;
    }

    public int getLoan_update_time() {
        return loan_update_time;
    }

    public List<MessageUpdate> getMessage_updates() {
        // A null field is reported as Collections.emptyList(), which is immutable, so callers can
        // iterate without a null check but must not add to the result; a non-null field is
        // returned directly and stays mutable.
        return message_updates == null ? Collections.emptyList() : message_updates;
    }

    public int getNew_subscription_article_count() {
        return new_subscription_article_count;
    }

    public int getNew_violation_count() {
        return new_violation_count;
    }

    public int getNews_update_time() {
        return news_update_time;
    }

    public int getOil_station_message_update_time() {
        return oil_station_message_update_time;
    }

    public int getOil_station_update_time() {
        return oil_station_update_time;
    }

    public int getOrder_update_time() {
        return order_update_time;
    }

    public int getPush_msg_count() {
        return push_msg_count;
    }

    public int getRecall_reminder_update_time() {
        return recall_reminder_update_time;
    }

    public int getVehicle_channel_update_time() {
        return vehicle_channel_update_time;
    }

    public int getWallet_update_time() {
        return wallet_update_time;
    }

    /**
     * Stores the caller's list reference; later changes to that list alter this object's equality
     * and hash.
     */
    public void setAlert_msgs(List<AlertMsg> alert_msgs) {
        this.alert_msgs = alert_msgs;
    }

    public void setBalance_update_time(int balance_update_time) {
        this.balance_update_time = balance_update_time;
    }

    public void setHome_update_time(int home_update_time) {
        this.home_update_time = home_update_time;
    }

    public void setInspection_reminder_update_time(int inspection_reminder_update_time) {
        this.inspection_reminder_update_time = inspection_reminder_update_time;
    }

    public void setInsurance_reminder_update_time(int insurance_reminder_update_time) {
        this.insurance_reminder_update_time = insurance_reminder_update_time;
    }

    public void setLife_daily_update_time(int life_daily_update_time) {
        this.life_daily_update_time = life_daily_update_time;
    }

    public void setLoan_update_time(int loan_update_time) {
        this.loan_update_time = loan_update_time;
    }

    /**
     * Null is accepted; getMessage_updates then reports an empty list, but equals still compares
     * the raw null, so this object will not equal one holding an empty list.
     */
    public void setMessage_updates(List<MessageUpdate> message_updates) {
        this.message_updates = message_updates;
    }

    public void setNew_subscription_article_count(int new_subscription_article_count) {
        this.new_subscription_article_count = new_subscription_article_count;
    }

    public void setNew_violation_count(int new_violation_count) {
        this.new_violation_count = new_violation_count;
    }

    public void setNews_update_time(int news_update_time) {
        this.news_update_time = news_update_time;
    }

    public void setOil_station_message_update_time(int oil_station_message_update_time) {
        this.oil_station_message_update_time = oil_station_message_update_time;
    }

    public void setOil_station_update_time(int oil_station_update_time) {
        this.oil_station_update_time = oil_station_update_time;
    }

    public void setOrder_update_time(int order_update_time) {
        this.order_update_time = order_update_time;
    }

    public void setPush_msg_count(int push_msg_count) {
        this.push_msg_count = push_msg_count;
    }

    public void setRecall_reminder_update_time(int recall_reminder_update_time) {
        this.recall_reminder_update_time = recall_reminder_update_time;
    }

    public void setVehicle_channel_update_time(int vehicle_channel_update_time) {
        this.vehicle_channel_update_time = vehicle_channel_update_time;
    }

    public void setWallet_update_time(int wallet_update_time) {
        this.wallet_update_time = wallet_update_time;
    }


    @Override
    public boolean equals(Object another) {
        if (this == another) return true;
        // Only an object of exactly this runtime class can match; subclasses are rejected.
        if(another==null || super.getClass()!= another.getClass())return false;
        HomeUpdates that=(HomeUpdates) another;
        if(this.new_violation_count!=that.new_violation_count)return false;
        if(this.oil_station_update_time!=that.oil_station_update_time)return false;
        if(this.wallet_update_time!=that.wallet_update_time)return false;
        if(this.order_update_time!=that.order_update_time)return false;
        if(this.balance_update_time!=that.balance_update_time)return false;
        if(this.news_update_time!=that.news_update_time)return false;
        if(this.home_update_time!=that.home_update_time)return false;
        if(this.insurance_reminder_update_time!=that.insurance_reminder_update_time)return false;
        if(this.inspection_reminder_update_time!=that.inspection_reminder_update_time)return false;
        if(this.oil_station_message_update_time!=that.oil_station_message_update_time)return false;
        if(this.recall_reminder_update_time!=that.recall_reminder_update_time)return false;
        if(this.new_subscription_article_count!=that.new_subscription_article_count)return false;
        if(this.vehicle_channel_update_time!=that.vehicle_channel_update_time)return false;
        if(this.life_daily_update_time!=that.life_daily_update_time)return false;
        if(this.loan_update_time!=that.loan_update_time)return false;
        if(this.push_msg_count!=that.push_msg_count)return false;
        // List.equals compares element by element in order, so equality depends on how AlertMsg
        // and MessageUpdate define equals, and the same elements in a different order do not
        // match.
        if(this.alert_msgs!=null? !this.alert_msgs.equals(that.alert_msgs): that.alert_msgs!=null)return false;
        if(this.message_updates!=null? !this.message_updates.equals(that.message_updates): that.message_updates!=null)return false;
        return true;
    }

    @Override
    public int hashCode(){
        // Mixes the same eighteen fields as equals in another order; the order changes the hash
        // value but not its agreement with equals. Example: new_violation_count 1 with every other
        // field 0 or null gives 1 multiplied by 31 seventeen times, wrapping on int overflow.
        int result = this.new_violation_count;
        result = result*31 + this.oil_station_update_time;
        result = result*31 + this.wallet_update_time;
        result = result*31 + this.order_update_time;
        result = result*31 + this.balance_update_time;
        result = result*31 + (this.alert_msgs!=null?this.alert_msgs.hashCode():0);
        result = result*31 + (this.message_updates!=null?this.message_updates.hashCode():0);
        result = result*31 + this.news_update_time;
        result = result*31 + this.home_update_time;
        result = result*31 + this.insurance_reminder_update_time;
        result = result*31 + this.inspection_reminder_update_time;
        result = result*31 + this.oil_station_message_update_time;
        result = result*31 + this.recall_reminder_update_time;
        result = result*31 + this.new_subscription_article_count;
        result = result*31 + this.vehicle_channel_update_time;
        result = result*31 + this.life_daily_update_time;
        result = result*31 + this.loan_update_time;
        result = result*31 + this.push_msg_count;
        return result;
    }
}
