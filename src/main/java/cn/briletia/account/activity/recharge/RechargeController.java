/*
 * Drives a recharge from order creation to confirmation. submitOrder runs a RechargeOrderTask to
 * create the order, then hands the returned Alipay or Weixin order to the matching payer, and both
 * payers share one PayCallback. A successful payment starts an OrderStatusTask that checks the
 * stored orderId; if the account was upgraded, that confirmation step also sets VIP status. Each
 * task is started only when TaskUtils.isTaskDone reports the previous one done. cancel() cancels
 * both tasks and sets the destroyed flag, which silences the caller's RechargeCallback.
 */
package cn.briletia.account.activity.recharge;

import android.app.Activity;

import app.task.OrderStatusTask;
import app.task.RechargeOrderTask;

import cn.briletia.account.model.beans.VipStatus;
import cn.briletia.account.model.beans.order.Order;
import cn.briletia.account.model.beans.payorder.AlipayOrder;
import cn.briletia.account.model.beans.payorder.WeixinOrder;
import cn.briletia.account.model.event.PlaceholderEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.pay.AlipayHelper;
import cn.briletia.account.pay.WeixinPayer;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.TaskUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 支持支付宝和微信两种方式。
 */
public class RechargeController {

	private WeixinPayer weixinPayer;
	
	private AlipayHelper alipayPayer;
	
	/**
	 * Set from the pay order just before a payer is started and read by confirmPayment, so the
	 * confirm task checks the order most recently handed to a payer.
	 */
	private String orderId;
	
	private RechargeCallback callback;
	
	/**
	 * Set by cancel and never cleared; after that the notify methods drop callbacks, but the event
	 * post and the VIP update still run.
	 */
	private boolean destroyed;

	private Activity activity;

	private PayTransactionManager.PayCallback payCallback;

	public RechargeController(Activity activity) {
		// Shared by both payers, so every outcome is routed the same way whichever channel was
		// used.
		payCallback = new PayTransactionManager.PayCallback() {
			@Override
			public void onCancel(PayTransactionManager.PayChannel channel, String error_msg) {
				notifyPayCancelled();
			}

			@Override
			public void onSuccess(PayTransactionManager.PayChannel channel, String token) {
				// The server check is started before the caller hears of success, so onPaySuccess
				// is followed later by onOrderConfirmed or onPayError from the confirm task.
				confirmPayment();
				notifyPaySuccess(channel, token);
			}

			@Override
			public void onFail(PayTransactionManager.PayChannel channel, String error_msg) {
				ToastUtils.make(RechargeController.this.activity, "充值操作失败，请重新尝试").show();
				// The pay failure carries only a message, so -1 is passed as the error code.
				notifyPayError(-1);
			}
		};
		this.activity = activity;
		weixinPayer = new WeixinPayer(activity);
		alipayPayer = new AlipayHelper(activity);
		
	}

	RechargeOrderTask submitTask;
	OrderStatusTask confirmTask;

	private void confirmPayment() {
		// While a confirm task is still running, a further success report starts no second check.
		if (!TaskUtils.isTaskDone(confirmTask)) {
			return;
		}
		confirmTask = new OrderStatusTask(activity, orderId);
		confirmTask.setMessage("正在确认支付结果，请稍后...");
		confirmTask.setCancelable(false);
		confirmTask.setCallback(new BaseTask.TaskListener() {
			@Override
			public void onSuccess(BaseTask task, Object data) {
				notifyOrderConfirmed(confirmTask.getOrder());
			}

			@Override
			public void onFail(BaseTask task, Object data) {
				ToastUtils.make(RechargeController.this.activity, "充值操作失败，请重新尝试").show();
				// The confirm task's failure data is cast to Integer as the error code.
				notifyPayError((Integer) data);
			}
		});
		confirmTask.execute();
	}

	private void notifyPaySuccess(PayTransactionManager.PayChannel channel, String token) {
		if (callback != null && !destroyed) {
			callback.onPaySuccess(channel, token);
		}
		// Posted whether or not a callback is set or the controller was cancelled.
		EventBus.getDefault().post(new PlaceholderEvent());
	}

	private void notifyPayCancelled() {
		if (callback != null && !destroyed) {
			callback.onPayCancel();
		}
	}

	private void notifyPayError(int error) {
		if (callback != null && !destroyed) {
			callback.onPayError(error);
		}
	}

	private void notifyOrderConfirmed(Order order) {
		// The VIP status is updated before the destroyed check, so it is recorded even after
		// cancel.
		if (order.isAccount_upgraded()) {
			AccountManager.getInstance().setVipStatus(VipStatus.YES);
		}
		if (callback != null && !destroyed) {
			callback.onOrderConfirmed(order);
		}
	}

	private void payWithAlipay(AlipayOrder order) {
		if (order == null) {
			return;
		}
		orderId = order.getOrder_id();
		alipayPayer.payByAlipayOrder(order, payCallback);
	}

	private void payWithWeixin(WeixinOrder order) {
		if (order == null) {
			return;
		}
		orderId = order.getOrder_id();
		weixinPayer.payWithOrder(order, payCallback);
	}

	public void cancel() {
		destroyed = true;
		TaskUtils.cancelTask(confirmTask);
		TaskUtils.cancelTask(submitTask);
	}
	
	public void submitOrder(final String payType, double amount, RechargeCallback callback) {
		// The callback is replaced even when the guard below returns, so an in-flight submission
		// reports to the newest callback.
		this.callback = callback;
		if (!TaskUtils.isTaskDone(submitTask)) {
			return;
		}
		submitTask = new RechargeOrderTask(activity, payType, amount);
		submitTask.setMessage("订单提交中");
		submitTask.setCallback(new BaseTask.TaskListener() {
			@Override
			public void onSuccess(BaseTask task, Object data) {
				// Any payType other than these two creates the order but starts no payer and
				// reports nothing.
				if ("alipay".equals(payType)) {
					payWithAlipay(submitTask.getAlipayOrder());
				} else if ("weixin".equals(payType)) {
					payWithWeixin(submitTask.getWeixinOrder());
				}
			}

			@Override
			public void onFail(BaseTask task, Object data) {
				// Code 1013 adds a toast; every failure code, including 1013, still goes to
				// onPayError.
				if (submitTask.getErrorCode() == 1013) {
					ToastUtils.make(activity, "当前支付方式暂不可用").show();
				}
				notifyPayError(submitTask.getErrorCode());
			}
		});
		submitTask.execute();
	}
	
	public interface RechargeCallback {
    	void onOrderConfirmed(Order order);
    	void onPaySuccess(PayTransactionManager.PayChannel channel, String token);
    	void onPayError(int error);
    	void onPayCancel();
    }
}
