/*
 * Backs a RecyclerView of car series cards. setSeries replaces the list, addSeries appends to it
 * and clearData empties it, and each is followed by a full refresh. Each bound card shows image,
 * name, brand label and price range. Taps go to an OnSeriesClickListener: the detail button calls
 * the quote callback, and the whole card calls the series callback with its position.
 */
package app.newcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.newcar.model.CarSeries;

import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class CarSeriesAdapter extends RecyclerView.Adapter<CarSeriesAdapter.SeriesViewHolder> implements AdapterItemListener<CarSeries> {
    private Context context;
    private List<CarSeries> series;
    /**
     * May be null. Both click handlers check it at click time, so taps are then ignored.
     */
    private OnSeriesClickListener listener;

    public CarSeriesAdapter(Context context, OnSeriesClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.series = new ArrayList<>();
    }

    @Override
    public void clearData() {
        series.clear();
        notifyDataSetChanged();
    }

    public void addSeries(List<CarSeries> series) {
        // Appends after the existing items without clearing them, so calling this twice with the
        // same list shows those series twice.
        this.series.addAll(series);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SeriesViewHolder holder, int position) {
        final CarSeries series = this.series.get(position);
        ImageLoader.loadUrl(context, series.getBigimg()).into(holder.image);
        holder.name.setText(series.getName());
        // The level is appended only when it is not blank: brand "A" with level "SUV" shows
        // "A/SUV", while an empty level shows just "A".
        if (StringUtils.isBlank(series.getLevel())) {
            holder.brandLabel.setText(series.getBrand());
        } else {
            holder.brandLabel.setText(series.getBrand() + "/" + series.getLevel());
        }
        holder.priceRange.setText(series.getPriceRange());
        // Click listeners are set again on each bind, so a recycled holder always reports the
        // series it currently shows.
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCarSeriesQuoteClick(series);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position passed is the one from this bind, captured by the listener; it
                    // is not looked up again at click time.
                    listener.onCarSeriesClick(series, position);
                }
            }
        });
    }

    @NonNull
    @Override
    public SeriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_car_series, parent, false);
        return new SeriesViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return series.size();
    }

    public void setSeries(List<CarSeries> series) {
        this.series.clear();
        this.series.addAll(series);
        notifyDataSetChanged();
    }

    public interface OnSeriesClickListener {
        void onCarSeriesQuoteClick(CarSeries series);

        void onCarSeriesClick(CarSeries CarSeries, int position);
    }

    static class SeriesViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name, brandLabel, priceRange, detailButton;

        public SeriesViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.series_name);
            brandLabel = v.findViewById(R.id.brand_label);
            priceRange = v.findViewById(R.id.series_price_range);
            detailButton = v.findViewById(R.id.detail_button);
            image = v.findViewById(R.id.image);
        }
    }
}
