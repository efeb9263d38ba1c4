/*
 * A single settings-style row that inflates a layout with a top divider, a content area, left and
 * right text views and a tip marker, and styles those children from XML attributes or from
 * setters. Each constructor first runs initAttributes, which stores the context and reads every
 * styled value (or its default) into fields. It then runs initViews, which inflates the layout and
 * pushes each field into its child view through the private update methods. That order matters
 * because initViews and the drawable lookups use the context set by initAttributes. Every public
 * setter stores its value and then calls the matching update, so a getter always returns what the
 * views show.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.core.R;

public class HorizontalNormalView extends LinearLayout {
  /**
   * Fallback content height in raw pixels: getDimensionPixelOffset returns a default unchanged, so
   * 88 is never scaled by density.
   */
  private final int defaultHeight = 88;

  /**
   * The two padding fallbacks are pixels handed straight to getDimension, while the two text-size
   * fallbacks are sp values that initAttributes converts with spToPx.
   */
  private final float defaultDrawableLeftPadding = 12;
  private final float defaultLeftTextSize = 11;
  private final float defaultDrawableRightPadding = 29;
  private final float defaultRightTextSize = 11;

  /**
   * Code-only constructor: with no AttributeSet every value takes its default, then the content
   * height is replaced by the core dimension resource and the right padding by 29 px before
   * initViews applies them.
   */
  public HorizontalNormalView(Context context) {
    super(context);
    initAttributes(context, null);
    contentHeight = context.getResources().getDimensionPixelOffset(R.dimen.horizontal_normal_view_height);
    drawableRightPadding = 29;
    initViews();
  }

  private Context context;

  // view part
  private View topDividerView;
  private View contentView;
  private TextView leftTextView;
  private TextView rightTextView;
  private View tipView;


  private void initViews() {
    // Inflating with this as the root attaches the layout's children to this LinearLayout, so the
    // lookups below search its own subtree.
    View v = LayoutInflater.from(context).inflate(R.layout.view_horizontal_normal, this);
    topDividerView = v.findViewById(R.id.top_divider);
    contentView = v.findViewById(R.id.content);
    leftTextView = v.findViewById(R.id.left_text);
    rightTextView = v.findViewById(R.id.right_text);
    tipView = v.findViewById(R.id.tip);
    // Re-applying the fields through the public setters and update methods is what turns the
    // values read in initAttributes into visible state.
    setShowTopDivider(showTopDivider);
    setContentHeight(contentHeight);
    updateLeftTextBold();
    updateLeftText();
    updateLeftTextColor();
    updateLeftTextSize();
    // ID_NULL means no drawable attribute was given, so the drawable and its padding are only
    // applied when a real resource id was read.
    if (ID_NULL != drawableLeftResourceId) {
      updateLeftDrawablePadding();
      updateLeftDrawable();
    }
    updateRightText();
    updateRightTextColor();
    updateRightTextSize();
    if (ID_NULL != drawableRightResourceId) {
      updateRightDrawablePadding();
      updateRightDrawable();
    }
    setShowTip(showTip);
  }

  private boolean showTopDivider;
  private int contentHeight;
  private int drawableLeftResourceId;
  private float drawableLeftPadding;
  private int leftTextColor;
  private float leftTextSize;
  private String leftText;
  private boolean leftTextBold;

  private int drawableRightResourceId;
  private float drawableRightPadding;
  private int rightTextColor;
  private float rightTextSize;
  private String rightText;
  private boolean showTip;

  /**
   * Sentinel passed as the default to getResourceId, so a missing drawable attribute is
   * recognisable in initViews.
   */
  private static final int ID_NULL = -1;


  /**
   * Must run before initViews: it sets the context used for inflation and resource lookups. Text
   * attributes that are absent stay null, which the text views show as empty text.
   */
  private void initAttributes(Context context, AttributeSet attrs) {
    this.context = context;
    TypedArray typedArray = context.obtainStyledAttributes(attrs,
        cn.briletia.martin.R.styleable.HorizontalNormalView);
    showTopDivider = typedArray.getBoolean(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_showTopDivider, true);
    contentHeight = typedArray.getDimensionPixelOffset(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_contentHeight, defaultHeight);
    drawableLeftResourceId = typedArray.getResourceId(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_drawableLeftResourceId, ID_NULL);
    drawableLeftPadding = typedArray.getDimension(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_drawableLeftPadding, defaultDrawableLeftPadding);
    leftTextColor = typedArray.getColor(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_leftTextColor, context.getResources().getColor(R.color.condition_text_normal));
    leftTextSize = typedArray.getDimension(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_leftTextSize, spToPx(defaultLeftTextSize));
    leftText = typedArray.getString(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_leftText);
    leftTextBold = typedArray.getBoolean(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_leftTextBold, false);
    drawableRightResourceId = typedArray.getResourceId(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_drawableRightResourceId, ID_NULL);
    drawableRightPadding = typedArray.getDimension(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_drawableRightPadding, defaultDrawableRightPadding);
    rightTextColor = typedArray.getColor(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_rightTextColor, context.getResources().getColor(R.color.text_color_additional));
    rightTextSize = typedArray.getDimension(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_rightTextSize, spToPx(defaultRightTextSize));
    rightText = typedArray.getString(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_rightText);
    showTip = typedArray.getBoolean(cn.briletia.martin.R.styleable.HorizontalNormalView_hnv_showTip, false);
    // The TypedArray is recycled once all values have been copied into fields.
    typedArray.recycle();
  }

  private void updateLeftTextBold() {
    // Fake bold thickens the glyphs drawn by the paint instead of switching to a bold typeface.
    leftTextView.getPaint().setFakeBoldText(leftTextBold);
  }

  private void updateLeftDrawable() {
    leftTextView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(drawableLeftResourceId), null, null, null);
  }

  private void updateLeftDrawablePadding() {
    // The float padding is truncated toward zero, so 12.7 px becomes 12 px.
    leftTextView.setCompoundDrawablePadding((int) drawableLeftPadding);
  }

  private void updateLeftText() {
    leftTextView.setText(leftText);
  }

  private void updateLeftTextColor() {
    leftTextView.setTextColor(leftTextColor);
  }

  private void updateLeftTextSize() {
    // The stored size is already in pixels, so COMPLEX_UNIT_PX stops the text view from scaling it
    // a second time.
    leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
  }

  private void updateRightDrawable() {
    // The drawable goes in the end (right) slot; passing null for the other slots clears any
    // drawable there.
    rightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
        context.getResources().getDrawable(drawableRightResourceId), null);
  }

  private void updateRightDrawablePadding() {
    rightTextView.setCompoundDrawablePadding((int) drawableRightPadding);
  }

  private void updateRightText() {
    rightTextView.setText(rightText);
  }

  private void updateRightTextColor() {
    rightTextView.setTextColor(rightTextColor);
  }

  private void updateRightTextSize() {
    rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
  }

  // public methods
  public void resetLayout() {
    // Replaces this row's own layout params with full width and contentHeight, dropping any
    // margins set before, and then re-applies the same height to the content area.
    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
    setContentHeight(contentHeight);
  }

  /**
   * 有时根据需要去掉用单独的view 来设置content的背景色
   */
  public void hideContentBackground() {
    // Resource id 0 removes the content area's background.
    contentView.setBackgroundResource(0);
  }

  public int getContentHeight() {
    return contentHeight;
  }

  public float getDrawableLeftPadding() {
    return drawableLeftPadding;
  }

  public int getDrawableLeftResourceId() {
    return drawableLeftResourceId;
  }

  public float getDrawableRightPadding() {
    return drawableRightPadding;
  }

  public int getDrawableRightResourceId() {
    return drawableRightResourceId;
  }

  public String getLeftText() {
    return leftText;
  }

  public int getLeftTextColor() {
    return leftTextColor;
  }

  public float getLeftTextSize() {
    return leftTextSize;
  }

  public String getRightText() {
    return rightText;
  }

  public int getRightTextColor() {
    return rightTextColor;
  }

  public float getRightTextSize() {
    return rightTextSize;
  }

  protected int spToPx(float sp) {
    final float scale = context.getResources().getDisplayMetrics().scaledDensity;
    // Rounds half up for positive input: 11 sp at scaledDensity 1.5 gives 16.5 + 0.5 = 17.0, cast
    // to 17 px.
    return (int) (sp * scale + 0.5f);
  }

  /**
   * The cast requires the content view's parent in the inflated layout to be a LinearLayout.
   * initViews also calls this, so contentView must already be found.
   */
  public void setContentHeight(int contentHeight) {
    this.contentHeight = contentHeight;
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
    lp.height = this.contentHeight;
    contentView.setLayoutParams(lp);
  }

  public void setDrawableLeftPadding(float drawableLeftPadding) {
    this.drawableLeftPadding = drawableLeftPadding;
    updateLeftDrawablePadding();
  }

  /**
   * Sets the new drawable first and then re-applies the stored padding, so a drawable added after
   * inflation gets its spacing.
   */
  public void setDrawableLeftResourceId(int drawableLeftResourceId) {
    this.drawableLeftResourceId = drawableLeftResourceId;
    updateLeftDrawable();
    updateLeftDrawablePadding();
  }

  public void setDrawableRightPadding(float drawableRightPadding) {
    // A negative padding falls back to 29 px, the same value the code-only constructor uses; for
    // example, -1 becomes 29.
    if (drawableRightPadding < 0) {
      drawableRightPadding = 29;
    }
    this.drawableRightPadding = drawableRightPadding;
    updateRightDrawablePadding();
  }

  public void setDrawableRightResourceId(int drawableRightResourceId) {
    this.drawableRightResourceId = drawableRightResourceId;
    updateRightDrawable();
    updateRightDrawablePadding();
  }

  public void setLeftText(String leftText) {
    this.leftText = leftText;
    updateLeftText();
  }

  public void setLeftTextBold(boolean isBold) {
    this.leftTextBold = isBold;
    updateLeftTextBold();
  }

  public void setLeftTextColor(int leftTextColor) {
    this.leftTextColor = leftTextColor;
    updateLeftTextColor();
  }

  public void setLeftTextSize(float leftTextSize) {
    this.leftTextSize = leftTextSize;
    updateLeftTextSize();
  }

  public void setRightText(String rightText) {
    this.rightText = rightText;
    updateRightText();
  }

  public void setRightTextColor(int rightTextColor) {
    this.rightTextColor = rightTextColor;
    updateRightTextColor();
  }

  public void setRightTextSize(float rightTextSize) {
    this.rightTextSize = rightTextSize;
    updateRightTextSize();
  }

  public void setShowTip(boolean showTip) {
    this.showTip = showTip;
    // GONE also removes the tip from layout, so it takes no space when hidden.
    tipView.setVisibility(showTip ? VISIBLE : GONE);
  }

  public void setShowTopDivider(boolean showTopDivider) {
    this.showTopDivider = showTopDivider;
    topDividerView.setVisibility(showTopDivider ? VISIBLE : GONE);
  }

  /**
   * XML constructor: reads the hnv_ attributes, then builds and styles the child views.
   */
  public HorizontalNormalView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
    initViews();
  }

  public HorizontalNormalView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(context, attrs);
    initViews();
  }

}
