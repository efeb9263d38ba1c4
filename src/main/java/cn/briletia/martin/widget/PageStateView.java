/*
 * Inflates a fixed message layout into this FrameLayout and keeps references to its root, a
 * ViewStub, an info text, an info icon and a sub-info text. Every constructor calls init, so the
 * text views exist before any setter runs. Each setter stores the new colour or size in a field
 * and applies it to one of the text views at once. Default colours and sizes come from the
 * text_color_primary colour and text_size_primary dimension resources.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.core.R;

public class PageStateView extends FrameLayout {

	/**
	 * 主要的info
	 */
	private TextView infoText;
	/**
	 * info对应的图标
	 */
	private ImageView infoIcon;
	/**
	 * sub info
	 */
	private TextView subInfoText;
	private View customView;

	private View contentView;

	private ViewStub viewStub;

	private float subInfoSize;
	private float infoSize;
	private int textColor, infoColor;

	public View getCustomView() {
		return customView;
	}

	public void setInfoColor(int infoColor) {
		this.infoColor = infoColor;
		this.infoText.setTextColor(infoColor);
	}

	/**
	 * TextView.setTextSize(float) reads the value as scaled pixels.
	 */
	public void setInfoSize(float infoSize) {
		this.infoSize = infoSize;
		this.infoText.setTextSize(infoSize);
	}

	public void setSubInfoColor(int infoColor) {
		this.infoColor = infoColor;
		this.subInfoText.setTextColor(infoColor);
	}

	public void setSubInfoSize(float infoSize) {
		this.subInfoSize = infoSize;
		this.subInfoText.setTextSize(subInfoSize);
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		this.subInfoText.setTextColor(textColor);
	}

	public PageStateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public PageStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PageStateView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * Inflation has to come first because each findViewById below searches the views it just
	 * added. The defaults read afterwards are only kept in fields; they are not applied to the
	 * views here.
	 */
	private void init(Context context, AttributeSet attrs) {
		View.inflate(context, R.layout.included_handling_message, this);
		contentView = findViewById(R.id.rl_root);
		viewStub = findViewById(R.id.custom_state_view);
		subInfoText = findViewById(R.id.tv_sub_info);
		infoIcon = findViewById(R.id.iv_info_icon);
		infoText = findViewById(R.id.tv_info);
		textColor = context.getResources().getColor(R.color.text_color_primary);
		infoColor = textColor;
		subInfoSize = context.getResources().getDimension(R.dimen.text_size_primary);
		infoSize = subInfoSize;
	}


}
