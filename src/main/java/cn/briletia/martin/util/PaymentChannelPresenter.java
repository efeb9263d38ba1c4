/*
 * Tracks the two payment channels, "weixin" and "alipay", for one business type, along with the
 * user's selected channel and a remembered default. updateChannels and disableChannel change the
 * channel state and then call the listener, if one is set; the availability checks read that
 * state. The default is read from preferences once, in the constructor, and saveDefaultChannel
 * writes it back under a key that includes the current user id.
 */
package cn.briletia.martin.util;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.model.beans.PaymentChannelInfo;
import cn.briletia.account.model.session.AccountManager;

import java.util.List;

public class PaymentChannelPresenter {
    private ChannelChangeListener listener;

    private PaymentChannelInfo weixinInfo;
    private PaymentChannelInfo alipayInfo;
    private PaymentChannelInfo selectedChannel;

    private PaymentBusiness business;
    private String defaultChannel;

    public PaymentChannelPresenter(PaymentBusiness business) {
        this.business = business;
        // Falls back to "weixin" when no default has been saved for this user and business.
        defaultChannel = PreferenceUtils.getString(this.business.getPrefKey(), "weixin");
    }

    /**
     * Entries are matched by channel name; null entries and other names are skipped, and a later
     * entry with the same name replaces an earlier one. A non-null list never clears a channel it
     * lacks, so the earlier info stays; only a null list clears both.
     */
    public void updateChannels(List<PaymentChannelInfo> channels) {
        if (channels != null) {
            for (PaymentChannelInfo channelInfo : channels) {
                if (channelInfo == null) {
                    continue;
                }
                if ("weixin".equals(channelInfo.getChannel())) {
                    weixinInfo = channelInfo;
                } else if ("alipay".equals(channelInfo.getChannel())) {
                    alipayInfo = channelInfo;
                }
            }
        } else {
            weixinInfo = null;
            alipayInfo = null;
        }
        if (listener != null) {
            listener.onChannelChanged();
        }
    }

    /**
     * Marks the matching channel's info unavailable, then clears the selection whatever name is
     * passed, even an unknown one, and notifies the listener.
     */
    public void disableChannel(String channel) {
        if ("weixin".equals(channel)) {
            if (weixinInfo != null) {
                weixinInfo.setAvailable(false);
            }
        } else if ("alipay".equals(channel)) {
            if (alipayInfo != null) {
                alipayInfo.setAvailable(false);
            }
        }
        selectedChannel = null;
        if (listener != null) {
            listener.onChannelChanged();
        }
    }

    /**
     * Stores the selected channel's name; with no selection, null is passed to PreferenceUtils.
     */
    public void saveDefaultChannel() {
        PreferenceUtils.putString(business.getPrefKey(), getSelectedChannelName());
    }

    // ---------------------- setter & getter ----------------------
    public void setChannelChangeListener(ChannelChangeListener listener) {
        this.listener = listener;
    }

    public PaymentChannelInfo getWeixinInfo() {
        return weixinInfo;
    }

    public PaymentChannelInfo getAlipayInfo() {
        return alipayInfo;
    }

    public String getSelectedChannelName() {
        return selectedChannel != null ? selectedChannel.getChannel() : null;
    }

    public void setSelectedChannel(PaymentChannelInfo selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    public String getDefaultChannel() {
        return defaultChannel;
    }

    public boolean isWeixinAvailable() {
        return weixinInfo != null && weixinInfo.isAvailable();
    }

    public boolean isAlipayAvailable() {
        return alipayInfo != null && alipayInfo.isAvailable();
    }

    public boolean isAnyChannelAvailable() {
        return isWeixinAvailable() || isAlipayAvailable();
    }

    public enum PaymentBusiness {
        DEFAULT("pref_key_payment_channel_default_default"),
        REFUEL("pref_key_payment_channel_default_default"),
        VIOLATION("pref_key_payment_channel_default_default"),
        RECHARGE_CARD("pref_key_payment_channel_default_default"),
        RECHARGE("pref_key_payment_channel_default_default");

        private final String prefKey;

        PaymentBusiness(String key) {
            prefKey = PrefKeys.formatKey(key);
        }

        /**
         * Appends the current user id to the formatted key, so each account keeps its own saved
         * channel.
         */
        public String getPrefKey() {
            return PrefKeys.formatKey(prefKey + "_" + AccountManager.getInstance().getUserId());
        }
    }

    public interface ChannelChangeListener {
        void onChannelChanged();
    }
}
