/*
 * Backs an indexed city picker whose sections come in this order: an optional current-location
 * row, an optional hot-cities row, and then one section per sorted group title from the city map.
 * Header rows count toward section indexes, so getHeaderCount is subtracted when a section is
 * turned into a group title and added when a side-index entry is mapped back to a section. The
 * location row moves between three states: a rotating icon while locating, a failure text after a
 * five-second timeout, and a tag for the resolved city. setShowCurrent and setShowSupport only set
 * flags and do not refresh the list.
 */
package cn.briletia.martin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.location.cache.CityDataManager;
import cn.briletia.location.city.model.City;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.CitySpell;
import cn.briletia.martin.widget.indexlist.SectionedIndexAdapter;
import cn.briletia.martin.widget.taglayout.TagLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CityListAdapter extends SectionedIndexAdapter {
    /**
     * Keys are group titles, and sectionTitles holds the same keys in sorted order.
     */
    private Map<String, List<CitySpell>> cityGroups;
    private ArrayList<CitySpell> hotCities;
    private CitySpell selectedCity;
    /**
     * Set only when setCityData receives a non-empty hot list. Nothing in this class clears it
     * again.
     */
    private boolean hasHeader = false;
    private boolean showCurrent = true;
    private boolean showSupportStatus;
    /**
     * Holder of the location row most recently handed to the list. Both updateCurrentCity and the
     * timeout runnable write into it.
     */
    private CityViewHolder currentHolder;
    private TagLayout.OnTagClickListener tagClickListener;
    private Animation shakeAnimation = AnimationUtils.loadAnimation(AppContext.getAppContext(), cn.briletia.martin.R.anim.loading_rotate);
    /**
     * Keeps a second null update from restarting the animation or posting another timeout while
     * one is already running.
     */
    private boolean locatingAnimating = false;
    /**
     * Once this is true, updateCurrentCity stops changing the location row until
     * setLocationFailed(false) is called.
     */
    private boolean locationFailed = false;
    private List<String> sectionTitles = new ArrayList<>();

    private class CityViewHolder{
        ImageView iconView;
        TextView textView;
        TagLayout tagLayout;
    }

    /**
     * Counts the fixed rows that come before the city groups, which is 0, 1 or 2.
     */
    private int getHeaderCount() {
        int count = 0;
        if (showCurrent) count ++;
        if (hasHeader) count ++;
        return count;
    }

    // Stops the locating animation once the timeout passes and marks the location as failed.
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentHolder != null) {
                currentHolder.iconView.clearAnimation();
                currentHolder.iconView.setVisibility(View.INVISIBLE);
                currentHolder.textView.setVisibility(View.VISIBLE);
            }
            locatingAnimating = false;
            locationFailed = true;
        }
    };

    /**
     * The holder and tag listener are created only when a new view is inflated, and a recycled
     * view keeps its holder. Every call rebinds the row by running updateCurrentCity again with
     * the stored city.
     */
    private View getLocationView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_location, null, false);
            CityViewHolder holder = new CityViewHolder();
            holder.iconView = view.findViewById(R.id.city_icon_view);
            holder.textView = view.findViewById(R.id.city_text_view);
            holder.tagLayout = view.findViewById(R.id.tl_cities);
            holder.tagLayout.setOnTagClickListener(tagClickListener);
            view.setTag(holder);
        }
        currentHolder = (CityViewHolder) view.getTag();
        updateCurrentCity(selectedCity);
        return view;
    }

    /**
     * Hot tags and the listener are added only on first inflation, so a recycled view keeps the
     * tags it was built with.
     */
    private View getHotCityView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_hot, null, false);
            TagLayout tagLayout = view.findViewById(R.id.tl_cities);
            tagLayout.setOnTagClickListener(tagClickListener);
            for (CitySpell gc : hotCities) {
                tagLayout.addTagWithTag(gc.getDisplayName(), R.layout.view_city_tag, -1, gc);
            }
        }
        return view;
    }

    private View getCityItemView(int section, int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, null, false);
        }
        CitySpell gc = getSectionItem(section, position);
        TextView cityName = view.findViewById(R.id.name_view);
        cityName.setText(gc.getDisplayName());
        // A city missing from CityDataManager counts as supported. The unsupported mark shows only
        // for a known city whose support flag is false.
        if (showSupportStatus) {
            City city = CityDataManager.getInstance().getCityById(gc.getId());
            boolean isSupport = city == null || city.isIs_support();
            view.findViewById(R.id.city_unsupported_mark).setVisibility(isSupport ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    /**
     * Maps a section index to a row kind: 0 for location, 1 for hot cities and 2 for a city group.
     * With both headers on, sections 0, 1 and 2 map to 0, 1 and 2. With only the hot header on,
     * section 0 maps to 1.
     */
    private int getItemType(int position) {
        if (showCurrent && position == 0) {
            return 0; // header 1
        } else if (!showCurrent && hasHeader && position == 0) {
            return 1; // 只有热门城市
        } else if (showCurrent && hasHeader && position == 1) {
            return 1;
        } else {
            return 2; // content
        }
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_section, null, false);
        }
        TextView tv = view.findViewById(R.id.title_view);
        ImageView iv = view.findViewById(R.id.city_item_image);
        View divider = view.findViewById(R.id.city_divider);
        tv.setText(getSectionTitle(section));
        // Header icons and the divider follow the row kind. The location and hot headers get an
        // icon and no divider, while group headers get no icon and a visible divider.
        switch (getItemType(section)) {
            case 0:
                iv.setImageResource(R.drawable.city_section_location);
                divider.setVisibility(View.GONE);
                break;
            case 1:
                iv.setImageResource(R.drawable.city_section_hot);
                divider.setVisibility(View.GONE);
                break;
            case 2:
                iv.setImageResource(0);
                divider.setVisibility(View.VISIBLE);
                break;
        }
        return view;
    }

    @Override
    public View getSectionItemView(int section, int item, View convertView, ViewGroup parent) {
        switch (getSectionItemViewType(section,item)) {
            case 0:
                return getLocationView(convertView, parent);
            case 1:
                return getHotCityView(convertView, parent);
            default:
                return getCityItemView(section, item, convertView, parent);
        }
    }

    @Override
    public String getSectionTitle(int section) {
        switch (getItemType(section)) {
            case 0:
                return "当前定位城市";
            case 1:
                return "热门城市";
            default:
                // Group sections are offset by the header rows. For example, with two headers,
                // section 3 reads sectionTitles index 1.
                return sectionTitles.get(section-getHeaderCount());
        }
    }

    @Override
    public CitySpell getSectionItem(int section, int position) {
        // Header sections hold no CitySpell, so null is returned for them.
        if (section < getHeaderCount()) return null;
        return cityGroups.get(getSectionTitle(section)).get(position);
    }

    @Override
    public int getSectionItemViewType(int section, int position) {
        return getItemType(section);
    }

    @Override
    public int getSectionItemViewTypeCount() {
        return 3;
    }

    @Override
    public int getCountForSection(int section) {
        // Each header section has exactly one row, and that row carries its whole view.
        if (section < getHeaderCount()) return 1;
        // A missing map, or a title that is absent from it, gives an empty section.
        return cityGroups == null || cityGroups.get(getSectionTitle(section)) == null ? 0 : cityGroups.get(getSectionTitle(section)).size();
    }

    @Override
    public int getSectionCount() {
        int count = getHeaderCount();
        if (sectionTitles != null) {
            count += sectionTitles.size();
        }
        return count;
    }

    @Override
    public int getPositionForSection(int section) {
        // Side-index entry 0, the "#" entry, jumps to the top. Entry i maps to list section i +
        // headerCount - 1; for example, with two headers, entry 1 (the first group title) goes to
        // section 2.
        if (section == 0) return 0;
        return getPositionOfSection(section+getHeaderCount()-1);
    }

    @Override
    public String[] getSections() {
        // The side index is a leading "#" followed by each sorted group title, so it is one longer
        // than sectionTitles.
        int size = sectionTitles.size();
        String[] sections = new String[size+1];
        for (int i = 0; i <= size; i ++) {
            if (i == 0)
                sections[i] = "#";
            else sections[i] = sectionTitles.get(i-1);
        }
        return sections;
    }

    /**
     * Adds the map's keys to sectionTitles and sorts them in natural String order. Hot cities only
     * switch the hot header on, and the stored selected city is drawn the next time the location
     * row is bound.
     */
    public void setCityData(Map<String, List<CitySpell>> cityGroups, ArrayList<CitySpell> hots, CitySpell selected) {
        this.cityGroups = cityGroups;
        sectionTitles.addAll(cityGroups.keySet());
        Collections.sort(sectionTitles);
        this.hotCities = hots;
        this.selectedCity = selected;
        if (hots != null && hots.size() > 0) {
            hasHeader = true;
        }
        notifyDataSetChanged();
    }

    public void setLocationFailed(boolean locationFailed) {
        this.locationFailed = locationFailed;
    }

    public void setOnTagClickListener(TagLayout.OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    public void setShowSupport(boolean show) {
        this.showSupportStatus = show;
    }

    public void setShowCurrent(boolean show) {
        this.showCurrent = show;
    }

    /**
     * Does nothing when the location row is hidden. Otherwise the city is stored even if no row is
     * bound yet, but drawing happens only when a holder is bound and no failure has been recorded.
     */
    public void updateCurrentCity(CitySpell city) {
        if (!showCurrent) return;
        this.selectedCity = city;
        if (currentHolder != null && !locationFailed) {
            // A resolved city stops the animation and the pending timeout, then shows the city as
            // a single tag that carries the CitySpell.
            if (city != null) {
                currentHolder.iconView.clearAnimation();
                currentHolder.iconView.setVisibility(View.INVISIBLE);
                currentHolder.textView.setVisibility(View.INVISIBLE);
                currentHolder.tagLayout.setVisibility(View.VISIBLE);
                currentHolder.tagLayout.clearTags();
                currentHolder.tagLayout.addTagWithTag(city.getDisplayName(), R.layout.view_city_tag, -1, selectedCity);
                cancelHide();
                locatingAnimating = false;
            } else if (!locatingAnimating) {
                currentHolder.iconView.setVisibility(View.VISIBLE);
                currentHolder.iconView.startAnimation(shakeAnimation);
                currentHolder.tagLayout.setVisibility(View.INVISIBLE);
                AppContext.getHandler().postDelayed(hideRunnable, 5000);
                locatingAnimating = true;
            }
        }
    }

    /**
     * Removes any pending timeout posted by updateCurrentCity, so hideRunnable will not later mark
     * the location as failed.
     */
    public void cancelHide() {
        AppContext.getHandler().removeCallbacks(hideRunnable);
    }
}
