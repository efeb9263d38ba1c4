/*
 * Shows one unpaid traffic-violation order and takes it through payment. The order detail loads
 * first and is kept in detailInfo. Submitting checks the order status and fetches the payment
 * account together, then opens a payment-method dialog and, where needed, a password dialog. The
 * order is then submitted with the cost split between the account balance and a third-party
 * channel, and WeixinPayer or AlipayHelper is launched. The payment callback confirms the result
 * by the pay order id. Error codes, expiry and cancellation lead to the violation payment page,
 * the order list or a success page, and each of these finishes this activity.
 */
package cn.briletia.account.mvp.presenter.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.briletia.account.activity.PasswordDialog;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.beans.OrderStatus;
import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.account.model.beans.ViolationOrderDetailInfo;
import cn.briletia.account.model.beans.order.Order;
import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.model.beans.payorder.AlipayOrder;
import cn.briletia.account.model.beans.payorder.WeixinOrder;
import cn.briletia.account.model.event.PaySuccessEvent;
import cn.briletia.account.pay.AlipayHelper;
import cn.briletia.account.pay.WeixinPayer;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.PaymentErrors;
import cn.briletia.martin.task.base.OrderPayTask;
import cn.briletia.martin.task.base.StringQueryTask;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.activity.pay.ViolationPaySuccessActivity;
import cn.briletia.violation.activity.pay.ViolationPaymentActivity;
import cn.briletia.violation.model.event.violation.ViolationAlertEvent;
import cn.briletia.violation.model.event.violation.ViolationDismissEvent;
import cn.briletia.violation.mvp.dialog.HintDialog;
import cn.briletia.violation.mvp.dialog.PayMentDialog;
import cn.briletia.violation.util.FromType;

import app.api.AccountApi;
import app.task.OrderStatusTask;
import app.ui.account.view.ViolationOrderView;
import app.vehicle.manager.VehicleManager;
import org.greenrobot.eventbus.EventBus;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Violation order detail info activity.
 */
public class ViolationOrderDetailActivity extends RewriteLifecycleActivity<ViolationOrderView> {

    /**
     * Intent key for the order id; start() writes it and init() reads it back.
     */
    public static String ORDER_ID = "order_id";
    /**
     * Intent key for the FromType origin. The second start() overload and the order-list intent
     * also use it.
     */
    private static String EXTRA_FROM = "extra_from";


    /**
     * Set only in init(), before the first load. loadOrder() finishes the activity when it is
     * empty, and cancelling uses it rather than the loaded detail's id.
     */
    private String orderId;



    /**
     * Stays null until the first detail request succeeds. Submitting, regenerating, the password
     * dialog and submitOrder() all read it, and the load error handler uses it to tell a first
     * load from a reload.
     */
    private ViolationOrderDetailInfo detailInfo;

    /**
     * Written by payWithAlipay() and payWithWeixin() just before the channel is launched. The
     * payment callback later reads it through confirmPayResult() and verifyPayment().
     */
    private String payOrderId;
    /**
     * Kept as a field so the task listener can read the channel order and error that this same
     * task produced.
     */
    private OrderPayTask payTask;

    /**
     * Built on first use and then reused, so setOrderInfo() runs only once, with the detail and
     * account known at that moment.
     */
    private PayMentDialog paymentDialog;


    private LoadingDialog progressDialog;
    private cn.briletia.common.widget.DialogHelper messageBar;

    /**
     * Set only when the password dialog reports an entry. Submissions that skip the dialog pass
     * whatever value is already held, which is null at first.
     */
    private String payPassword;
    /**
     * Written by the account job, which leaves it null on error. A null account stops
     * checkOrderStatus() from opening the payment dialog.
     */
    private PaymentAccount paymentAccount;
    private PasswordDialog payPasswordDialog;

    private WeixinPayer weixinPayer;
    private AlipayHelper alipayPayer;


    /**
     * Written by the status job, which leaves it null on error. The completion callback branches
     * on its status, and showRegenerateDialog() reads it again later.
     */
    private OrderStatus orderStatus;

