/*
 * Runs a city picker screen with a grouped city list, hot-city tags, an optional strip of
 * selected-city tags and a search mode. onViewInflated looks up the views and wires the listeners,
 * and setCityData then builds both adapters, so the three flag setters must be called before
 * setCityData. Touching the search box enters search mode: a mask fades over a bitmap snapshot of
 * the content, the tag strip collapses and the cancel button widens. Typed text is answered by the
 * listener's onSearching, and every pick goes through selectCity, which asks the listener and, in
 * mode 1, adds a tag.
 */
package cn.briletia.martin.mvp.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.DeviceUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.martin.R;
import cn.briletia.martin.adapter.CityListAdapter;
import cn.briletia.martin.adapter.CitySpellAdapter;
import cn.briletia.martin.model.beans.CitySpell;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.sectionlist.SectionItemClickListener2;
import cn.briletia.martin.widget.taglayout.TagItem;
import cn.briletia.martin.widget.taglayout.TagLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CitySelectView extends BaseView implements View.OnClickListener {
    private CitySpellAdapter searchAdapter;
    private CityListAdapter cityAdapter;
    private ListView cityListView, searchResultList;
    private View emptyHint, contentView, maskView, tagScroll;
    private ImageView snapshotView;
    private EditText searchInput;
    private View cancelButton, hotCityPanel;
    private View headerView;
    private TagLayout selectedTags;

    // 0: single selection, 1: multiple selection
    private int selectionMode = 0;
    /**
     * Set by setCityData. Most callbacks check it for null, but the section-0 list click calls it
     * directly.
     */
    private CitySelectListener listener;
    private boolean indexEnabled = true;

    /**
     * Guards animateOpenSearch and animateCloseSearch so that each runs once per transition. Those
     * methods read it before enterSearchMode and exitSearchMode change it.
     */
    private boolean searchActive = false;
    private boolean sectionHeaders = false;
    private boolean showFooter = false;

    /**
     * First visible row the search-results scroll listener last saw, so that it can tell when the
     * list has actually moved.
     */
    private int lastFirstVisible = 0;

    /**
     * Cast to Activity to hide the keyboard, so it must be an Activity.
     */
    private Context context;

    /**
     * Only forwards to the adapter's setLocationFailed, so setCityData must have run first or
     * cityAdapter is null.
     */
    public void setIndexVisible(boolean visible) {
        cityAdapter.setLocationFailed(visible);
    }

    public CitySelectView(Context context) {
        this.context = context;
    }

    /**
     * Animates the cancel button width between 0 and 40dp (120px at density 3). It only writes the
     * layout params. Both callers play it together with the height animator, whose updates call
     * requestLayout on the root view.
     */
    private ValueAnimator createWidthAnimator(boolean isOpen) {
        float dpValue = 40.0F;
        final int destWidth = ScreenUtils.dpToPx(context, dpValue);
        ValueAnimator buttonAnimator;
        if (isOpen) {
            buttonAnimator = ValueAnimator.ofInt(0, destWidth);
        } else {
            buttonAnimator = ValueAnimator.ofInt(destWidth, 0);
        }
        buttonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                CitySelectView.this.cancelButton.getLayoutParams().width = currentValue;
            }
        });
        return buttonAnimator;
    }

    /**
     * true grows the tag strip from 0 to the 12dp padding dimension, and false shrinks it to 0.
     * Closing search passes true and opening passes false.
     */
    private ValueAnimator createHeightAnimator(boolean toSmall) {
        final int destHeight = context.getResources().getDimensionPixelSize(R.dimen.common_padding_12dp);
        ValueAnimator heightAnimator;
        if (toSmall) {
            heightAnimator = ValueAnimator.ofInt(0, destHeight);
        } else {
            heightAnimator = ValueAnimator.ofInt(destHeight, 0);
        }
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                CitySelectView.this.tagScroll.getLayoutParams().height = currentValue;
                CitySelectView.this.rootView.requestLayout();
            }
        });
        return heightAnimator;
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        maskView.setOnClickListener(this);

        // Reacts only to ACTION_DOWN, so one gesture enters search mode once. Returning false lets
        // the EditText still take focus and place the caret.
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    enterSearchMode();
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // With no listener this list stays empty, so non-empty text then shows the empty
                // hint.
                List<CitySpell> cities = new ArrayList<>();
                // Empty text hides both the result list and the hint. The adapter is still cleared
                // below.
                if (StringUtils.isEmpty(s.toString())) {
                    searchResultList.setVisibility(View.GONE);
                    emptyHint.setVisibility(View.GONE);
                } else {
                    if (listener != null) {
                        cities = listener.onSearching(s.toString());
                    }
                    searchResultList.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(cities.size() == 0 ? View.VISIBLE : View.GONE);
                }
                searchAdapter.setCities(cities);
                // Resets the scroll baseline, so a refreshed list reporting row 0 does not count
                // as a scroll and hide the keyboard.
                lastFirstVisible = 0;
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // swallow the Enter key
                if (i == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                CitySpell city = (CitySpell) searchAdapter.getItem(position);
                selectCity(city);
                // Exiting clears the input, and that empties the result list again.
                exitSearchMode();
            }
        });

        searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) { }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any change of the first visible row means the user scrolled, so the soft
                // keyboard is hidden to show more results.
                if (Math.abs(firstVisibleItem - lastFirstVisible) > 0) {
                    DeviceUtils.hideKeyboard((Activity) context);
                }
                lastFirstVisible = firstVisibleItem;
            }
        });
    }

    /**
     * Ignores null cities. The listener decides whether a pick is accepted. Only an accepted pick
     * in mode 1 adds a tag, and the tag carries the city so the remove callback can return it.
     */
    private void selectCity(CitySpell city) {
        if (city == null) return;
        if (listener != null) {
            if (listener.onCitySelected(city) && selectionMode == 1) {
                selectedTags.addTagWithTag(city.getName(), R.layout.tag_green_bg, -1, city);
            }
        }
    }

    /**
     * Does nothing unless search is active. If no results are showing, the mask fades out over
     * 100ms after a 150ms delay, which is when the 150ms set below ends, and only then are the
     * snapshot and mask hidden. If results are showing, both are hidden at once.
     */
    private void animateCloseSearch() {
        if (!searchActive) return;

        if (searchResultList.getVisibility() != View.VISIBLE) {
            ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f);
            maskAnimator.setDuration(100);
            maskAnimator.setStartDelay(150);
            maskAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    snapshotView.setVisibility(View.GONE);
                    maskView.setVisibility(View.GONE);
                }
            });
            maskAnimator.start();
        } else {
            snapshotView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator heightAnimator = createHeightAnimator(true);
        ValueAnimator buttonAnimator = createWidthAnimator(false);
        animatorSet.playTogether(heightAnimator, buttonAnimator);
        animatorSet.setDuration(150);
        animatorSet.setInterpolator(new LinearInterpolator());
        // Results and hint go away as soon as the animation starts. The real list, plus the hot
        // panel in mode 1, come back only at the end, so the snapshot covers the gap.
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (selectionMode == 1) {
                    hotCityPanel.setVisibility(View.VISIBLE);
                }
                cityListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                emptyHint.setVisibility(View.GONE);
                searchResultList.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    /**
     * Does nothing if search is already active. The 100ms mask fade runs first, and the tag strip
     * and cancel button animate for 150ms after a 100ms delay.
     */
    private void animateOpenSearch() {
        if (searchActive) return;
        ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 0f, 1f);
        maskAnimator.setDuration(100);
        maskAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Snapshots the content before hiding the list and hot panel, so the user still
                // sees the old screen behind the mask. The drawing cache is turned off again once
                // the snapshot is taken.
                contentView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(contentView.getDrawingCache(true));
                snapshotView.setImageDrawable(new BitmapDrawable(null, bitmap));
                contentView.setDrawingCacheEnabled(false);
                snapshotView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);

                hotCityPanel.setVisibility(View.GONE);
                cityListView.setVisibility(View.GONE);
            }
        });
        maskAnimator.start();

        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator heightAnimator = createHeightAnimator(false);
        ValueAnimator buttonAnimator = createWidthAnimator(true);
        animatorSet.playTogether(heightAnimator, buttonAnimator);
        animatorSet.setDuration(150);
        animatorSet.setStartDelay(100);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }

    /**
     * Reads showFooter, indexEnabled and sectionHeaders, so their setters only take effect if
     * called before setCityData. Hot-city tag clicks go through the same selectCity path as list
     * rows.
     */
    private void setupCityList(Map<String, List<CitySpell>> cityGroups,
                               ArrayList<CitySpell> hotCities,
                               CitySpell currentCity) {
        TagLayout.OnTagClickListener listener = new TagLayout.OnTagClickListener() {
            @Override
            public void onTagClick(TagItem tagItem) {
                CitySpell city = (CitySpell) tagItem.getTag();
                selectCity(city);
            }
        };

        // The footer is added before setAdapter, which older ListView versions require.
        if (showFooter) {
            View footerView = LayoutInflater.from(context).inflate(R.layout.layout_list_footer_empty, null, false);
            cityListView.addFooterView(footerView);
        }
        cityAdapter = new CityListAdapter();
        cityAdapter.setShowCurrent(indexEnabled);
        cityAdapter.setShowSupport(sectionHeaders);
        cityAdapter.setOnTagClickListener(listener);
        cityAdapter.setCityData(cityGroups, hotCities, currentCity);
        cityListView.setAdapter(cityAdapter);
    }

    /**
     * Mode 0 hides the hot panel and header entirely. Any other mode shows the panel and adds one
     * tag per preselected city, so selectedCities must not be null in that case.
     */
    private void showSelectedCities(List<CitySpell> selectedCities) {
        if (selectionMode == 0) {
            hotCityPanel.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
        } else {
            hotCityPanel.setVisibility(View.VISIBLE);
            for (WeicheCity c : selectedCities) {
                selectedTags.addTagWithTag(c.getName(), R.layout.tag_green_bg, -1, c);
            }
        }
    }

    /**
     * Animates first because animateOpenSearch returns early once searchActive is true, and only
     * then sets the flag.
     */
    private void enterSearchMode() {
        animateOpenSearch();
        searchInput.setCursorVisible(true);
        searchActive = true;
    }

    /**
     * animateCloseSearch runs while searchActive is still true and before the text is cleared, so
     * it still sees whether results were visible. Clearing the text also fires afterTextChanged,
     * which hides the results.
     */
    public void exitSearchMode() {
        animateCloseSearch();
        DeviceUtils.hideKeyboard((Activity) context);
        searchInput.setText("");
        searchInput.setCursorVisible(false);
        searchAdapter.setCities(new ArrayList<CitySpell>());
        searchActive = false;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    /**
     * Must follow onViewInflated, because it uses the views found there. It creates searchAdapter,
     * which the text watcher and exitSearchMode use, so it should run before the user can type.
     */
    public void setCityData(int selectionMode,
                            List<CitySpell> selectedCities,
                            Map<String, List<CitySpell>> data,
                            ArrayList<CitySpell> hotCities,
                            CitySpell currentCity,
                            CitySelectListener listener) {
        this.listener = listener;
        this.selectionMode = selectionMode;
        showSelectedCities(selectedCities);
        setupCityList(data, hotCities, currentCity);

        searchAdapter = new CitySpellAdapter();
        searchResultList.setAdapter(searchAdapter);
    }

    public void setShowFooter(boolean show) {
        this.showFooter = show;
    }
    public void setIndexEnabled(boolean enabled) {
        this.indexEnabled = enabled;
    }

    public void setSectionHeaders(boolean b) {
        this.sectionHeaders = b;
    }
    /**
     * Needs cityAdapter, so it is valid only after setCityData.
     */
    public void setSelectedCity(CitySpell currentCity) {
        cityAdapter.updateCurrentCity(currentCity);
    }

    /**
     * The caret stays hidden until enterSearchMode shows it. bindListeners runs last because its
     * listeners use the views looked up here.
     */
    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        tagScroll = findViewById(R.id.tag_scroll);
        headerView = findViewById(R.id.header);
        searchInput = findViewById(R.id.edit_text_search);
        cancelButton = findViewById(R.id.btn_cancel);
        hotCityPanel = findViewById(R.id.panel_hot_cities);
        selectedTags = findViewById(R.id.tags_selected);
        contentView = findViewById(R.id.content);
        maskView = findViewById(R.id.search_mask);
        snapshotView = findViewById(R.id.screen_snapshot);
        emptyHint = findViewById(R.id.search_empty);
        cityListView = findViewById(R.id.city_list_view);
        searchResultList = findViewById(R.id.search_result_list);

        searchInput.setCursorVisible(false);

        selectedTags.setOnTagRemoveListener(new TagLayout.OnTagRemoveListener() {
            @Override
            public void onTagRemoved(TagItem tag) {
                if (listener != null) {
                    listener.onCityRemoved((CitySpell) tag.getTag());
                }
            }
        });

        cityListView.setOnItemClickListener(new SectionItemClickListener2() {
            @Override
            public void onSectionItemClick(AdapterView<?> adapterView, View view, int sectionIndex, int itemIndex, long id) {
                // Section 0 is the location entry. Tapping it calls toLocation only when
                // fine-location permission is not granted, and does nothing otherwise. Other
                // sections map through the adapter to a city.
                if (sectionIndex == 0) {
                    int result = ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        listener.toLocation();
                    }
                } else {
                    CitySpell city = cityAdapter.getSectionItem(sectionIndex, itemIndex);
                    selectCity(city);
                }
            }
        });

        bindListeners();
    }

    /**
     * Both the cancel button and a tap on the mask leave search mode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                exitSearchMode();
                break;
            case R.id.search_mask:
                exitSearchMode();
                break;
        }
    }

    /**
     * onCitySelected returns whether the pick is accepted, which decides whether a tag is added in
     * mode 1. onSearching must return a non-null list, because its size is read.
     */
    public interface CitySelectListener {
        boolean onCitySelected(CitySpell city);

        void onCityRemoved(CitySpell city);

        List<CitySpell> onSearching(String key);

        void toLocation();
    }

    /**
     * Layout whose view ids onViewInflated looks up.
     */
    @Override
    public int getLayoutId2() {
        return R.layout.layout_city_selection;
    }

    /**
     * Forwards to the adapter's cancelHide and needs setCityData to have run first.
     */
    public void refreshAdapter() {
        cityAdapter.cancelHide();
    }
}
