/*
 * Shows the progress and outcome of a quote or test-drive request in a dialog. initViews wires the
 * views and starts in the loading look. The caller then moves the dialog to a result with
 * showState, which must come after the views exist. The action button and the close view both
 * dismiss the dialog and pass the clicked view to the confirm listener.
 */
package cn.briletia.martin.activity.life.quote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.dialog.BaseDialog;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.widget.TickAnimateView;

public class QuoteStatusDialog extends BaseDialog implements TickAnimateView.AnimationStateListener, View.OnClickListener {
    /**
     * State codes for showState; AFTER_BOOK_SUCCESS renders exactly like SUCCESS.
     */
    public static final int SUCCESS = 1;
    public static final int LOADING = 0;
    public static final int FAIL = -1;
    public static final int AFTER_BOOK_SUCCESS = 2;
    private TextView statusText;
    private TextView messageText;
    private View closeView;
    private View resultView;
    private Button actionButton;
    private TickAnimateView animateView;
    private View.OnClickListener confirmListener;
    private String successTitle;
    private String failTitle;
    private String loadingTitle;
    private String successMessage;
    private String failMessage;
    private int state = 0;
    private TextView noticeText;
    private Handler handler;

    public QuoteStatusDialog(Context context, int mode) {
        super(context);
        // Mode 0 picks the quote-request wording; any other mode picks the test-drive wording.
        if(mode == 0) {
            successTitle = "询价成功";
            failTitle = "询价失败";
            loadingTitle = "询价中";
            successMessage = "稍后将有专业的汽车顾问为您服务！";
            failMessage = "抱歉，由于网络原因询价失败";
        }else {
            successTitle = "试驾申请成功";
            failTitle = "试驾申请失败";
            loadingTitle = "试驾申请中";
            successMessage = "申请成功！稍后将有专业的汽车顾问为您服务！";
            failMessage = "抱歉，由于网络原因申请试驾失败";
        }
    }

    /**
     * The handler is created in onCreate, so it is still null if the dialog is dismissed before it
     * has been created.
     */
    @Override
    public void dismiss() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.dismiss();
    }

    @Override
    public void onAnimationFinished() {

    }

    @Override
    protected void initViews() {
        statusText = findViewById(R.id.text_status);
        messageText = findViewById(R.id.text_message);
        actionButton = findViewById(R.id.btn_action);
        resultView = findViewById(R.id.layout_result);
        noticeText = findViewById(R.id.text_notice);
        closeView = findViewById(R.id.action_back);
        animateView = findViewById(R.id.tick_animate_view);
        actionButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        animateView.setAnimationStateListener(this);
        // Starts in LOADING so the title is set before any result arrives.
        showState(LOADING);
    }

    protected void onConfirmClick(View v) {
        // Unlike onClick, this logs an event and does not dismiss the dialog.
        LogManager.getInstance(getContext()).logEvent("1538");
        if(confirmListener != null) {
            confirmListener.onClick(v);
        }
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_quote_status;
    }

    public void showState(int state) {
        // Each branch sets the title, message and animation for one state; unknown codes only
        // update the stored state. Only FAIL changes the action button's visibility, so the other
        // states leave it as it was.
        this.state = state;
        if(state == LOADING) {
            statusText.setText(loadingTitle);
            // Loading shows only the title and the animation; the message and result views are
            // hidden.
            messageText.setVisibility(View.GONE);
            animateView.setLoadingState(TickAnimateView.LoadingState.LOADING);
            resultView.setVisibility(View.GONE);
            return;
        }

        if(state == SUCCESS) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(successMessage);
            statusText.setText(successTitle);
            animateView.setLoadingState(TickAnimateView.LoadingState.SUCCESS);
            resultView.setVisibility(View.VISIBLE);
            return;
        }

        if(state == AFTER_BOOK_SUCCESS) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(successMessage);
            statusText.setText(successTitle);
            animateView.setLoadingState(TickAnimateView.LoadingState.SUCCESS);
            resultView.setVisibility(View.VISIBLE);
            return;
        }

        if(state == FAIL) {
            statusText.setText(failTitle);
            messageText.setText(failMessage);
            messageText.setVisibility(View.VISIBLE);
            // Failure shows the action button and hides the result view.
            actionButton.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
            animateView.setLoadingState(TickAnimateView.LoadingState.FAIL);
            return;
        }


    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs. The close view and the action button
        // share this path, and the listener can tell them apart by v.
        dismiss();
        if(confirmListener != null) {
            confirmListener.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the looper of the thread running onCreate; dismiss clears its pending
        // callbacks.
        handler = new Handler();
    }
}
