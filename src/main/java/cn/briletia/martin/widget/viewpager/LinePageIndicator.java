/*
 * Shows one ImageView per ViewPager page in a horizontal LinearLayout and restyles them when the
 * selected page changes. setPager attaches it to a pager: it detaches from any previous pager and
 * builds the children for the adapter's count. It then registers as page-change listener, as
 * adapter-change listener and as data-set observer, so adapter swaps and data changes rebuild the
 * row. Every rebuild and every onPageSelected ends in setSelectedIndicator. That method first
 * gives all children the unselected look, then gives the child at the selected index the selected
 * look, optionally with a scale animation.
 */
package cn.briletia.martin.widget.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.kwad.sdk.R;

public final class LinePageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener  {

    private Context context;

    /**
     * Without attributes this field default of 8 applies; with attributes the attribute default of
     * 5 replaces it.
     */
    @Dimension
    private int indicatorSize = 8;

    private int animDuration = 150;

    private float scaleFactor = 1.5F;

    private boolean animated = false;

    @ColorInt
    private int backgroundColor = Color.WHITE;

    @ColorInt
    private int selectedColor;

    @ColorInt
    private int unselectedColor;

    @DrawableRes
    private int selectedDrawable;

    @DrawableRes
    private int unselectedDrawable;

    private ViewPager viewPager;

