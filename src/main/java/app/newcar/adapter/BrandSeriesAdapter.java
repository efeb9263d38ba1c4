/*
 * Shows car series grouped by brand in a sectioned list: each BrandCarSeries is a section whose
 * brand name forms the header, and its series list forms the rows. setBrandSeries stores the
 * caller's list and refreshes the view. Rows show name, price range, thumbnail and flag. Each row
 * whose series is marked special sends an ad exposure event through SensorsTracker when it is
 * bound.
 */
package app.newcar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.sectionlist.SectionedAdapter;
import cn.briletia.newcar.model.BrandCarSeries;
import cn.briletia.newcar.model.CarSeries;

import java.util.List;

public class BrandSeriesAdapter extends SectionedAdapter<BrandCarSeries, CarSeries> {
    /**
     * Set only through setBrandSeries and null until the first call; while it is null,
     * getSectionCount reports 0.
     */
    private List<BrandCarSeries> brandSeries;

    // Reports that a sponsored car series was shown
    private void trackAdExposure(int position, String target) {
        // The position sent is 1-based, so row 0 is reported as 1. The event is built and sent at
        // once, with fixed page, module and form values and with the series target as the link.
        SensorsTracker.create("adConfigurationShow")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "新车-首页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "新车-首页-车系推出框")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, "车系形式")
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, target)
                .send();
    }

    @Override
    public CarSeries getChildItem(int section, int row) {
        // getSectionItemCount and getChildItem assume brandSeries is set, while getSectionItem and
        // getSectionCount allow null.
        BrandCarSeries brandCarSeries = brandSeries.get(section);
        // Returns null instead of throwing when the row is past the end of the section's list, for
        // example row 5 in a section of 3 series.
        if (brandCarSeries != null && brandCarSeries.getList() != null && brandCarSeries.getList().size() > row) {
            return brandCarSeries.getList().get(row);
        }
        return null;
    }


    @Override
    public BrandCarSeries getSectionItem(int section) {
        if (brandSeries != null) {
            return brandSeries.get(section);
        }
        return null;
    }

    public void setBrandSeries(List<BrandCarSeries> brandSeries) {
        // Stores the reference, not a copy, so later changes the caller makes to the list show up
        // on the next redraw.
        this.brandSeries = brandSeries;
        notifyDataSetChanged();
    }

    @Override
    public int getSectionItemCount(int section) {
        BrandCarSeries brandCarSeries = brandSeries.get(section);
        if (brandCarSeries != null && brandCarSeries.getList() != null) {
            return brandCarSeries.getList().size();
        }
        return 0;
    }

    @Override
    public int getSectionCount() {
        if (brandSeries != null) {
            return brandSeries.size();
        }
        return 0;
    }

    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent) {
        BrandCarSeries brandCarSeries = getSectionItem(section);
        // A blank brand name gets an empty plain View, so that section shows no header text.
        if (StringUtils.isBlank(brandCarSeries.getBrand())) {
            return new View(parent.getContext());
        }

        // A new header is inflated on every call; convertView is not reused here.
        TextView brandView = (TextView) LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_brand_series_header, parent, false);
        brandView.setText(brandCarSeries.getBrand());
        return brandView;
    }

    @Override
    public View getChildView(int section, int row, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call, so the image loading and tracking below run
        // against a new view every time the row is bound.
        convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_brand_series, parent, false);
        CarSeries series = getChildItem(section, row);

        TextView name = convertView.findViewById(R.id.name_view);
        TextView price = convertView.findViewById(R.id.series_price);

        ImageView image = convertView.findViewById(R.id.series_image);
        ImageView flagImage = convertView.findViewById(R.id.flag_image);
        name.setText(series.getName());
        price.setText(series.getPriceRange());

        ImageLoader.loadUrl(AppContext.getContext(), series.getThumb()).into(image);
        ImageLoader.loadUrl(AppContext.getContext(), series.getFlag()).placeholder(0).error(0).into(flagImage);

        // Only series with special equal to 1 are tracked. Because this runs on every bind,
        // scrolling a row away and back sends the exposure event again.
        if (series.getSpecial() == 1) {
            trackAdExposure(row, series.getTarget());
        }
        return convertView;
    }
}
