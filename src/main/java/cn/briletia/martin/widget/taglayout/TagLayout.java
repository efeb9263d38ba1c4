/*
 * Lays out string tags as inflated views that flow left to right and wrap into lines inside a
 * RelativeLayout. Adding a tag only records a TagItem and requests layout; onMeasure then binds,
 * measures and attaches each pending item in list order, chaining it to the previous child with
 * RIGHT_OF or BELOW rules while lineWidth carries the current line's width between calls. Because
 * these rules name neighbours by position, removal, clearing and size changes detach every view so
 * the next measure pass rebuilds them. Removed items are pooled for reuse, and selection is
 * tracked as a list of texts.
 */
package cn.briletia.martin.widget.taglayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.martin.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TagLayout extends RelativeLayout {
	/**
	 * Child i is the view of tags entry i for every attached tag.
	 */
	private List<TagItem> tags = new ArrayList<TagItem>();
	/**
	 * Pool reused by addTagItem when layout resource and color match.
	 */
	private List<TagItem> removedTags = new ArrayList<TagItem>();
	/**
	 * Keyed by text, so tags with equal text share selection once their views are prepared again.
	 */
	private List<String> selectedTags = new LinkedList<String>();
	private int defaultTagLayout = R.layout.view_tag;
	/**
	 * Zero or less means no line limit.
	 */
	private int maxLines = 0;
	// 显示的行数，大于0时按该值计算布局高度
	private int maxRows = 0;
	private int horizontalSpace = 0;
	private int verticalSpace = 0;
	private boolean selectable = true;
	// 记录当前行显示的宽度，用来判断是否需要折行显示
	private int lineWidth = 0;
	// 默认tag布局的高度，没有tag时用于计算布局高度
	private int tagHeight;

	private OnSelectedTagsChangedListener selectedTagsListener;
	private OnTagClickListener tagClickListener;
	private OnTagRemoveListener tagRemoveListener;

	public TagLayout(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public TagLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	/**
	 * False means maxLines refused the tag and it stays unattached.
	 */
	private boolean addTagView(TagItem tag) {
		prepareTagView(tag);

		if (layoutTagView(tag)) {
			addView(tag.view);
			return true;
		} else {
			return false;
		}
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.TagLayout);
			maxLines = a.getInteger(R.styleable.TagLayout_tl_maxLines, -1);
			maxRows = a.getInteger(R.styleable.TagLayout_tl_maxRows, -1);
			horizontalSpace = a.getDimensionPixelSize(R.styleable.TagLayout_tl_horizontalSpace, 0);
			verticalSpace = a.getDimensionPixelSize(R.styleable.TagLayout_tl_verticalSpace, 0);
			selectable = a.getBoolean(R.styleable.TagLayout_tl_selectable, true);

			defaultTagLayout = a.getResourceId(R.styleable.TagLayout_tl_defaultTagLayout, defaultTagLayout);
			a.recycle();
		}

		// tagHeight is the fallback height onMeasure uses when no tag view exists yet.
		if (maxRows > 0) {
			measureTagHeight();
		}

		removeAllViews();
	}

	private void measureTagHeight() {
		// The throwaway item is measured but never attached.
		tagHeight = prepareTagView(
				new TagItem("calculate tag height", defaultTagLayout))
				.getMeasuredHeight();
	}

	private void applyLayoutParams(View v) {
		LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(params);
	}

	private void initTagView(final TagItem tag) {
		View v = inflate(getContext(), tag.layoutRes, null);
		try {
			tag.textView = v.findViewById(R.id.tag);
		} catch (Exception e) {
			throw new RuntimeException(
					"Tag SortItem 布局文件中必须有一个id为tag的TextView控件", e);
		}

		View closeButton = v.findViewById(R.id.tag_remove_button);
		if (closeButton != null) {
			closeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tagRemoveListener != null) {
						// Runs before removeTag, so the item is still in tags during the callback.
						tagRemoveListener.onTagRemoved(tag);
					}
					removeTag(tag);
				}
			});
		}

		tag.view = v;

		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleTagClick(tag);
			}
		});
	}

	/**
	 * Example: a pooled item with the same layout and color keeps its views and gets the new text;
	 * its laidOut is already false, so prepareTagView rebinds it.
	 */
	private TagItem addTagItem(String tag, int layoutResId, int color,
			Object originTag) {
		TagItem item = null;
		for (TagItem removedItem : removedTags) {
			if (removedItem.layoutRes == layoutResId
					&& removedItem.color == color) {
				item = removedItem;
				item.text = tag;
				break;
			}
		}
		if (item != null) {
			removedTags.remove(item);
		} else {
			item = new TagItem(tag, layoutResId);
		}
		item.color = color;
		item.tag = originTag;
		tags.add(item);
		return item;
	}

	/**
	 * Items with laidOut set are returned untouched; otherwise text, color and checked state are
	 * bound, fresh WRAP_CONTENT params drop old rules, and parent specs of 0 (UNSPECIFIED) measure
	 * the view at its content size.
	 */
	private View prepareTagView(TagItem item) {
		if (item.laidOut) {
			return item.view;
		}

		if (item.view == null) {
			initTagView(item);
		}

		// Preparing a view restores its selection from the selected texts, so selection survives
		// a relayout visually.
		item.selected = selectedTags.contains(item.text);
		TextView textView = item.textView;
		if (selectable && textView instanceof Checkable) {
			((Checkable) textView).setChecked(item.selected);
		}

		textView.setText(item.text);
		// -1 keeps the layout's own colors.
		if (item.color != -1) {
			Drawable d = textView.getBackground();
			if (d instanceof GradientDrawable) {
				((GradientDrawable) d).setStroke(1, item.color);
			}

			textView.setTextColor(item.color);
		}
		View v = item.view;

		applyLayoutParams(v);
		measureChild(v, 0, 0);

		item.laidOut = true;

		return v;
	}

	/**
	 * Runs before addView, so getChildCount() is this view's future index and index count - 1 maps
	 * to the previous tags entry.
	 */
	private boolean layoutTagView(TagItem nowTagItem) {
		int w = 0;

		View v = nowTagItem.view;
		v.setId(getChildCount() + 1);
		LayoutParams params = (LayoutParams) v.getLayoutParams();

		View lastView = getChildAt(getChildCount() - 1);
		w += v.getMeasuredWidth();
		if (lastView != null) {
			TagItem lastItem = tags.get(getChildCount() - 1);

			// lineWidth includes the left padding. Example: width 300, paddings 10, lineWidth 200,
			// space 8: an 80 px tag gives 288 <= 290 and stays; a 90 px one gives 298, wraps and
			// resets lineWidth to 100.
			if (lineWidth + horizontalSpace + w <= getWidth()
					- getPaddingRight()) {
				lineWidth += (horizontalSpace + w);

				LayoutParams lastParams = (LayoutParams) lastView
						.getLayoutParams();
				// RIGHT_OF adds the anchor's right margin, which gives the gap.
				lastParams.rightMargin = horizontalSpace;

				params.addRule(RelativeLayout.RIGHT_OF, lastView.getId());
				params.addRule(RelativeLayout.ALIGN_TOP, lastView.getId());

				nowTagItem.line = lastItem.line;
				nowTagItem.row = lastItem.row + 1;
			} else {
				if (!(maxLines > 0 && lastItem.line + 1 >= maxLines)) {
					lineWidth = w + getPaddingLeft();

					params.addRule(RelativeLayout.BELOW, lastView.getId());
					params.topMargin = verticalSpace;
					nowTagItem.line = lastItem.line + 1;
					nowTagItem.row = 0;
				} else {
					return false;
				}
			}
		} else {
			nowTagItem.line = 0;
			nowTagItem.row = 0;
			lineWidth = getPaddingLeft() + w;
		}

		return true;
	}

	public void addTag(String tag) {
		addTagWithLayout(tag, defaultTagLayout, -1);
	}

	public void addTagWithLayout(String tag, int layoutResId, int color) {
		addTagWithTag(tag, layoutResId, color, null);
	}

	/**
	 * 可以选择给该tag增加一个不显示的tag，如果该tag已经在列表中存在（通过equals判断），那么不显示
	 */
	public void addTagWithTag(String tag, int layoutResId, int color,
			Object originTag) {
		// Duplicates are checked only for a non-null originTag.
		if (originTag != null) {
			for (TagItem t : tags) {
				if (t.getTag() != null && t.getTag().equals(originTag)) {
					return;
				}
			}
		}
		addTagItem(tag, layoutResId, color, originTag);
		requestLayout();
	}

	public void clearTags() {
		removeAllViews();
		// Items are pooled with laidOut reset; the selection listener is not notified.
		removedTags.addAll(tags);
		for (TagItem item : tags) {
			item.laidOut = false;
		}
		tags.clear();
		selectedTags.clear();
		lineWidth = 0;
	}

	public int getHorizontalSpace() {
		return horizontalSpace;
	}

	public int getMaxLines() {
		return maxLines;
	}

	public List<String> getSelectedTags() {
		return new ArrayList<String>(selectedTags);
	}

	public int getVerticalSpace() {
		return verticalSpace;
	}

	protected void notifySelectedTagsChanged(List<String> selectedTags) {
		if (selectedTagsListener != null) {
			selectedTagsListener.onSelectedTagsChanged(selectedTags);
		}
	}

	protected void handleTagClick(TagItem item) {
		// Runs on every click, even when tags are not selectable.
		if (tagClickListener != null) {
			tagClickListener.onTagClick(item);
		}

		if (!selectable) {
			return;
		}

		item.selected = !item.selected;
		if (item.textView instanceof Checkable) {
			((Checkable) item.textView).setChecked(item.selected);
		}

		if (item.selected) {
			selectedTags.add(item.text);
		} else {
			selectedTags.remove(item.text);
		}

		notifySelectedTagsChanged(new ArrayList<String>(selectedTags));
	}

	public void removeTag(TagItem item) {
		// All views are detached because later tags hold rules naming earlier views by
		// position-based id; the next measure pass rebuilds them.
		removeAllViews();
		for (TagItem tag : tags) {
			tag.laidOut = false;
		}
		tags.remove(item);
		// Removes one occurrence of the text, without notifying the selection listener.
		selectedTags.remove(item.text);
		removedTags.add(item);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only tags not yet attached are added, continuing from the current child count, before
		// RelativeLayout measures and places the children.
		int index = getChildCount();
		for (int i = index; i < tags.size(); i++) {
			TagItem item = tags.get(i);
			boolean added = addTagView(item);
			if (!added) {
				break;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = 0;

		int height = getMeasuredHeight();
		// Example: tag height 40, maxRows 3, verticalSpace 8, no padding gives 40*3 + 2*8 = 136.
		if (maxRows > 0) {
			int tagHeight = tags.size() > 0 && tags.get(0).view != null ? tags
					.get(0).view.getMeasuredHeight() : this.tagHeight;
			height = tagHeight * maxRows + (maxRows - 1) * verticalSpace
					+ getPaddingTop() + getPaddingBottom();
		}

		// Width is padding plus each tag's width and horizontalSpace on one line, stopping at the
		// first tag past what the spec allows; tags left unattached are prepared and counted too.
		w = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < tags.size(); i++) {
			TagItem item = tags.get(i);
			prepareTagView(item);

			int childW = w + horizontalSpace;
			if (item.view != null) {
				childW += item.view.getMeasuredWidth();
			}

			int resolveW = resolveSize(childW, widthMeasureSpec);
			if (childW > resolveW) {
				break;
			}
			w = childW;
		}

		w = resolveSize(w, widthMeasureSpec);
		if (w != getMeasuredWidth() || height != getMeasuredHeight()) {
			setMeasuredDimension(w, height);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		lineWidth = 0;

		for (TagItem item : tags) {
			if (item.view != null) {
				applyLayoutParams(item.view);
				measureChild(item.view, 0, 0);
			}
		}

		removeAllViews();

		post(new Runnable() {

			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	/**
	 * Affects only tags added afterwards.
	 */
	public void setDefaultTagItemLayout(int defaultTagItemLayout) {
		this.defaultTagLayout = defaultTagItemLayout;
	}

	/**
	 * These setters request no layout; values are read at the next layout or measure.
	 */
	public void setHorizontalSpace(int horizontalSpace) {
		this.horizontalSpace = horizontalSpace;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public void setOnSelectedTagsChangedListener(
			OnSelectedTagsChangedListener l) {
		selectedTagsListener = l;
	}

	public void setOnTagClickListener(OnTagClickListener l) {
		this.tagClickListener = l;
	}

	public void setOnTagRemoveListener(OnTagRemoveListener l) {
		tagRemoveListener = l;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setVerticalSpace(int verticalSpace) {
		this.verticalSpace = verticalSpace;
	}

	/**
	 * Receives a copy of the selected texts after each click toggle.
	 */
	public interface OnSelectedTagsChangedListener {
		public void onSelectedTagsChanged(List<String> tags);
	}

	public static interface OnTagClickListener {
		public void onTagClick(TagItem item);
	}

	/**
	 * Called only from a tag's remove button.
	 */
	public interface OnTagRemoveListener {
		public void onTagRemoved(TagItem removedTag);
	}
}
