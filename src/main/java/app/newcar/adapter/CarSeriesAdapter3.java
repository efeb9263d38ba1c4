/*
 * Shows a flat list of CompareAdapter.RowItem labels in a RecyclerView, one text row per item, and
 * reports a tap on a row's text back through a listener. setItems replaces the listener and the
 * contents together and then redraws every row, so the listener in force is always the one passed
 * with the current items.
 */
package app.newcar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.AppContext;

import cn.briletia.martin.R;
import java.util.ArrayList;
import java.util.List;

public class CarSeriesAdapter3 extends RecyclerView.Adapter<CarSeriesAdapter3.SeriesViewHolder> {

	private List<CompareAdapter.RowItem> items = new ArrayList<>();
	private OnSeriesClickListener listener;

	public interface OnSeriesClickListener {
		void onSeriesClicked(CompareAdapter.RowItem item);
	}

	/**
	 * The listener may be null; taps are then ignored because the click handler checks it before
	 * calling.
	 */
	public void setItems(List<CompareAdapter.RowItem> items, OnSeriesClickListener listener) {
		this.listener = listener;
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	@NonNull
	public SeriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflated from the application-wide context from AppContext rather than the parent's, and
		// not attached, since RecyclerView attaches the row itself.
		View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_car_series3, parent, false);
		return new SeriesViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull SeriesViewHolder holder, int position) {
		final CompareAdapter.RowItem item = items.get(position);
		holder.titleView.setText(item.getLabel());
		// A fresh click listener is set on each bind and captures that bind's item, so a recycled
		// row always reports the item it currently shows.
		holder.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSeriesClicked(item);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	class SeriesViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;

		SeriesViewHolder(@NonNull View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.text_view);
		}
	}

}
