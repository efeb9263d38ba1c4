/*
 * Shows a bottom dialog with a fixed title, a confirm button and a caller-supplied view placed in
 * a height-limited scroll view. setCustomView may be called before or after the dialog builds its
 * content, because both paths call attachContentView, and the view is added once both the scroll
 * view and the content exist. Confirm dismisses the dialog and then runs the caller's listener.
 */
package cn.briletia.violation.activity.pay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.MaxHeightScrollView;
import cn.briletia.martin.widget.dialog.BaseBottomTitleDialog;

public class PayNoticeDialog extends BaseBottomTitleDialog {
	private MaxHeightScrollView scrollView;
	private TextView confirmButton;
	private View.OnClickListener confirmListener;
	private View contentView;

	public PayNoticeDialog(Context context) {
		super(context);
	}

	/**
	 * Does nothing until both the scroll view (set in initContent) and the content view (set by
	 * setCustomView) exist. A content view without layout params is given MATCH_PARENT in both
	 * directions so it fills the scroll view.
	 */
	private void attachContentView() {
		if (scrollView != null && contentView != null) {
			if (contentView.getLayoutParams() != null) {
				scrollView.addView(contentView);
			} else {
				scrollView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}

	@Override protected void initContent() {
		setTitle("本次缴费需要");
		setTitleGravity(Gravity.CENTER);
		confirmButton = findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		scrollView = findViewById(R.id.sv_container);
		attachContentView();
	}

	@Override protected int getContentLayoutId() {
		return R.layout.dialog_violation_pay_notice;
	}

	public void setOnConfirmListener(View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setCustomView(View contentView) {
		this.contentView = contentView;
		attachContentView();
	}

	/**
	 * The dialog is dismissed before the confirm listener runs, so the listener sees a closed
	 * dialog. Any other clicked id, such as the base dialog's own controls, goes to the
	 * superclass.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
				break;
			default:
				super.onClick(v);
				break;
		}
	}
}
