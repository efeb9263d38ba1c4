/*
 * Shows one OilStationMessage as the standard list row with no content image: name, title, text,
 * relative time and station icon. createView inflates the layout and stores its child views in
 * fields, and bindData depends on those fields, so it must come after createView.
 */
package app.oil.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.adapter2.ItemViewHolder;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.oil.model.OilStationMessage;

public class OilStationMessageHolder extends ItemViewHolder<OilStationMessage, Void> {

	private TextView nameView;
	private TextView timeView;
	private TextView titleView;
	private TextView contentView;
	private ImageView iconView;

	public OilStationMessageHolder(Context context) {
		super(context);
	}

	@Override public int getViewType() {
		// Type 0 marks the plain layout; the image, double-image and compact holders use 1, 2 and
		// 3.
		return 0;
	}

	@Override public View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.item_oil_station_message, null);
		nameView = view.findViewById(R.id.tv_oil_station_name);
		timeView = view.findViewById(R.id.tv_oil_station_message_time);
		titleView = view.findViewById(R.id.tv_oil_station_message_title);
		contentView = view.findViewById(R.id.tv_oil_station_message_content);
		iconView = view.findViewById(R.id.iv_oil_station_icon);
		return view;
	}

	@Override public void bindData(OilStationMessage msg) {
		String stationName = msg.getOilStationName();
		String messageTitle = msg.getTitle();
		String messageContent = msg.getContent();
		String iconUrl = msg.getOilStationIconUrl();
		int time = msg.getOnlineTime();

		nameView.setText(stationName);
		titleView.setText(messageTitle);
		contentView.setText(messageContent);
		// getOnlineTime gives seconds as an int, and the long cast keeps the millisecond product
		// from overflowing.
		timeView.setText(TimeUtils3.formatFriendlyTime((long)time * 1000));
		// The same default icon is shown while the image loads and again if the load fails.
		ImageLoader.loadUrl(getContext(), iconUrl).placeholder(R.drawable.icon_default_opo_short).error(
				R.drawable.icon_default_opo_short).dontAnimate().into(iconView);
	}
}
