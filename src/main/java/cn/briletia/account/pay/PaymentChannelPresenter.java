/*
 * Tracks the "weixin" and "alipay" payment channels offered for one payment business. It also
 * tracks which channel the user picked and which one was saved in preferences. updateChannels and
 * disableChannel change the channels and then notify the listener. saveSelectedChannel writes the
 * pick under a key built from the business and the current account.
 */
package cn.briletia.account.pay;

import cn.briletia.account.model.beans.PaymentChannelInfo;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;

import java.util.List;

public class PaymentChannelPresenter {
    private PaymentBusiness business;

    private ChannelChangeListener listener;
    private PaymentChannelInfo weixinChannel;
    private PaymentChannelInfo alipayChannel;
    private PaymentChannelInfo selectedChannel;
    private String savedChannel;

    public PaymentChannelPresenter(PaymentBusiness business) {
        this.business = business;
        // Read once here and defaults to "weixin". A later saveSelectedChannel does not update
        // this field.
        savedChannel = PreferenceUtils.getString(business.getPrefKey(), "weixin");
    }

    public PaymentChannelInfo getAlipayChannel() {
        return alipayChannel;
    }

    public String getSavedChannel() {
        return savedChannel;
    }

    public String getSelectedChannel() {
        return selectedChannel != null ? selectedChannel.getChannel() : null;
    }

    public PaymentChannelInfo getWeixinChannel() {
        return weixinChannel;
    }

    public boolean hasAvailableChannel() {
        return isWeixinAvailable() || isAlipayAvailable();
    }

    public boolean isAlipayAvailable() {
        return alipayChannel != null && alipayChannel.isAvailable();
    }

    public boolean isWeixinAvailable() {
        return weixinChannel != null && weixinChannel.isAvailable();
    }

    public void disableChannel(String channel) {
        if ("weixin".equals(channel) && weixinChannel != null) {
            weixinChannel.setAvailable(false);
        } else if ("alipay".equals(channel) && alipayChannel != null) {
            alipayChannel.setAvailable(false);
        }

        // Cleared even when the named channel is unknown or was not the one selected.
        selectedChannel = null;

        if (listener != null) {
            listener.onChannelChanged();
        }
    }

    public void saveSelectedChannel() {
        // Writes null when nothing is selected.
        PreferenceUtils.putString(business.getPrefKey(), getSelectedChannel());
    }

    /**
     * @param listener 渠道列表更新或渠道被禁用时收到通知
     */
    public void setListener(ChannelChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectedChannel(PaymentChannelInfo channel) {
        this.selectedChannel = channel;
    }

    /**
     * Only entries named "weixin" or "alipay" are kept, and a later duplicate replaces an earlier
     * one. With a non-null list, a channel missing from it keeps its previous value. A null list
     * clears both.
     */
    public void updateChannels(List<PaymentChannelInfo> channels) {
        if (channels != null) {
            for (PaymentChannelInfo channel : channels) {
                if (channel == null) continue;

                if ("weixin".equals(channel.getChannel())) {
                    weixinChannel = channel;
                } else if ("alipay".equals(channel.getChannel())) {
                    alipayChannel = channel;
                }
            }
        } else {
            weixinChannel = null;
            alipayChannel = null;
        }

        if (listener != null) {
            listener.onChannelChanged();
        }
    }

    /**
     * 支付业务，偏好键按当前账号区分
     */
    public enum PaymentBusiness {
        /**
         * All five constants pass the same base string, so they share one preference key per
         * account.
         */
        DEFAULT("pref_key_payment_channel_default_default"),
        REFUEL("pref_key_payment_channel_default_default"),
        VIOLATION("pref_key_payment_channel_default_default"),
        RECHARGE_CARD("pref_key_payment_channel_default_default"),
        RECHARGE("pref_key_payment_channel_default_default");

        private final String prefKey;

        PaymentBusiness(String key) {
            this.prefKey = PrefKeys.getKey(key);
        }

        public String getPrefKey() {
            // The account key is read on every call, so the key follows whichever account is
            // current. The stored key goes through PrefKeys.getKey again with the suffix added.
            return PrefKeys.getKey(prefKey + "_" + AccountManager.getInstance().getAccountKey());
        }
    }

    public interface ChannelChangeListener {
        /**
         * 支付渠道的可用状态发生改变
         */
        void onChannelChanged();
    }
}
