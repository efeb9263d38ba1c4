/*
 * A ListView for a SectionedAdapter that pins the current section's header, and optionally a row
 * named by getStickyFooterSection, over the rows instead of inside them. It listens to its own
 * scrolling, recomputes on each scroll which views to pin and their vertical offsets, and redraws.
 * A touch that starts on a pinned view goes to that view for the whole gesture. A release within
 * the touch slop clicks the clickable view under the finger.
 */
package cn.briletia.martin.widget.sectionlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.briletia.martin.widget.simpletablayout.LinearScrollTabLayout;

public class SectionedListView extends ListView implements AbsListView.OnScrollListener {
	
	protected SectionedAdapter sectionAdapter;
	protected OnScrollListener outerScrollListener;
	protected boolean pinHeaders = true;
	protected View stickyHeaderView;
	protected View stickyFooterView;
	/**
	 * Vertical draw and hit-test positions in list coordinates; negative values push a view partly
	 * above the top.
	 */
	protected float stickyHeaderOffset;
	protected float stickyFooterOffset;
	protected int stickyHeaderViewType;
	protected int stickyHeaderSection;
	protected int stickyFooterSection;
	protected int widthMode;
	protected int heightMode;
	private float touchSlop;
	protected float downX = -1;
	protected float downY = -1;
	protected MotionEvent downEvent;
	protected View touchTarget;
	/**
	 * Captured in onScroll while the list is at its top, then pinned once the list scrolls past
	 * it.
	 */
	private View footerChildView;
	private boolean touchCancelled;

	public SectionedListView(Context context) {
		super(context);
		this.init();
	}
	
