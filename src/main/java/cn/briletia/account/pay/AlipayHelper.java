/*
 * Starts an Alipay payment on a worker thread and reports its outcome through
 * PayTransactionManager. Each pay method registers the caller's callback under a key and stores
 * that key in the static lastOrderNo. It then runs PayTask on a new thread. The SDK's reply is
 * posted to an AlipayHandler bound to the activity's main looper. The handler maps the reply's
 * status to SUCCESS, CANCEL or FAIL and calls notifyResult with lastOrderNo. Message code 1
 * carries the string from pay(), and code 2 carries the map from payV2().
 */
package cn.briletia.account.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.briletia.account.model.beans.payorder.AliPayOrderNew;
import cn.briletia.account.model.beans.payorder.AlipayOrder;
import cn.briletia.martin.Application;
import cn.briletia.martin.util.PayTransactionManager;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayHelper {
    private Activity activity;
    private AlipayHandler handler;
    /**
     * Shared by all instances. A payment started before an earlier one reports back replaces the
     * key under which the earlier result is delivered.
     */
    private static String lastOrderNo;

    public AlipayHelper(Activity activity) {
        this.activity = activity;
        handler = new AlipayHandler(activity.getMainLooper());
    }

    /**
     * 解析 pay() 返回的结果字符串
     */
    public static class AlipaySyncResult {
        public String resultStatus;
        public String result;
        public String memo;
        public String outTradeNo;

        /**
         * Expects pieces of the form key={value} joined by ";". An exception is caught and
         * printed, and any field not yet set stays null.
         */
        public AlipaySyncResult(String strRet) {
            try {
                String[] resArr = strRet.split(";");
                for (String res : resArr) {
                    if (res.startsWith("resultStatus")) {
                        resultStatus = extractValue(res, "resultStatus");
                    }
                    // "resultStatus" also starts with "result", so that piece enters this branch
                    // too. The value kept is the one from the last matching piece in the string.
                    if (res.startsWith("result")) {
                        result = extractValue(res, "result");
                        // Stays null when the quoted out_trade_no field is absent from the result
                        // value.
                        outTradeNo = extractBetween(result, "out_trade_no=\"", "\"");
                    }
                    if (res.startsWith("memo")) {
                        memo = extractValue(res, "memo");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Takes the text after "key={" up to the last "}" in the piece. For "memo={ok}", startPos
         * is 0 + 6 = 6 and lastPos is 8, giving "ok". If the tag is missing, indexOf returns -1
         * and startPos becomes the tag length minus one.
         */
        private String extractValue(String original, String key) {
            String leadTag = key+"={";
            final int startPos = original.indexOf(leadTag) + leadTag.length();
            final int lastPos = original.lastIndexOf("}");
            return original.substring(startPos, lastPos);
        }

        /**
         * Returns the text between the first start marker and the next end marker after it, or
         * null if either marker is missing. For out_trade_no="A1", this gives A1.
         */
        private static String extractBetween(String original, String start, String end) {
            int startIndex = original.indexOf(start);
            if(startIndex < 0) return null;
            int valueIndex = startIndex + start.length();
            int endIndex = original.indexOf(end, valueIndex);
            if(endIndex < 0) return null;
            return original.substring(valueIndex, endIndex);
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={"
                    + memo + "};result={" + result + "}";
        }
    }

    /**
     * 解析 payV2() 返回的结果
     */
    public static class AlipayPayResult {

        public String resultStatus;
        public String result;
        public String memo;

        /**
         * Missing keys leave the matching field null.
         */
        public AlipayPayResult(Map<String, String> rawResult) {
            try {
                resultStatus = rawResult.get("resultStatus");
                result = rawResult.get("result");
                memo = rawResult.get("memo");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={"
                    + memo + "};result={" + result + "}";
        }
    }

    /**
     * 在主线程把支付宝的返回结果转交给 PayTransactionManager
     */
    public static class AlipayHandler extends Handler {
        public AlipayHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            AlipaySyncResult payResult;
            PayTransactionManager.PayResult result;
            // Both branches map status "9000" to SUCCESS, "6001" to CANCEL and any other status to
            // FAIL.
            switch (msg.what) {
                case 1:
                    payResult = new AlipaySyncResult((String) msg.obj);
                    String resultInfo = payResult.resultStatus;
                    if (resultInfo.equals("9000")) {
                        result = PayTransactionManager.PayResult.SUCCESS;
                    } else {
                        if(resultInfo.equals("6001")){
                            result = PayTransactionManager.PayResult.CANCEL;
                        }else{
                            result = PayTransactionManager.PayResult.FAIL;
                        }
                    }

                    // Uses lastOrderNo as it stands when the message is handled, not when the
                    // payment began.
                    PayTransactionManager.getInstance().notifyResult(PayTransactionManager.PayChannel.CHANNEL_ALIPAY, result, lastOrderNo);
                    break;
                case 2:
                    AlipayPayResult resultObj = new AlipayPayResult((Map<String, String>) msg.obj);
                    String resultStatus = resultObj.resultStatus;
                    if (resultStatus.equals("9000")) {
                        result = PayTransactionManager.PayResult.SUCCESS;
                    } else {
                        if(resultStatus.equals("6001")){
                            result = PayTransactionManager.PayResult.CANCEL;
                        }else{
                            result = PayTransactionManager.PayResult.FAIL;
                        }
                    }
                    PayTransactionManager.getInstance().notifyResult(PayTransactionManager.PayChannel.CHANNEL_ALIPAY, result, lastOrderNo);
                    break;
                default:
                    break;
            }
        }
    }

    public void payByOrderInfo(AliPayOrderNew orderInfo, PayTransactionManager.PayCallback callback) {
        final String orderInfo1 = orderInfo.getOrder_info();
        // Here the key is the whole order string, the same value registered below and later passed
        // to notifyResult.
        lastOrderNo = orderInfo1;
        // Registered before the thread starts, so the entry exists when the handler reports back.
        PayTransactionManager.getInstance().register(PayTransactionManager.PayChannel.CHANNEL_ALIPAY, callback, orderInfo1);
        Runnable payRun = new Runnable() {
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo1, true);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRun);
        payThread.start();
        // Set as soon as the thread starts, before any result arrives.
        Application.setIsJumping(true);
    }

    public void payByAlipayOrder(final AlipayOrder signInfo, PayTransactionManager.PayCallback callback) {
        // The order string that gets paid is the one the server signed for this order.
        lastOrderNo = signInfo.getOut_trade_no();
        // Keyed by out_trade_no, matching the lastOrderNo set just above.
        PayTransactionManager.getInstance().register(PayTransactionManager.PayChannel.CHANNEL_ALIPAY, callback, signInfo.getOut_trade_no());
        Runnable payRun = () -> payWithSignedInfo(signInfo.getOrder_info());
        Thread payThread = new Thread(payRun);
        payThread.start();
        Application.setIsJumping(true);
    }

    private void payWithSignedInfo(String orderInfo) {
        PayTask alipay = new PayTask(activity);
        boolean isShowLoading = true;
        // The string reply from pay() is sent as code 1, so the handler parses it with
        // AlipaySyncResult.
        String result = alipay.pay(orderInfo, isShowLoading);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
