/*
 * Builds a compound row from an inflated layout with an icon, a title, a content line, a divider
 * and a frame, then fills these from the TwoLineView styled attributes. The constructor inflates
 * the layout, binds the child references and applies the attributes. Only then does it set the
 * initialized flag, after which addView sends any later child into the frame instead of the row
 * itself. On each layout pass the view checks its ancestors for a ListView to decide whether it
 * handles clicks itself or leaves press state to the list.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.kwad.sdk.R;

/**
 * Two line of information view: an icon, a title, a content and an optional
 * frame holding one extra child view.
 */
public class TwoLineView extends RelativeLayout {

	private TextView titleView;
	private TextView contentView;
	private ImageView iconView;
	private FrameLayout frameContainer;
	private View dividerView;
	/**
	 * Stays false while the constructor inflates the layout, so those children are added to the
	 * row directly; it is set true at the very end of construction.
	 */
	private boolean initialized = false;
	/**
	 * Recomputed on every layout pass by updateClickable.
	 */
	private boolean inListView;

	public TwoLineView(Context context) {
		this(context, null);
	}

	public TwoLineView(Context context, AttributeSet attrs) {
		// This resource id is passed on as defStyle, used both by the superclass and as the
		// default style when reading the attributes.
		this(context, attrs, 2130970040);
	}

	public TwoLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this adds the layout's children through addView while initialized is still
		// false.
		inflater.inflate(R.layout.view_two_line, this);

		// Must run after inflation and before the attributes are applied, because the setters
		// below use the bound fields.
		bindViews();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoLineView, defStyle, 0);

		String contentStr = a.getString(R.styleable.TwoLineView_tlv_content);
		String titleStr = a.getString(R.styleable.TwoLineView_tlv_title);
		int icon = a.getResourceId(R.styleable.TwoLineView_tlv_icon, 0);
		// When the attribute is absent the divider is shown.
		boolean showDivider = a.getBoolean(R.styleable.TwoLineView_tlv_showDivider, true);
		int titleAppearance = a.getResourceId(R.styleable.TwoLineView_tlv_titleAppearance, 0);
		int contentAppearance = a.getResourceId(R.styleable.TwoLineView_tlv_contentAppearance, 0);

		titleView.setTextAppearance(context, titleAppearance);
		contentView.setTextAppearance(context, contentAppearance);

		setContent(contentStr);
		setTitle(titleStr);
		setIcon(icon);

		// INVISIBLE rather than GONE, so a hidden divider still takes up its space in the layout.
		dividerView.setVisibility((showDivider ? View.VISIBLE : View.INVISIBLE));

		a.recycle();

		// From here on addView redirects children to the frame, for example a child declared
		// inside this view in XML.
		initialized = true;
	}

	/**
	 * Inside a ListView the children stop mirroring this view's state and clickability is left
	 * untouched. Elsewhere every descendant duplicates the parent state, and the row becomes
	 * focusable and clickable.
	 */
	private void updateClickable() {
		inListView = false;
		ViewParent p = this;
		while ((p = p.getParent()) != null) {
			if (p instanceof ListView) {
				inListView = true;
				break;
			}
		}

		if (inListView) {
			setChildrenDuplicateParentState(this, false);
		} else {
			setChildrenDuplicateParentState(this, true);
			setFocusable(true);
			setClickable(true);
		}
	}

	private void bindViews() {
		titleView = findViewById(R.id.title);
		contentView = findViewById(R.id.content);
		iconView = findViewById(R.id.icon);
		frameContainer = findViewById(R.id.frame_container);
		dividerView = findViewById(org.android.agoo.huawei.R.id.divider);
	}

	/**
	 * Recurses through the whole subtree and sets the flag on every descendant, skipping only this
	 * view, so the row never duplicates its own parent's state.
	 */
	private void setChildrenDuplicateParentState(View parent,
			final boolean enable) {
		if (parent != this) {
			parent.setDuplicateParentStateEnabled(enable);
		}
		if (parent instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
				View child = ((ViewGroup) parent).getChildAt(i);
				setChildrenDuplicateParentState(child, enable);
			}
		}
	}

	/**
	 * use {@link TwoLineView#setFrame(View)} instead
	 */
	@Override
	public void addView(View child, int index,
			android.view.ViewGroup.LayoutParams params) {
		// During construction the inflated children land in the row. Afterwards any child reaching
		// this method is handed to setFrame, and the index and params are dropped.
		if (!initialized) {
			super.addView(child, index, params);
		} else {
			setFrame(child);
		}
	}

	public TextView getContentView() {
		return contentView;
	}

	/**
	 * @return the frame view, return null if there is no frame view;
	 */
	public View getFrameView() {
		// setFrame keeps the frame at no more than one child, so index 0 is the only candidate.
		if (frameContainer.getChildCount() == 0) {
			return null;
		}
		return frameContainer.getChildAt(0);
	}

	public CharSequence getTitle() {
		return titleView == null ? null : titleView.getText();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs before the superclass layout so clickability follows the current parent, which can
		// differ after the view is moved to another parent.
		updateClickable();
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * set content text
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		contentView.setText(content);
	}

	public void setContentColor(final ColorStateList color) {
		contentView.setTextColor(color);
	}

	public void setFrame(View frame) {
		// A second frame child throws a RuntimeException, so the frame holds either zero children
		// or one.
		if (frameContainer.getChildCount() == 1) {
			throw new RuntimeException("frame can only has one child");
		}
		frameContainer.addView(frame);
	}

	public void setIcon(int resid) {
		iconView.setImageResource(resid);
	}

	/**
	 * set title text
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleColor(final ColorStateList color) {
		titleView.setTextColor(color);
	}

	/**
	 * Unlike the String overload, this passes the builder itself, so its spans remain in the
	 * title.
	 */
	public void setTitle(SpannableStringBuilder builder) {
		titleView.setText(builder);
	}
}
