/*
 * Shows recharge progress as one of three status values: 0 in progress, 1 success, -1 failure.
 * setStatus may be called before the views exist, and onViewReady then applies the stored value.
 * When the tick view finishes animating in the success state, a Handler closes the dialog three
 * seconds later, and dismiss clears that pending task. On failure a retry button appears that
 * closes the dialog and then calls the caller's retry listener.
 */
package cn.briletia.oil.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.TickAnimateView;
import cn.briletia.martin.widget.dialog.MBaseDialogFragment;

public class RechargeProgressDialog extends MBaseDialogFragment implements TickAnimateView.AnimationStateListener {
    private Handler handler;
    /**
     * Starts at 0, so a dialog shown without a setStatus call shows the in-progress state.
     */
    private int status = 0;

    private TextView statusText;
    private TextView hintText;
    private TickAnimateView progressView;
    private Button retryButton;

    private View.OnClickListener retryListener;

    @Override
    public int getStubLayoutId() {
        return R.layout.dialog_recharge_progress;
    }

    /**
     * dismissAllowingStateLoss does not pass through the dismiss override below.
     */
    private void scheduleDismiss() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 3000);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        statusText = (TextView) findView(R.id.recharge_status_text);
        hintText = (TextView) findView(R.id.recharge_hint_text);
        retryButton = (Button) findView(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then passes retryButton to the retry listener; that call is
                // skipped when no listener is set.
                dismiss();
                if (retryListener != null) {
                    retryListener.onClick(retryButton);
                }
            }
        });
        progressView = (TickAnimateView) findView(R.id.recharge_progress_view);
        progressView.setAnimationStateListener(this);
        // Views are all null until this point, so setStatus calls made earlier only record the
        // status and change no views. After this call the UI shows the stored status.
        setStatus(status);
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Values other than 0, 1 and -1 are stored but change no view. Only the failure branch touches
     * the hint and the retry button.
     */
    public void setStatus(int status) {
        this.status = status;
        if (status == 0) {
            if (statusText != null && progressView != null) {
                statusText.setText("充值中");
                progressView.setLoadingState(TickAnimateView.LoadingState.LOADING);
            }
        } else if (status == 1) {
            if (statusText != null && progressView != null) {
                statusText.setText("充值成功");
                progressView.setLoadingState(TickAnimateView.LoadingState.SUCCESS);
            }
        } else if (status == -1) {
            if (statusText != null && progressView != null && hintText != null && retryButton != null) {
                statusText.setText("充值失败");
                hintText.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                progressView.setLoadingState(TickAnimateView.LoadingState.FAIL);
            }
        }
    }

    @Override
    public void dismiss() {
        // Drops a pending delayed dismissal so it cannot fire after the dialog is gone.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    /**
     * Only the success state closes the dialog by itself; after loading or failure it stays open.
     */
    @Override
    public void onAnimationFinished() {
        if (status == 1) {
            scheduleDismiss();
        }
    }
}