	public SectionedListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.init();
	}

	public SectionedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}
	
	/**
	 * Depth-first, children before their parent, with coordinates relative to the touch target.
	 * Only a non-group view gets performClick; a clickable group holding the point ends the search
	 * without one.
	 */
	private boolean performClickAt(View v, float x, float y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			final int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				if (performClickAt(group.getChildAt(i), x, y)) {
					return true;
				}
			}
			if (group.isClickable() && isPointInView(group, x, y)) {
				return true;
			}
		} else if (v.isClickable() && isPointInView(v, x, y)) {
			v.performClick();
			return true;
		}
		return false;
	}

	protected void updateHeaders(int firstVisiblePosition, int visibleItemCount) {
		if (pinHeaders && sectionAdapter != null) {
			updateStickyHeaders(firstVisiblePosition, visibleItemCount);
		} else {
			clearStickyViews();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Rows are drawn first so the pinned views cover them.
		super.dispatchDraw(canvas);

		if (pinHeaders && sectionAdapter != null) {
			if (stickyHeaderView != null) {
				final int saveCount = canvas.save();
				canvas.translate(0, stickyHeaderOffset);
				canvas.clipRect(0, 0, getWidth(), stickyHeaderView.getMeasuredHeight());
				stickyHeaderView.draw(canvas);
				canvas.restoreToCount(saveCount);
			}
			if (stickyFooterView != null) {
				final int saveCount = canvas.save();
				View v = stickyFooterView;
				float transY = stickyFooterOffset;
				float clipX = 0;
				float transX = 0;
				float clipWidth = getWidth();
				float clipHeight = stickyFooterView.getMeasuredHeight();
				// a scrollable tab layout is drawn at its current horizontal scroll position
				if (v instanceof LinearScrollTabLayout) {
					LinearScrollTabLayout scrollView = (LinearScrollTabLayout) v;
					transX = -scrollView.getScrollX();
					// The clip width is the tab strip's full content width.
					clipWidth = scrollView.getChildAt(0).getMeasuredWidth();
				}
				canvas.translate(transX, transY);
				canvas.clipRect(clipX, clipX, clipWidth, clipHeight);
				stickyFooterView.draw(canvas);
				canvas.restoreToCount(saveCount);
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (pinHeaders && (stickyHeaderView != null || stickyFooterView != null)) {
			final float x = ev.getX();
			final float y = ev.getY();
			final int action = ev.getAction();
			
			// The header is tested first and wins where the two overlap.
			if (action == MotionEvent.ACTION_DOWN) {
				resetTouchState();
				downX = x;
				downY = y;
				downEvent = MotionEvent.obtain(ev);
				if (isPointInHeader(x, y)) {
					touchTarget = stickyHeaderView;
				} else if (isPointInFooter(x, y)){
					touchTarget = stickyFooterView;
				}
			}
			// Every event of the gesture then goes to the target and returns true, so the list
			// never sees it.
			if (touchTarget != null) {
				touchTarget.dispatchTouchEvent(ev);
				if (action == MotionEvent.ACTION_UP) {
					if (!touchCancelled && touchTarget == stickyFooterView) {
						performClickAt(touchTarget, x, y);
					} else if (!touchCancelled && touchTarget == stickyHeaderView) {
						// The header is drawn shifted by stickyHeaderOffset, so y is shifted back
						// before hit-testing.
						performClickAt(touchTarget, x, y-stickyHeaderOffset);
					}
					resetTouchState();
				} else if (action == MotionEvent.ACTION_CANCEL) {
					resetTouchState();
				} else if (action == MotionEvent.ACTION_MOVE) {
					// Moving past the touch slop cancels the pinned view's pressed state. The
					// target stays set until the gesture ends.
					if (Math.abs(downX - x) > touchSlop || Math.abs(downY - y) > touchSlop) {
						touchCancelled = true;
						MotionEvent cancelEvent = MotionEvent.obtain(ev);
						if (cancelEvent != null) {
							cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
							touchTarget.dispatchTouchEvent(cancelEvent);
							cancelEvent.recycle();
						}
					}
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void resetTouchState() {
		this.touchTarget = null;
		this.touchCancelled = false;
		this.downX = -1;
		this.downY = -1;
		if (downEvent != null) {
			downEvent.recycle();
			downEvent = null;
		}
	}
	
	// first visible position not covered by the sticky footer view
	protected int findPinnedPosition(int visibleItemIndex, int visibleItemCount) {
		float top = 0;
		if (stickyFooterView != null) {
			int currentPos = visibleItemIndex;
			// The visible heights of the children are summed, counting only the visible part of a
			// scrolled-off first child, until the sum reaches the footer height. Example: footer
			// 100 with a first child 80 tall at top -30 gives 50, a next child 60 tall brings it
			// to 110, and the row after the first is returned.
			for (int i = 0; i < visibleItemCount; i++) {
				View child = getChildAt(i);
				if (child != null) {
					top += child.getMeasuredHeight() + (child.getTop() > 0 ? 0 : child.getTop());
					if (top >= stickyFooterView.getMeasuredHeight()) {
						return currentPos;
					}
					currentPos++;
				}
			}
		}
		return visibleItemIndex;
	}
	
	/**
	 * A negative footer section or first position returns convertView as is. From the footer
	 * section onward the captured row is returned, and it is measured again when the section
	 * changed or convertView is null.
	 */
	protected View getStickyFooterView(int firstVisibleItem, View convertView) {
		int footeSection = sectionAdapter.getStickyFooterSection();
		if (firstVisibleItem < 0 || footeSection < 0) {
			return convertView;
		}
		if (firstVisibleItem >= footeSection) {
			View footerView = footerChildView;
			if (footeSection != stickyFooterSection || convertView == null) {
				measureAndLayout(footerView);
				stickyFooterSection = footeSection;
			}
			return footerView;
		}
		return convertView;
	}

	/**
	 * Returns null outside the adapter's sections, for example section -1 when the pinned row is a
	 * list header view, which unpins the header.
	 */
	protected View getStickyHeaderView(int section, View convertView) {
		if (section < 0 || section >= sectionAdapter.getSectionCount()) {
			return null;
		}

		View headerView = sectionAdapter.getSectionView(section, convertView, this);

		if (section != stickyHeaderSection || convertView == null) {
			measureAndLayout(headerView);
			stickyHeaderSection = section;
		}

		return headerView;
	}

	protected boolean isPointInFooter(float x, float y) {
		if (stickyFooterView != null) {
			Rect rect = new Rect();
			stickyFooterView.getHitRect(rect);
			// The area runs down from stickyFooterOffset by the footer height plus bottom padding,
			// with both edges moved right by the paddings.
			rect.top = (int) stickyFooterOffset;
			rect.bottom = (int) (stickyFooterOffset + stickyFooterView.getMeasuredHeight() + getPaddingBottom());
			rect.left += getPaddingLeft();
			rect.right += getPaddingRight();
			return rect.contains((int) x, (int) y);
		}
		return false;
	}
	
	protected boolean isPointInHeader(float x, float y) {
		if (stickyHeaderView != null) {
			Rect rect = new Rect();
			stickyHeaderView.getHitRect(rect);
			// The pinned view is laid out at the origin, so its hit rect moves down by the draw
			// offset.
			rect.top += stickyHeaderOffset;
			rect.bottom += stickyHeaderOffset + getPaddingBottom();
			rect.left += getPaddingLeft();
			rect.right += getPaddingRight();
			return rect.contains((int) x, (int) y);
		}
		return false;
	}
	
	/**
	 * The hit rect is expressed in the touch target's coordinates through the difference of their
	 * screen positions.
	 */
	protected boolean isPointInView(View v, float x, float y) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int[] rootLocation = new int[2];
		if (touchTarget != null) {
			touchTarget.getLocationOnScreen(rootLocation);
		}
		Rect rect = new Rect();
		v.getHitRect(rect);
		rect.offset(location[0] - rootLocation[0] - v.getLeft(), location[1] - rootLocation[1] - v.getTop());
		return rect.contains((int) x, (int) y);
	}

	protected void clearStickyViews() {
		stickyHeaderView = null;
		stickyFooterView = null;
		stickyHeaderOffset = 0;
		stickyFooterOffset = 0;
	}

	protected void init() {
		// Registers on super because the overridden setOnScrollListener only stores the outer
		// listener.
		super.setOnScrollListener(this);
		ViewConfiguration conf = ViewConfiguration.get(getContext());
		touchSlop = conf.getScaledTouchSlop();
	}

	/**
	 * Only views requesting layout are measured. Width is the list's measured width with the mode
	 * saved in onMeasure, and height is exact for a positive layout-params height and unspecified
	 * otherwise.
	 */
	protected void measureAndLayout(View v) {
		if (v != null && v.isLayoutRequested()) {
			final int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), widthMode);
			int heightSpec;
			int height;
			final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

			if (layoutParams != null && layoutParams.height > 0) {
				height = layoutParams.height;
				heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}

			v.measure(widthSpec, heightSpec);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		widthMode = MeasureSpec.getMode(widthMeasureSpec);
		heightMode = MeasureSpec.getMode(heightMeasureSpec);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (this.outerScrollListener != null) {
			this.outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		if(firstVisibleItem==0 && sectionAdapter != null && sectionAdapter.getStickyFooterSection() >= 0){
			// At position 0 child indexes equal list positions, so this picks the footer row
			// itself.
			footerChildView = getChildAt(sectionAdapter.getStickyFooterSection());
		}


		this.updateHeaders(firstVisibleItem, visibleItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.outerScrollListener != null) {
			this.outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	protected void updateStickyHeaders(int firstVisibleItem, int visibleItemCount) {
		int headerItem = -1;
		if (firstVisibleItem < getHeaderViewsCount()) {
			headerItem = firstVisibleItem;
		}

		//固定脚部处理
		View header = (headerItem == -1 || headerItem >= stickyFooterSection) ? stickyFooterView : null;
		stickyFooterView = getStickyFooterView(firstVisibleItem, header);

		//固定头部处理
		int pinPosition = findPinnedPosition(firstVisibleItem, visibleItemCount);
		int section = -1;
		if (pinPosition >= getHeaderViewsCount()) {
			section = sectionAdapter.getSectionIndex(pinPosition - getHeaderViewsCount());
		}
		int sectionViewType = sectionAdapter.getHeaderViewType(section);

		// A null convertView gets a fresh header view, measured on each scroll.
		stickyHeaderView = getStickyHeaderView(section, null);
		stickyHeaderViewType = sectionViewType;

		stickyFooterOffset = 0;
		// By default the header sits just below the footer.
		stickyHeaderOffset = stickyFooterView != null ? stickyFooterView.getMeasuredHeight() : 0;
		
		int footerSection = sectionAdapter.getStickyFooterSection();
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {

			if (i < getHeaderViewsCount() && footerSection >= 0 && i >= footerSection) {
				int offset = footerSection-firstVisibleItem;
				View v = getChildAt(offset);
				if (v != null) {
					float top = v.getTop();
					// While the real row is partly below the top, the copy's bottom meets its top:
					// height 100 at top 40 gives -60.
					if (stickyFooterView != null && stickyFooterView.getMeasuredHeight() >= top && top > 0) {
						stickyFooterOffset = top - v.getHeight();
					}
				}
			}

			if (sectionAdapter.isHeaderPosition(i - getHeaderViewsCount())) {
				View v = getChildAt(i - firstVisibleItem);
				if (v != null) {
					float top = v.getTop();
					float headerHeight = stickyFooterView != null ? stickyFooterView.getMeasuredHeight() : 0;
					headerHeight += stickyHeaderView != null ? stickyHeaderView.getMeasuredHeight() : 0;
					// An incoming section header row just below the footer pushes the pinned one
					// up: with no footer, a pinned header 50 tall and a row 50 tall at top 30 give
					// -20.
					if (headerHeight >= top && top > (stickyFooterView != null ? stickyFooterView.getMeasuredHeight(): 0 )) {
						stickyHeaderOffset = top - v.getHeight();
					}
				}
			}
		}

		invalidate();
	}

	public void setOnItemClickListener(SectionItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener outer) {
		// Stored, not registered; onScroll forwards to it first.
		outerScrollListener = outer;
	}

	public void setPinHeaders(boolean pinHeaders) {
		this.pinHeaders = pinHeaders;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The pinned views rely on section lookups, so any other adapter is rejected.
		if (!(adapter instanceof SectionedAdapter<?, ?>)) {
			throw new IllegalArgumentException("adapter must be instance of SectionAdapter");
		}

		this.stickyHeaderView = null;
		this.sectionAdapter = (SectionedAdapter) adapter;

		super.setAdapter(adapter);
	}
}