    /**
     * The same instance that getViewIns() returns, kept with its concrete type so init() can
     * register the expiry listener.
     */
    private ViolationOrderView orderView;

    /**
     * 支付完成回调
     */
    private PayTransactionManager.PayCallback payCallback = new PayTransactionManager.PayCallback() {

        @Override
        public void onCancel(PayTransactionManager.PayChannel payChannel, String result) {
        }

        @Override
        public void onSuccess(PayTransactionManager.PayChannel payChannel, String result) {
            // Success from the channel alone does not finish the flow; the server is asked about
            // payOrderId first.
            confirmPayResult();

        }

        @Override public void onFail(PayTransactionManager.PayChannel payChannel, String result) {
            // The query runs before the message, and it uses the same payOrderId recorded by the
            // payWith methods.
            verifyPayment();
            messageBar.showMessage("支付失败，请您稍后再试", true);
        }
    };
    ;

    /**
     * Keeps a typed reference to the view before returning it, because init() later needs the
     * ExpireListener hook.
     */
    @Override protected ViolationOrderView getViewIns() {
        orderView = new ViolationOrderView(this);
        return orderView;
    }

    /**
     * Entry point that also records the caller's origin under EXTRA_FROM. That key is private, so
     * outside callers can set it only through this method.
     */
    public static void start(Context context, String orderId, FromType from) {
        Intent intent = new Intent(context, ViolationOrderDetailActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        intent.putExtra(EXTRA_FROM, from);

        context.startActivity(intent);
    }

    /**
     * Same as the overload above but without an origin extra.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, ViolationOrderDetailActivity.class);
        intent.putExtra(ORDER_ID, orderId);

        context.startActivity(intent);
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancelOrder:
                showCancelOrderDialog();

                break;

            case R.id.btnSubmit:
                // Only an order with time left is re-checked on the server. Otherwise the view
                // switches to its expired state locally and no request is made.
                if(mViewIns.getRemainTime() > 0) {
                    checkOrderStatus();
                }else{
                    messageBar.showMessage("订单已关闭", true);
                   mViewIns.showExpired();
                }
                break;
            case R.id.btnNetError:
                mViewIns.hideError();
                // The retry button hides the error view and repeats the same detail request.
                loadOrder();
                break;

            case R.id.btnService:
                openCustomerService();
                break;

            case R.id.back:
               onBackPressed();
                break;

            case R.id.btnReGenerateOrder:
                addSensorClickEvent("订单关闭-重新缴费");
                 // Reads the vehicle id from detailInfo, so it relies on the detail having loaded.
                 openViolationPayment(detailInfo.getVehicle_id());
                 break;
        }
        // The base class gets the click after the local handling, even when a branch above has
        // already finished the activity.
        super._onClick(v);

    }

    // a ticket's row looks its vehicle up in VehicleManager
    @Override
    public JobSet _onBuildInitJobSet() {
        return JobSet.create().add(VehicleManager.getInstance().getLoadJob());
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        // The message bar, the loading dialog and both payers must exist before init() and
        // loadOrder(). The load uses the first two at once, and the payers are used later by the
        // payment callback path.
        messageBar = new cn.briletia.common.widget.DialogHelper(this);
        progressDialog = new LoadingDialog(this);
        weixinPayer = new WeixinPayer(this);
        alipayPayer = new AlipayHelper(this);


        // init() must come before loadOrder() because it fills orderId from the intent.
        init();
        loadOrder();
    }

    @Override
    public void _onResume() {
        super._onResume();
        // A browsing event is sent on every resume, not only on the first creation.
        SensorsTracker.create("appElementBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName,"未支付详情页")
                .putString(AnalyticsEventKeys.Common.elementName,"未支付订单详情页")
                .send();
    }

    /**
     * Runs when the view's countdown expires. It sends the expiry request and posts a
     * ViolationAlertEvent once straight away and once more when the request returns a result.
     */
    private void refreshOrderStatus(){
        ApiRequest request = ApiRequests.expireNonpayOrder(detailInfo.getOrder_id());
        new ApiJob<>(request).setOnResult(new Action1() {
            @Override
            public void call(Object o) {
                EventBus.getDefault().post(new ViolationAlertEvent());
            }
        }).execute();
        EventBus.getDefault().post(new ViolationAlertEvent());
    }

    /**
     * A two-button confirmation dialog. Only the cancel-order button sends a request; the
     * continue-paying button just closes the dialog.
     */
    private void showCancelOrderDialog() {
        final HintDialog hintDialog = HintDialog.newInstance();
        hintDialog.setImage(false, -1)
                  .setMessage("点击取消后订单将自动被取消" + "是否取消订单？")
                  .setCancelButton(true, "取消订单", new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          hintDialog.dismiss();
                          // Sets the text the loading dialog will show, since cancelOrder()
                          // attaches that dialog to the request.
                          progressDialog.setWaveText("请稍后");
                          ApiRequest request = ApiRequests.cancelNonpayOrder(orderId);

                          cancelOrder(request);
                      }
                  })
                  .setConfirmButton(true, "继续支付", new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          hintDialog.dismiss();
                      }
                  });

        hintDialog.show(getSupportFragmentManager(), "cancel_order_hintDialog");
    }

    /**
     * The order-status check and the payment-account fetch go into one JobSet. The completion
     * callback decides the next step from the fields those two jobs write.
     */
    private void checkOrderStatus() {
        progressDialog.setWaveText("正在校验订单状态");
        Coupon coupon = null;
        // A coupon is sent only when one exists and its id is positive. A coupon with id 0 or
        // below is treated as no coupon.
        if (detailInfo.getCoupon() != null && detailInfo.getCoupon().getCoupon_id() > 0) {
            coupon = detailInfo.getCoupon();
        }
        ApiRequest checkRequest = ApiRequests.checkNonpayOrder(detailInfo.getOrder_id(), coupon);

        ApiRequest accountRequest = AccountApi.fetchPaymentAccount(
                LocationManager2.getInstance().getCurrentCity().getId());
        JobSet jobSet = new JobSet();

        jobSet.add(createStatusTask(checkRequest));
        jobSet.add(createAccountTask(accountRequest));

        jobSet.setCallbacks(new Action0() {
            @Override
            public void call() {
                // The first callback shows the loading dialog only if it is hidden, and the
                // completion callback dismisses it only if it is showing.
                progressDialog.showIfHidden();
            }
        }, new Action1<PersistList<Result>>() {
            @Override
            public void call(PersistList<Result> results) {
                progressDialog.dismissIfShowing();
                if (ViolationOrderDetailActivity.this.orderStatus != null) {
                    // Status 0 opens the payment dialog, and only when an account was loaded.
                    // Status 4 shows the server message, or a paid-order message when that is
                    // empty, and moves to the order list. Any other status offers to regenerate
                    // the order. A null status, left by a failed check, shows nothing beyond the
                    // job's own error message.
                    if (ViolationOrderDetailActivity.this.orderStatus.getStatus() == 0) {
                        if (paymentAccount != null) {
                            showPaymentDialog();
                        }
                    } else if (orderStatus.getStatus() == 4) {
                        String error = !TextUtils.isEmpty(orderStatus.getError_msg())
                                       ? orderStatus.getError_msg() : "订单已支付";
                        messageBar.showMessage(error, true);
                        openMyOrders();
                    } else {
                        showRegenerateDialog(orderStatus.getError_msg());
                    }
                }

            }
        });

        // 订单A:订单状态校验、B:加载定位真实支付账户
        jobSet.setOrderExpression("A|B");
        jobSet.execute();
    }

    /**
     * Returns early if the activity is already finishing, because a payment callback can arrive
     * after the user has left.
     */
    private void confirmPayResult(){
        if (isFinishing()) {
            return;
        }
        final OrderStatusTask orderStatusTask = new OrderStatusTask(this, payOrderId);
        orderStatusTask.setMessage("正在确认支付结果，请稍后...");
        // Not cancelable, so the confirmation cannot be abandoned halfway.
        orderStatusTask.setCancelable(false);
        orderStatusTask.setListener(new BaseTask.TaskListener() {

            @Override
            public void onSuccess(BaseTask task, Object result) {
                Order order = (Order) orderStatusTask.getOrder();
                // Starts as an empty string, so onPaySuccess() still runs with "" when the task
                // gives no order.
                String orderUrl = "";
                if (order != null) {
                    orderUrl = order.getOrder_url();
                }
                onPaySuccess(orderUrl);
            }

            @Override
            public void onFailure(BaseTask task, Object result) {
                // On failure the user is warned not to pay again, because the money may already
                // have been taken.
                messageBar.showMessage("确认支付结果失败。如果您的账户已扣款，请勿重复支付哦", true);
            }
        });
        orderStatusTask.execute();
    }

    /**
     * Closes the password dialog only when one was created and is still showing, so it is harmless
     * when no password step took place.
     */
    private void dismissPayPasswordDialog(){
        if(payPasswordDialog != null && payPasswordDialog.isShowing()){
            payPasswordDialog.dismiss();
        }
    }


    /**
     * The loading dialog and the message bar are both attached to the job. The success path opens
     * the violation payment page for the order's vehicle and closes this page.
     */
    private void cancelOrder(ApiRequest request) {
        ApiJob apiJob = new ApiJob<>(request);
        apiJob.getStatusConfig().setLoadingDialog(progressDialog);
        messageBar.attach(apiJob);
        apiJob.onSuccess(new Action1() {
            @Override
            public void call(Object result) {
                messageBar.showMessage("订单已成功取消", true);
                openViolationPayment(detailInfo.getVehicle_id());
                finish();
            }
        }).onError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                messageBar.showMessage("取消订单失败", true);
            }
        });
        apiJob.execute();
    }

    private void loadOrder(){
        progressDialog.setWaveText("加载中");

        // An empty or missing id never reaches the network. The activity shows an error and
        // closes.
        if(TextUtils.isEmpty(orderId)){
            messageBar.showMessage("订单ID错误", true);
            finish();
            return;
        }
        ApiRequest detailApiRequest = ApiRequests
                .getNonpayViolationDetail(orderId);
        loadOrderDetail(detailApiRequest);
    }

    /**
     * Builds the status job. Success stores the result, and error clears orderStatus so that
     * checkOrderStatus() takes no branch.
     */
    private ApiJob createStatusTask(ApiRequest request) {
        ApiJob<OrderStatus> statusApiJob = new ApiJob<>(request);
        statusApiJob.onSuccess(new Action1<OrderStatus>() {
            @Override
            public void call(OrderStatus orderStatus) {
                ViolationOrderDetailActivity.this.orderStatus = orderStatus;
            }
        }).onError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                orderStatus = null;
                messageBar.showMessage("网络错误", true);
            }
        });
        return statusApiJob;
    }

    /**
     * Builds the account job the same way: paymentAccount is set on success and cleared on error,
     * along with a network-error message.
     */
    private ApiJob createAccountTask(ApiRequest request) {
        ApiJob<PaymentAccount> statusApiJob = new ApiJob<>(request);
        statusApiJob.onSuccess(new Action1<PaymentAccount>() {
            @Override
            public void call(PaymentAccount paymentAccount) {
                ViolationOrderDetailActivity.this.paymentAccount = paymentAccount;
            }
        }).onError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                paymentAccount = null;
                messageBar.showMessage("网络错误", true);
            }
        });
        return statusApiJob;
    }

    /**
     * Loads the detail, stores it and binds it to the view. The loading dialog and the message bar
     * are attached to the job.
     */
    private void loadOrderDetail(ApiRequest request) {
        ApiJob<ViolationOrderDetailInfo> job = new ApiJob<>(request);
        job.getStatusConfig().setShowLoading(true).setLoadingDialog(progressDialog);
        messageBar.attach(job);

        job.onSuccess(new Action1<ViolationOrderDetailInfo>() {

            @Override
            public void call(ViolationOrderDetailInfo detailInfo) {
                ViolationOrderDetailActivity.this.detailInfo = detailInfo;
                mViewIns.bindOrderDetail(detailInfo);

            }
        }).onError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The error path depends on whether a detail was already loaded. On a first load,
                // an APIException that carries an ErrorResp shows the server detail, or a default
                // message, and finishes the activity. An APIException whose error is null shows
                // nothing. Any other throwable fails the cast, is caught, and shows the load-error
                // view. A null throwable shows that view too. After a successful earlier load,
                // only a message is shown and the page stays.
                if(detailInfo == null) {
                    if(throwable != null) {
                        try {
                            ErrorResp errorResp = ((APIException) throwable).getError();
                            if (errorResp != null) {
                                messageBar.showMessage(!TextUtils.isEmpty(errorResp.getDetail()) ? errorResp.getDetail() : "网络连接失败，请稍后重试", true);
                                finish();
                                return;
                            }
                        }catch (Exception e){
                            mViewIns.showLoadError();
                        }
                    }else{
                        mViewIns.showLoadError();
                    }
                }else{
                    messageBar.showMessage("网络连接失败，请稍后重试", true);
                }
            }
        });

        job.execute();
    }

    /**
     * 打开在线客服页面
     */
    private void openCustomerService() {
        // Opens the in-app web view, passing its title and address as intent extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_title", "在线客服");
        intent.putExtra("extra_url", "http://support.example/MP");
        startActivity(intent);
    }

    /**
     * Starts a query task for the recorded pay order id. The channel failure callback calls it
     * before showing its own message.
     */
    private void verifyPayment() {
        new StringQueryTask(this, payOrderId).execute();
    }

    // 支付失败提示
    private void handlePayError(int errorCode, String text) {
        // 不同的处理
        if (errorCode == 1013) {
            // Code 1013 gets a fixed message at once and skips the message lookup below.
            messageBar.showMessage("当前支付方式暂不可用", true);
        } else {
            String message;
            // The text from PaymentErrors is preferred, and the view's text for the code is used
            // only when that is blank. For example, code 1046 with no PaymentErrors entry takes
            // ViolationOrderView.getErrorText(1046).
            if (StringUtils.isBlank(PaymentErrors.getErrorMessage(errorCode))) {
                message = ViolationOrderView.getErrorText(errorCode);
            } else {
                message = PaymentErrors.getErrorMessage(errorCode);
            }

            switch (errorCode) {
                case 1014:
                case 1017:
                case 1107:
                case 1045:
                    // These four codes send the user to regenerate the order instead of showing a
                    // plain message.
                    showRegenerateDialog(message);
                    break;
                case 1005:
                    // Code 1005 clears the password dialog for another try and shows no message.
                    if (payPasswordDialog != null) {
                        payPasswordDialog.reset();
                    }
                    break;
                case 1565:
                    // Code 1565 prefers the server's detail text and falls back to a fixed
                    // message, then moves to the order list, which closes this page.
                    String orderAlreadyPayTip = text;
                    if (TextUtils.isEmpty(orderAlreadyPayTip)) {
                        orderAlreadyPayTip = "该笔订单已支付成功";
                    }
                    messageBar.showMessage(orderAlreadyPayTip, true);
                    openMyOrders();
                    break;
                case 1046:
                    // The password dialog is closed first so the hint dialog is not hidden under
                    // it.
                    dismissPayPasswordDialog();

                    showHintDialog(message, "关闭");
                    break;
                default:
                    if (TextUtils.isEmpty(message)) {
                        // When both lookups give nothing, the text for code -1 is used so that the
                        // message is never empty.
                        message = ViolationOrderView.getErrorText(-1);
                    }
                    messageBar.showMessage(message, true);
                    break;
            }

        }
    }

    /**
     * A successful payment is tracked, announced through the ViolationDismissEvent and
     * PaySuccessEvent events, and handed to the success page with the order URL. This activity
     * then closes with RESULT_OK.
     */
    private void onPaySuccess(String orderUrl) {

        SensorsTracker.create("payOrderSource")
                .putString(AnalyticsEventKeys.Common.pageName,"未支付订单详情")
                .send();
        EventBus.getDefault().post(new PaySuccessEvent());

        EventBus.getDefault().post(new ViolationDismissEvent());

        dismissPayPasswordDialog();

        Intent intent = new Intent(this, ViolationPaySuccessActivity.class);
        intent.putExtra("extra_order_url", orderUrl);
        startActivity(intent);


        setResult(RESULT_OK);
        finish();
    }

    /**
     * Both buttons only dismiss the dialog, so it serves purely as a notice.
     */
    private void showHintDialog(String message, String button) {
        final HintDialog hintDialog = HintDialog.newInstance();
        hintDialog.setImage(false, -1).setMessage(message).setCancelButton(false, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
            }
        }).setConfirmButton(true, button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
            }
        });

        hintDialog.show(getSupportFragmentManager(), "hintDialog");
    }

    /**
     * A new password dialog is built on each call and replaces the earlier reference. The payment
     * method is captured so the entered password leads straight to submitOrder() with that same
     * method.
     */
    private void showPayPasswordDialog(final String payMethod) {
        payPasswordDialog = new PasswordDialog(ViolationOrderDetailActivity.this);
        payPasswordDialog.setAmount(detailInfo.getTotal_fee());

        payPasswordDialog.setListener(new PasswordDialog.PasswordListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onPasswordEntered(String password) {
                payPassword = password;
                submitOrder(payMethod);
            }
        });
        payPasswordDialog.show();
    }

    private void addSensorClickEvent(String element){

        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName,"未支付详情页")
                .putString(AnalyticsEventKeys.Common.elementName,element)
                .send();
    }

    /***
     * 重新生成订单
     * @param message
     */
    private void showRegenerateDialog(String message){
        // An alert event is posted before the dialog appears. The confirm button opens the
        // violation payment page, which also finishes this activity.
        EventBus.getDefault().post(new ViolationAlertEvent());
        final HintDialog hintDialog = HintDialog.newInstance();
        hintDialog.setImage(false, -1).setMessage(message).setCancelButton(false, "", null)
                .setConfirmButton(true, "重新生成订单", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is tracked only when the last status check returned status 1.
                        // On the handlePayError path, orderStatus is whatever the earlier check
                        // left behind.
                        if(orderStatus != null && orderStatus.getStatus() == 1) {
                            addSensorClickEvent("优惠券被使用-重新生成订单按钮");
                        }

                        openViolationPayment(detailInfo.getVehicle_id());
                    }
                }).setCloseButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    hintDialog.dismiss();
            }
        });

        hintDialog.show(getSupportFragmentManager(), "hintDialog");
    }

    private void showPaymentDialog(){

        // The dialog is built once and then only shown again. onPay() closes it and goes through
        // the password dialog when needPay is true, or submits directly when it is false.
        if (paymentDialog == null) {
            paymentDialog = PayMentDialog.newInstance(this);
            paymentDialog.setOrderInfo(detailInfo, paymentAccount);

            paymentDialog.setPayCallback(new PayMentDialog.PayCallback() {
                @Override
                public void onPay(boolean needPay, String payMethod) {
                    paymentDialog.dismiss();
                    if (needPay) {
                        showPayPasswordDialog(payMethod);
                    } else {
                        submitOrder(payMethod);
                    }
                }
            });

        }
        paymentDialog.show(getSupportFragmentManager(), "paymentDialog");
    }

    private void payWithAlipay(AlipayOrder alipayOrder) {
        // The id is recorded before launching so that the later callback confirms the right order.
        payOrderId = alipayOrder.getOrder_id();

        alipayPayer.payByAlipayOrder(alipayOrder, payCallback);
    }

    private void payWithWeixin(WeixinOrder order) {
        // A missing channel order returns here without recording an id or launching payment.
        if (order == null) return;

        payOrderId = order.getOrder_id();
        weixinPayer.payWithOrder(order, payCallback);
    }

    /**
     * A dismiss event is posted, and the order list opens on the tab for violation payments before
     * this page closes.
     */
    private void openMyOrders() {
        EventBus.getDefault().post(new ViolationDismissEvent());

        Intent intent = new Intent(ViolationOrderDetailActivity.this, MyOrderActivity.class);
        intent.putExtra("index_to_jump_to_specified_tab_if_need",
                OrderGroup.VIOLATION_PAYMENT.getValue());
        intent.putExtra(EXTRA_FROM, FromType.fromViolationOrderPaySuccess);
        startActivity(intent);
        finish();
    }
    private void openViolationPayment(int vehicleId) {
        EventBus.getDefault().post(new ViolationAlertEvent());

        Intent violationDetailIntent = new Intent(this, ViolationPaymentActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing payment activity in the task and removes
        // anything above it, instead of stacking a new one.
        violationDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        violationDetailIntent.putExtra("extra_vehicle",
                VehicleManager.getInstance().findVehicle(vehicleId));
        violationDetailIntent.putExtra(EXTRA_FROM, FromType.fromViolationOrderPaySuccess);
        startActivity(violationDetailIntent);
        finish();

    }


    /**
     * Needs paymentAccount and detailInfo to be non-null. Both are set by the time the payment
     * dialog can call this method.
     */
    private void submitOrder(final String payMethod) {

        double accountPay = 0;
        double thirdPartyPay = 0;

        // The balance covers as much of the fee as it can, and a third-party channel pays the
        // rest. For example, a balance of 30 on a fee of 100 gives accountPay 30 and thirdPartyPay
        // 70. A balance of 120 gives accountPay 100 and thirdPartyPay 0.
        if (paymentAccount.getBalance() >= detailInfo.getTotal_fee()) {
            accountPay = detailInfo.getTotal_fee();
        } else {
            accountPay = paymentAccount.getBalance();
            thirdPartyPay = detailInfo.getTotal_fee() - paymentAccount.getBalance();
        }

        payTask = new OrderPayTask(this, payMethod, detailInfo.getOrder_id(), detailInfo.getCoupon(),
                accountPay, thirdPartyPay, payPassword);

        payTask.setMessage("订单提交中");
        payTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // A zero fee or a blank method means nothing is left to pay through a channel, so
                // success is reported at once with the violation order's URL. Otherwise the method
                // string selects the channel, and any other value launches nothing.
                if(detailInfo.getTotal_fee() == 0.0 || StringUtils.isBlank(payMethod)) {
                    onPaySuccess(payTask.getViolationOrder().getOrder_url());
                }else{
                if (payMethod.equals("weixin")) {
                    payWithWeixin(payTask.getWeixinOrder());
                } else if (payMethod.equals("alipay")) {
                    payWithAlipay(payTask.getAlipayOrder());
                }
            }
            }

            @Override
            public void onFailure(BaseTask task, Object result) {
                // A failure is handled only when the task recorded an error. Otherwise no message
                // appears.
                if(payTask != null && payTask.getError() != null) {
                    handlePayError(payTask.getErrorCode(), payTask.getError().getDetail());
                }
            }
        });

        payTask.execute();
    }

    private void init() {
        // The order id has to be read here, before loadOrder() runs.
        orderId = getIntent().getStringExtra(ORDER_ID);

        mViewIns.setClickListeners(this,
                R.id.btnSubmit,
                R.id.btnCancelOrder,
                R.id.back,
                R.id.btnService,
                R.id.btnNetError,
                R.id.btnReGenerateOrder);
         // When the view's countdown reaches zero, the server is told that the order has expired.
         orderView.setExpireListener(new ViolationOrderView.ExpireListener() {
             @Override
             public void onExpire() {
                 refreshOrderStatus();
             }
         });
    }


}
