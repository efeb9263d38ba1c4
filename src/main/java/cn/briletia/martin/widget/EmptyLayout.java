/*
 * A status overlay inflated from one layout with three child roots, for loading, empty and error
 * content. setState shows at most one of them and shows or hides the whole overlay. Construction
 * reads an optional icon and message from attributes, inflates the roots and resets to the hidden
 * state, so the overlay stays gone until setState or showError is called. Callers can replace each
 * root's content with their own views or layouts, and attach click listeners to whole roots or to
 * the error button.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;

public class EmptyLayout extends RelativeLayout {

	private LayoutInflater inflater;
	private ViewGroup loadingRoot;
	private ViewGroup emptyRoot;
	private ViewGroup errorRoot;
	private TextView emptyText;
	private ImageView emptyIcon;
	/**
	 * Read from attributes in init before initViews applies them once; later changes go through
	 * setImgEmptyIcon and setEmptyMsg.
	 */
	private Drawable emptyIconDrawable;
	private String emptyMessage;

	public EmptyLayout(Context context) {
		super(context);
		init(context, null);
	}

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public EmptyLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}

	private void initViews() {
		inflater.inflate(R.layout.layout_empty, this);
		loadingRoot = findViewById(R.id.root_loading);
		emptyRoot = findViewById(R.id.root_empty);
		errorRoot = findViewById(R.id.root_error);
		
		// Consuming every touch on the error image means taps there never reach a click listener
		// set on errorRoot.
		errorRoot.findViewById(R.id.iv_error).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		emptyText = (TextView) emptyRoot
				.findViewById(R.id.tv_empty);
		emptyIcon = emptyRoot.findViewById(R.id.iv_empty);
		if (emptyIconDrawable != null) {
			emptyIcon.setImageDrawable(emptyIconDrawable);
		}
		// When isBlank holds, the text from the inflated layout stays as it is.
		if (!StringUtils.isBlank(emptyMessage)) {
			emptyText.setText(emptyMessage);
		}

		// The overlay starts hidden, because state 0 falls into the default branch.
		resetState();
	}

	private void init(Context context, AttributeSet attrs) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.EmptyLayout);
			if (a != null) {
				// Attributes are read by position in the EmptyLayout styleable array: index 1 for
				// the icon and index 0 for the message.
				emptyIconDrawable = a
						.getDrawable(1);
				emptyMessage = a
						.getString(0);
				a.recycle();
			}
		}
		initViews();
	}

	// 1: empty, 2: loading, 3: error, anything else hides the layout
	public void setState(int state) {
		// Every branch sets the overlay and all three roots, so no earlier state can leave a
		// second root visible; the null checks cover roots the inflated layout may lack.
		switch (state) {
		default:
			this.setVisibility(View.GONE);
			if (emptyRoot != null) {
				emptyRoot.setVisibility(View.GONE);
			}
			if (errorRoot != null) {
				errorRoot.setVisibility(View.GONE);
			}
			if (loadingRoot != null) {
				loadingRoot.setVisibility(View.GONE);
			}
			break;
		case 2:
			this.setVisibility(View.VISIBLE);
			if (emptyRoot != null) {
				emptyRoot.setVisibility(View.GONE);
			}
			if (errorRoot != null) {
				errorRoot.setVisibility(View.GONE);
			}
			if (loadingRoot != null) {
				loadingRoot.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			this.setVisibility(View.VISIBLE);
			if (emptyRoot != null) {
				emptyRoot.setVisibility(View.VISIBLE);
			}
			if (errorRoot != null) {
				errorRoot.setVisibility(View.GONE);
			}
			if (loadingRoot != null) {
				loadingRoot.setVisibility(View.GONE);
			}
			break;
		case 3:
			this.setVisibility(View.VISIBLE);
			if (emptyRoot != null) {
				emptyRoot.setVisibility(View.GONE);
			}
			if (errorRoot != null) {
				errorRoot.setVisibility(View.VISIBLE);
			}
			if (loadingRoot != null) {
				loadingRoot.setVisibility(View.GONE);
			}
			break;
		}
	}

	public void resetState() {
		setState(0);
	}

	public void addErrorView(View view, ViewGroup.LayoutParams layoutParams) {
		// The old error content is removed first, and that may include the button setErrorOnClick
		// looks up.
		errorRoot.removeAllViews();
		// With null params, addView falls back to the root's default layout params.
		if (layoutParams == null) {
			errorRoot.addView(view);
		} else {
			errorRoot.addView(view, layoutParams);
		}
	}

	public void addErrorViewRes(int layoutResId, ViewGroup.LayoutParams layoutParams) {
		// Inflating without a parent means the layout's own root params are ignored; the passed
		// params or the root's defaults apply instead.
		addErrorView(inflater.inflate(layoutResId, null), layoutParams);
	}

	public void addLoadingView(View view, ViewGroup.LayoutParams layoutParams) {
		loadingRoot.removeAllViews();
		if (layoutParams == null) {
			loadingRoot.addView(view);
		} else {
			loadingRoot.addView(view, layoutParams);
		}
	}
	
	public ViewGroup getEmptyRoot() {
		return emptyRoot;
	}

	public ViewGroup getErrorRoot() {
		return errorRoot;
	}

	public void addLoadingViewRes(int layoutResId, ViewGroup.LayoutParams layoutParams) {
		addLoadingView(inflater.inflate(layoutResId, null), layoutParams);
	}

	public void showError() {
		setState(3);
	}

	public void setEmptyIconVisibility(int visibility) {
		if (emptyIcon != null) {
			emptyIcon.setVisibility(visibility);
		}
	}

	public void setEmptyMsg(String emptyMsg) {
		if (emptyText != null) {
			emptyText.setText(emptyMsg);
		}
	}

	/**
	 * The empty root's listener is shared with setLoadDataOnClick, and whichever call comes last
	 * wins.
	 */
	public void setEmptyOnClick(OnClickListener onClickListener) {
		if (emptyRoot != null) {
			emptyRoot.setOnClickListener(onClickListener);
		}
	}

	public void setEmptyView(View view) {
		emptyRoot.removeAllViews();
		// Added with the empty root's default params, since none are passed.
		emptyRoot.addView(view);
	}

	public void setEmptyViewRes(int layoutResId) {
		setEmptyView(inflater.inflate(layoutResId, null));
	}

	public void setErrorOnClick(OnClickListener onClickListener) {
		if (errorRoot != null) {
			// This needs errorRoot to still hold a view with id mbutton; once setErrorView has
			// replaced the content, only ids in the new view can be found.
			errorRoot.findViewById(R.id.mbutton).setOnClickListener(
					onClickListener);
		}
	}

	public void setErrorView(View view) {
		addErrorView(view, null);
	}

	public void setErrorViewRes(int layoutResId) {
		addErrorViewRes(layoutResId, null);
	}

	public void setImgEmptyIcon(int resId) {
		if (emptyIcon != null) {
			emptyIcon.setImageResource(resId);
		}
	}

	/**
	 * The same listener goes on the whole error root and the whole empty root.
	 */
	public void setLoadDataOnClick(OnClickListener onClickListener) {
		if (errorRoot != null) {
			errorRoot.setOnClickListener(onClickListener);
		}
		if (emptyRoot != null) {
			emptyRoot.setOnClickListener(onClickListener);
		}
	}

	public void setLoadOnClick(OnClickListener onClickListener) {
		if (loadingRoot != null) {
			loadingRoot.setOnClickListener(onClickListener);
		}
	}

	public void setLoadingBg(int color) {
		if (loadingRoot != null) {
			loadingRoot.setBackgroundColor(color);
		}
	}

	public void setLoadingView(View view) {
		addLoadingView(view, null);
	}

	public void setLoadingViewRes(int layoutResId) {
		addLoadingViewRes(layoutResId, null);
	}
}