    /**
     * Returns the resolved data of a theme attribute. Here it supplies the fallback selected
     * color.
     */
    @ColorInt
    private final int resolveThemeColor(Context themeContext, @AttrRes int attr) {
        TypedValue typedValue = new TypedValue();
        themeContext.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    private final void updateIndicators(int count) {
        // removeAllViewsInLayout drops the old children without requesting a layout; the addView
        // calls below request one.
        this.removeAllViewsInLayout();
        for (int i = 0; i < count; ++i){
            ImageView view = new ImageView(context);
            // The tag records each child's page index.
            view.setTag(i);
            LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The gap is split as half on each side, so a size of 8 gives 4px margins and 8px
            // between neighbors.
            lparams.setMargins(indicatorSize/2,0,indicatorSize/2 , 0);
            lparams.gravity = Gravity.CENTER;
            this.addView(view, lparams);
        }
        // this.viewPager must already be assigned so that a rebuild keeps the pager's current page
        // selected. Before any pager is set, the first child is selected.
        int  currentItem = viewPager != null ? viewPager.getCurrentItem() : 0;
        this.setSelectedIndicator(currentItem);
    }

    /**
     * The observer is registered only on the adapter of the attached pager, so onChanged can read
     * the new count through viewPager.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateIndicators(viewPager.getAdapter().getCount());
        }
    };

    private final void initAttributes(Context context, AttributeSet attrs){
        this.context = context;

        if(attrs != null){

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, cn.briletia.martin.R.styleable.LinePagerIndicator);

        // A missing selected color falls back to the theme's colorAccent.
        selectedColor = attributeArray.getColor(cn.briletia.martin.R.styleable.LinePagerIndicator_lpi_selectedColor,resolveThemeColor(context, R.attr.colorAccent));

        unselectedColor = attributeArray.getColor(cn.briletia.martin.R.styleable.LinePagerIndicator_lpi_unselectedColor,Color.LTGRAY);

        // -1 marks a drawable attribute as unset; setSelectedIndicator checks for it.
        selectedDrawable = attributeArray.getResourceId(cn.briletia.martin.R.styleable.LinePagerIndicator_lpi_selectedDrawable,-1);

        unselectedDrawable = attributeArray.getResourceId(cn.briletia.martin.R.styleable.LinePagerIndicator_lpi_unselectedDrawable,-1);

        indicatorSize = attributeArray.getInt(cn.briletia.martin.R.styleable.LinePagerIndicator_lpi_indicatorSize,5);
        animated = attributeArray.getBoolean(cn.briletia.martin.R.styleable.LinePagerIndicator_lpi_animated,false);
        animDuration = attributeArray.getInteger(cn.briletia.martin.R.styleable.LinePagerIndicator_lpi_animDuration,150);
        scaleFactor = attributeArray.getFloat(cn.briletia.martin.R.styleable.LinePagerIndicator_lpi_scaleFactor,1.5f);
        // With attributes the background defaults to 0, fully transparent. Without attributes the
        // field default of white is applied below.
        backgroundColor = attributeArray.getColor(cn.briletia.martin.R.styleable.LinePagerIndicator_lpi_backgroundColor,0);

        attributeArray.recycle();
       }
       this.setBackgroundColor(backgroundColor);
    }

    private final void setSelectedIndicator(int position) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView child = (ImageView)this.getChildAt(i);
            if (child != null) {
                if (animated) {
                    // Every child is animated back to scale 1, so the previously selected one
                    // shrinks again.
                    child.clearAnimation();
                    ViewPropertyAnimator animator = child.animate();
                    animator.scaleX(1.0f);
                    animator.scaleY(1.0f);
                    animator.setDuration((long)this.animDuration);
                    animator.start();
                }
                // The old tint is cleared before the unselected look is applied. The image is
                // chosen in this order: the unselected drawable as is, else the selected drawable
                // tinted, else the built-in line item tinted.
                child.clearColorFilter();
                if (unselectedDrawable != -1) {
                    child.setImageResource(unselectedDrawable);
                } else if (selectedDrawable != -1) {
                    child.setImageResource(selectedDrawable);
                    // LightingColorFilter with multiply 0 and add color replaces each pixel's RGB
                    // with the color and keeps its alpha, so one shape serves both states.
                    child.setColorFilter(new LightingColorFilter(0, unselectedColor));
                } else {
                    child.setImageResource(R.drawable.line_indicator_item);
                    child.setColorFilter(new LightingColorFilter(0, unselectedColor));
                }

            }
        }
         // getChildAt returns null for an index outside the children, so a position beyond the
         // count highlights nothing.
         ImageView selectedChild = (ImageView)this.getChildAt(position);
         if (selectedChild != null) {
            if (animated) {
                ViewPropertyAnimator animator = selectedChild.animate();
                animator.scaleX(scaleFactor);
                animator.scaleY(scaleFactor);
                animator.setDuration((long)this.animDuration);
                animator.start();
            }

            // If a selected drawable is set, it is shown untinted. Otherwise the child keeps the
            // image set above and only its tint changes, so an unselectedDrawable without a
            // selectedDrawable appears in selectedColor.
            if (selectedDrawable != -1) {
                selectedChild.clearColorFilter();
                selectedChild.setImageResource(selectedDrawable);
            } else {
                selectedChild.setColorFilter(new LightingColorFilter(0, selectedColor));
            }
        }

    }

    public LinePageIndicator(Context context) {
        super(context);
        initAttributes(context,null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }

    public LinePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }

    /**
     * Scroll progress is not shown; only onPageSelected moves the highlight.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPx) {
    }

    @Override
    public void onPageSelected(int pos) {
        setSelectedIndicator(pos);
    }

    @Override
    public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        // The observer moves from the old adapter to the new one. A null new adapter leaves the
        // existing children as they are.
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(dataObserver);
        }

        if (newAdapter != null) {
            updateIndicators(newAdapter.getCount());
            newAdapter.registerDataSetObserver(dataObserver);
        }

    }

    public final void setPager(ViewPager viewPager) {
        // All three hooks are removed from the previous pager so it no longer drives this view.
        if (this.viewPager != null) {
            ViewPager oldPager = this.viewPager;
            oldPager.removeOnPageChangeListener(this);
            ViewPager adapterPager = this.viewPager;
            adapterPager.removeOnAdapterChangeListener(this);
            ViewPager observedPager = this.viewPager;
            if (observedPager.getAdapter() != null) {
                observedPager.getAdapter().unregisterDataSetObserver(dataObserver);
            }
        }

        this.viewPager = viewPager;
        // The new pager must already have an adapter, and a count of zero or below yields an empty
        // row.
        int pageCount = viewPager.getAdapter().getCount();
        if (pageCount <= 0) {
            pageCount = 0;
        } else {
            ViewPager newPager = this.viewPager;
            pageCount = newPager.getAdapter().getCount();
        }

        // Children are built after this.viewPager is assigned, so updateIndicators selects the
        // pager's current item, and before the listeners are added.
        updateIndicators(pageCount);
        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.addOnAdapterChangeListener(this);
        this.viewPager.getAdapter().registerDataSetObserver(dataObserver);
    }
}
