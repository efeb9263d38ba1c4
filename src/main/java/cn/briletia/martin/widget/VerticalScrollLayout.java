/*
 * Shows every item of a ListAdapter as a child of a ViewFlipper and cycles through them with
 * slide-in-from-bottom and slide-out-to-top animations. setAdapter moves the DataSetObserver to
 * the new adapter. The first call and every later data change go through refreshViews, which
 * rebuilds all children and starts flipping. The interval and an optional animation duration come
 * from the styled attributes at construction.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import cn.briletia.core.R;

import java.util.Objects;

/**
 * 垂直滚动视图，用于ListAdapter中的数据展示
 * 
 */
public class VerticalScrollLayout extends ViewFlipper {

	/**
	 * 是否使用自定义的动画耗时
	 */
	private boolean animateFlip = false;
	/**
	 * 滚动时间间隔
	 */
	private int flipInterval = 2000;
	/**
	 * 滚动动画耗时
	 */
	private int animationDuration = 500;
	/**
	 * 展示的数据列表
	 */
	private ListAdapter adapter;
	/**
	 * Both change and invalidation trigger a full rebuild; the observer is registered only with
	 * the adapter currently held.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshViews();
		}

		@Override
		public void onInvalidated() {
			refreshViews();
		}
	};

	public VerticalScrollLayout(Context context) {
		this(context, null);
	}

	public VerticalScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	private void readAttributes(final AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VerticalScrollLayout);

		animationDuration = a.getInt(R.styleable.VerticalScrollLayout_vsl_animationDuration, animationDuration);
		// Unless this flag is set, the duration attribute is read but the loaded animations keep
		// their own durations.
		animateFlip = a.getBoolean(R.styleable.VerticalScrollLayout_vsl_animateFlip, false);
		flipInterval = a.getInt(R.styleable.VerticalScrollLayout_vsl_flipInterval, flipInterval);
		a.recycle();

		setFlipInterval(flipInterval);

		Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
		Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);

		if (animateFlip) {
			inAnimation.setDuration(animationDuration);
			outAnimation.setDuration(animationDuration);
		}

		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);
	}

	private void refreshViews() {
		// A null or empty adapter returns before removeAllViews, so children from the previous
		// data stay in place.
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}

		removeAllViews();

		for (int i = 0; i < adapter.getCount(); i++) {
			// No convertView is passed, so each refresh asks the adapter for one new view per
			// item; a null view throws NullPointerException.
			View v = adapter.getView(i, null, this);
			Objects.requireNonNull(v, "View can't be null");
			addView(v);
		}

		startFlipping();
	}

	/**
	 * Adapter接口
	 * 
	 * @param adapter 数据适配器
	 */
	public void setAdapter(final ListAdapter adapter) {
		// The old adapter is unregistered first, so its later changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}

		this.adapter = adapter;

		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}

		refreshViews();
	}
}
