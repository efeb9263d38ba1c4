package cn.briletia.violation.mvp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.account.model.beans.ViolationOrderDetailInfo;
import cn.briletia.martin.R;
import cn.briletia.martin.util.MartinStringUtils;

/**
 * 违章订单支付弹窗：订单金额先用余额抵扣，余额不足的部分选微信或支付宝支付。
 * 确认后回调 onPay(needPay, payMethod)：needPay 表示用到了余额、需要输入支付密码；
 * payMethod 为 "weixin"、"alipay"，余额足够时为 ""。
 */
public class PayMentDialog extends DialogFragment {

    public interface PayCallback {
        void onPay(boolean needPay, String payMethod);
    }

    private static final String CHANNEL_WEIXIN = "weixin";
    private static final String CHANNEL_ALIPAY = "alipay";

    private ViolationOrderDetailInfo orderInfo;
    private PaymentAccount paymentAccount;
    private PayCallback payCallback;

    public static PayMentDialog newInstance(Context context) {
        return new PayMentDialog();
    }

    public void setOrderInfo(ViolationOrderDetailInfo orderInfo, PaymentAccount paymentAccount) {
        this.orderInfo = orderInfo;
        this.paymentAccount = paymentAccount;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_violation_order_pay, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        double totalFee = orderInfo == null ? 0 : orderInfo.getTotal_fee();
        double balance = paymentAccount == null ? 0 : paymentAccount.getBalance();
        final boolean balanceUsed = balance > 0;
        final double remaining = totalFee - balance;

        ((TextView) view.findViewById(R.id.pay_total_fee)).setText("￥" + MartinStringUtils.formatDecimal(totalFee, 2));
        ((TextView) view.findViewById(R.id.pay_balance)).setText("￥" + MartinStringUtils.formatDecimal(Math.min(balance, totalFee), 2));

        final RadioGroup channelGroup = view.findViewById(R.id.pay_channel_group);
        RadioButton weixin = view.findViewById(R.id.pay_channel_weixin);
        RadioButton alipay = view.findViewById(R.id.pay_channel_alipay);
        List<String> channels = orderInfo == null ? null : orderInfo.getPayment_channels();
        if (channels != null) {
            weixin.setVisibility(channels.contains(CHANNEL_WEIXIN) ? View.VISIBLE : View.GONE);
            alipay.setVisibility(channels.contains(CHANNEL_ALIPAY) ? View.VISIBLE : View.GONE);
        }
        if (weixin.getVisibility() == View.VISIBLE) {
            weixin.setChecked(true);
        } else if (alipay.getVisibility() == View.VISIBLE) {
            alipay.setChecked(true);
        }
        view.findViewById(R.id.pay_channel_layout).setVisibility(remaining > 0 ? View.VISIBLE : View.GONE);

        TextView payButton = view.findViewById(R.id.pay_confirm);
        payButton.setText(remaining > 0 ? "还需支付￥" + MartinStringUtils.formatDecimal(remaining, 2) : "立即支付");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payMethod = "";
                if (remaining > 0) {
                    int checked = channelGroup.getCheckedRadioButtonId();
                    if (checked == R.id.pay_channel_weixin) {
                        payMethod = CHANNEL_WEIXIN;
                    } else if (checked == R.id.pay_channel_alipay) {
                        payMethod = CHANNEL_ALIPAY;
                    } else {
                        return;
                    }
                }
                if (payCallback != null) {
                    payCallback.onPay(balanceUsed, payMethod);
                }
            }
        });
        view.findViewById(R.id.pay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
