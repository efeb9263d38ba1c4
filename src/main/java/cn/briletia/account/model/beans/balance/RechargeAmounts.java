package cn.briletia.account.model.beans.balance;

import cn.briletia.account.model.beans.PaymentChannelInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 余额充值的可选面额及可用的支付渠道。
 */
public class RechargeAmounts implements Serializable {
    private static final long serialVersionUID = 3392720187436560251L;

    private List<BalancePrepayFee> balance_prepay_fees;
    private ArrayList<PaymentChannelInfo> payment_channel_infos;

    public List<BalancePrepayFee> getBalance_prepay_fees() {
        return balance_prepay_fees;
    }

    public ArrayList<PaymentChannelInfo> getPayment_channel_infos() {
        return payment_channel_infos;
    }

    /**
     * 一个充值面额：fee 为充值金额，name 为显示的名称，tip 为附带的优惠说明。
     */
    public static class BalancePrepayFee implements Serializable {
        private static final long serialVersionUID = -4780254107651243032L;

        private double fee;
        private String name;
        private String tip;

        public double getFee() {
            return fee;
        }

        public String getName() {
            return name;
        }

        public String getTip() {
            return tip;
        }
    }
}
