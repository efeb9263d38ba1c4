/*
 * Routes payment results back to the caller that started each trade. Callers register a callback
 * per channel and trade number on the single lazily created instance. A later result notification
 * finds that callback, removes it and calls the handler matching the result. Registration must
 * come first, or the result is dropped without notice.
 */
package cn.briletia.martin.util;

import java.util.HashMap;
import java.util.Map;

public class PayTransactionManager {
	public enum PayResult {
		SUCCESS, 
		FAIL, 
		CANCEL
	};

	public enum PayChannel {
		CHANNEL_WEIXIN, CHANNEL_ALIPAY, CHANNEL_WEICHE
	};

	public interface PayCallback {
		public void onSuccess(PayChannel payChannel, String tradeNo);
		public void onFail(PayChannel payChannel, String tradeNo);
		public void onCancel(PayChannel payChannel, String tradeNo);
	}

	public static volatile PayTransactionManager instance;

	private Map<PayChannel, Map<String, PayCallback>> callbacks = new HashMap<>();

	private PayTransactionManager() {
	}

	public static PayTransactionManager getInstance() {
		if (instance == null) {
			synchronized (PayTransactionManager.class) {
				if (instance == null) {
					instance = new PayTransactionManager();
				}
			}
		}
		return instance;
	}
	
	public void register(PayChannel payChannel, PayCallback cb, String tradeNo) {
		Map<String, PayCallback> tmp = callbacks.get(payChannel);
		if (tmp == null) {
			tmp = new HashMap<>();
			callbacks.put(payChannel, tmp);
		}
		// Registering the same trade number again on one channel replaces the earlier callback.
		tmp.put(tradeNo, cb);
	}

	public void notifyResult(PayChannel payChannel, PayResult result,String tradeNo) {
		if (payChannel == null) {
			return;
		}
		Map<String, PayCallback> tmp = callbacks.get(payChannel);
		if (tmp == null || tmp.isEmpty()) {
			return;
		}
		PayCallback cb = tmp.get(tradeNo);
		if (cb == null) {
			return;
		}
		// Removing before invoking makes each callback fire at most once; a repeated notification
		// finds nothing.
		tmp.remove(tradeNo);
		switch (result) {
		case SUCCESS:
			cb.onSuccess(payChannel, tradeNo);
			break;
		case CANCEL:
			cb.onCancel(payChannel, tradeNo);
			break;
		default:
			cb.onFail(payChannel, tradeNo);
			break;
		}
	}
}
