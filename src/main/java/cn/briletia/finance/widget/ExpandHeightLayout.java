/*
 * A LinearLayout that clips its content to limitHeight until it is expanded, with an optional
 * image button that toggles the state. onMeasure does the work: it measures the full content,
 * shows or hides the button from that height, and measures again at exactly limitHeight while
 * collapsed. Clicks on the bound container flip expanded and call requestLayout, and a collapse
 * also notifies the CollapseListener after a short delay.
 */
package cn.briletia.finance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;

/**
 * 描述:可折叠的布局
 */
public class ExpandHeightLayout extends LinearLayout {
  /**
   * Defaults to 100dp, taken from the application context; it can be replaced through
   * setLimitHeightAndListener.
   */
  private int limitHeight = ScreenUtils.dpToPx(AppContext.getContext(), 100f);
  //默认不展开
  private boolean expanded = false;
  private boolean supportExpand = true;  //是否允许展开
  private boolean supportCollapse = true;  //是否允许收起
  private ImageView expandButton;
  public ExpandHeightLayout(Context context) {
    super(context);
  }

  public ExpandHeightLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ExpandHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public interface CollapseListener {
    void onCollapse();
  }

  /**
   * Called only when collapsing from the expanded state, never on expand.
   */
  private CollapseListener collapseListener;

  /** 设置不完全显示高度和收起事件响应 */
  public void setLimitHeightAndListener(int limitHeight, CollapseListener mCollapseListener) {
    this.limitHeight = limitHeight;
    this.collapseListener = mCollapseListener;
  }

  /** 绑定展开收起按钮 */
  public void bindExpandButton(LinearLayout l, final ImageView iv, final int collapsedIcon, final int expandedIcon) {
    // Stored even when either argument is null, so setExpandBtnVisiable still controls the icon
    // when there is no click handler.
    this.expandButton = iv;
    if (iv != null && l != null) {
      l.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (expanded) {
            // The listener runs 100ms after the click, posted on this view, while the relayout
            // from setIsExpand is requested right away.
            ExpandHeightLayout.this.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (collapseListener != null) {
                  collapseListener.onCollapse();
                }
              }
            }, 100);
          }
          setIsExpand(!expanded);
          // Read after the toggle, so a layout that is now expanded shows expandedIcon.
          iv.setImageResource(expanded ? expandedIcon : collapsedIcon);
        }
      });
      // Hidden until the first measure decides whether the content overflows.
      setExpandBtnVisiable(View.GONE);
    }
  }

  public int getLimitHeight() {
    return limitHeight;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int totalHeight = getMeasuredHeight();
    // Hidden when the content fits, or when expanded and collapse is not supported. Example: with
    // a limit of 300px, collapsed content of 400px shows the button, and content of 250px hides
    // it.
    setExpandBtnVisiable((!supportCollapse && expanded)|| totalHeight <= limitHeight ? View.GONE : View.VISIBLE);
    if (supportExpand && (!expanded && totalHeight > limitHeight)) {
      // Measured again with an exact height, so in the 400px example the layout is 300px tall and
      // the rest is clipped.
      super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limitHeight, MeasureSpec.EXACTLY));
    }
  }

  public void setExpandBtnVisiable(int visiable) {
    if (expandButton != null) {
      // With expanding disabled the button is always hidden, whatever the caller asks.
      if(!supportExpand){
         expandButton.setVisibility(View.GONE);
      }else{
         expandButton.setVisibility(visiable);
      }
    }
  }

  /** 设置是否展开 */
  public void setIsExpand(boolean isExpand) {
    this.expanded = isExpand;
    requestLayout();
  }

  /** 设置是否支持收起 */
  public void setSupportCollapse(boolean supportCollapse) {
    // Takes effect at the next measure; no layout is requested here.
    this.supportCollapse = supportCollapse;
  }

  /** 设置是否支持展开 */
  public void setSupportExpand(boolean supportExpand) {
    this.supportExpand = supportExpand;
    setExpandBtnVisiable(View.GONE);
  }
}
