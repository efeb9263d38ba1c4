/*
 * Lottery result dialog that plays LotteryAnimView first and reveals the result panel and dismiss
 * control when the animation reports onFinished. Which layout fills the content container is fixed
 * at construction from the LotteryCode. Every button those layouts wire up forwards its view id to
 * the optional OnLotteryClickListener, and then the dialog dismisses.
 */
package cn.briletia.oil.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.core.R;
import cn.briletia.martin.activity.base.BaseDialog;
import cn.briletia.martin.widget.LotteryAnimView;
import cn.briletia.oil.model.Lottery;
import cn.briletia.oil.model.LotteryCode;

public class LotteryDialog extends BaseDialog implements View.OnClickListener, LotteryAnimView.LotteryListener {
    private ViewGroup contentContainer;
    private LotteryAnimView animView;
    private View resultView;
    private OnLotteryClickListener clickListener;

    private Activity activity;
    private Lottery lottery;
    private LotteryCode lotteryCode;

    private static final int DISPLAY_TYPE_CODE = 1;
    private static final int DISPLAY_TYPE_SHARE = 2;
    private static final int DISPLAY_TYPE_ORDER_PAY_SUC = 3;
    /**
     * Set once in setData. No code gives DISPLAY_TYPE_ORDER_PAY_SUC; a code with is_share_code 1
     * gives DISPLAY_TYPE_CODE, and any other value gives DISPLAY_TYPE_SHARE.
     */
    private int displayType;

    public LotteryDialog(Activity activity, Lottery lottery, LotteryCode code) {
        super(activity);
        setData(lottery, code, activity);
    }

    private void inflateCodeLayout() {
        // With a non-null root, View.inflate attaches the layout to contentContainer and returns
        // the container, so later lookups on contentView search the whole container.
        final View contentView = View.inflate(activity, R.layout.layout_lottery_code_dialog, contentContainer);
        bindCloseButton(contentView);
        bindCodeText(contentView);
    }

    private void inflateOrderLayout(){
        final View contentView = View.inflate(activity, R.layout.layout_lottery_order_dialog, contentContainer);
        // Looked up through the dialog rather than contentView. When lottery is null the summary
        // keeps its inflated text.
        final TextView tvSummary = findViewById(R.id.tv_order_paid_summary);
        if (lottery != null){
            tvSummary.setText(lottery.getOrder_paid_summary());
        }
        bindCloseButton(contentView);
    }

    private void inflateShareLayout() {
        final View contentView = View.inflate(activity, R.layout.layout_lottery_share_dialog, contentContainer);
        final View confirm = contentView.findViewById(R.id.tv_lottery_confirm);
        confirm.setOnClickListener(this);
        bindCodeText(contentView);
    }

    private void setData(Lottery lottery, LotteryCode code, Activity activity) {
        this.lottery = lottery;
        this.lotteryCode = code;
        this.activity = activity;
        this.displayType = DISPLAY_TYPE_ORDER_PAY_SUC;
        if (code != null) {
            if (code.getIs_share_code() == 1) {
                this.displayType = DISPLAY_TYPE_CODE;
            } else {
                this.displayType = DISPLAY_TYPE_SHARE;
            }
        }
    }

    private void refreshContent() {
        // Cleared first so exactly one of the three layouts is in the container.
        contentContainer.removeAllViews();
        switch (displayType) {
            case DISPLAY_TYPE_CODE:
                // DISPLAY_TYPE_CODE shows the share layout with its confirm button, and
                // DISPLAY_TYPE_SHARE shows the code layout with its close button. Both also bind
                // the code text and the copy button.
                inflateShareLayout();
                break;
            case DISPLAY_TYPE_SHARE:
                inflateCodeLayout();
                break;
            case DISPLAY_TYPE_ORDER_PAY_SUC:
                inflateOrderLayout();
                break;
            default:
                break;
        }
    }

    private void bindCodeText(final View contentView) {
        final View btnCopy = contentView.findViewById(R.id.tv_lottery_copy);
        // The code text is found through the dialog, while the copy button comes from contentView.
        // The text keeps its layout default when lotteryCode is null.
        final TextView tvCode = findViewById(R.id.tv_code_lottery_code);
        if (lotteryCode != null) {
            tvCode.setText("抽奖码：" + lotteryCode.getCode());
        }
        btnCopy.setOnClickListener(this);
    }

    private void bindCloseButton(View contentView) {
        contentView.findViewById(R.id.iv_lottery_close).setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_lottery_dialog;
    }

    @Override
    protected void onContentCreated() {
        contentContainer = findViewById(R.id.container);
        resultView = findViewById(R.id.lottery_result_container);
        animView = findViewById(R.id.anim_container);
        animView.setLotteryAnimListener(this);
        animView.startAnimations();
        // The dismiss control and the result panel stay hidden while the animation runs;
        // onFinished shows them.
        setDismissVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        refreshContent();
    }

    @Override
    public void onClick(View view) {
        // The listener is optional; the dialog dismisses on every click either way.
        if (clickListener != null) {
            clickListener.onClick(view.getId());
        }
        dismiss();
    }

    @Override
    public void onFinished() {
        setDismissVisibility(View.VISIBLE);
        animView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
    }

    public void setClickListener(OnLotteryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnLotteryClickListener {
        public void onClick(int viewId);
    }
}
