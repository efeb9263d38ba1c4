/*
 * Shows one OilStationMessage as a list row with two pictures, the station icon and the message's
 * own image, beside the name, title, text and relative time. createView inflates the double-image
 * layout and caches six child views in fields that bindData later writes, so it must run first.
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

public class OilStationMessageDoubleImageHolder extends ItemViewHolder<OilStationMessage, Void> {

	private TextView nameView;
	private TextView timeView;
	private TextView titleView;
	private TextView contentView;
	private ImageView iconView;
	private ImageView imageView;

	public OilStationMessageDoubleImageHolder(Context context) {
		super(context);
	}

	@Override public int getViewType() {
		// View type 2 separates this layout from the sibling holders, which use 0, 1 and 3.
		return 2;
	}

	@Override public View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.item_oil_station_message_double_image, null);
		nameView = view.findViewById(R.id.tv_oil_station_name);
		timeView = view.findViewById(R.id.tv_oil_station_message_time);
		titleView = view.findViewById(R.id.tv_oil_station_message_title);
		contentView = view.findViewById(R.id.tv_oil_station_message_content);
		iconView = view.findViewById(R.id.iv_oil_station_icon);
		imageView = view.findViewById(R.id.iv_oil_station_img);
		return view;
	}

	@Override public void bindData(OilStationMessage msg) {
		String stationName = msg.getOilStationName();
		String messageTitle = msg.getTitle();
		String messageContent = msg.getContent();
		String iconUrl = msg.getOilStationIconUrl();
		String imageUrl = msg.getImageUrl();
		int time = msg.getOnlineTime();

		nameView.setText(stationName);
		titleView.setText(messageTitle);
		contentView.setText(messageContent);
		// The seconds are widened to long before scaling to milliseconds, so large int values do
		// not overflow.
		timeView.setText(TimeUtils3.formatFriendlyTime((long)time * 1000));
		ImageLoader.loadUrl(getContext(), iconUrl).placeholder(R.drawable.icon_default_opo_short).error(
				R.drawable.icon_default_opo_short).dontAnimate().into(iconView);
		// The content image falls back to a background drawable rather than the default icon, both
		// while loading and when the load fails. dontAnimate shows the result without a
		// transition.
		ImageLoader.loadUrl(getContext(), imageUrl).placeholder(R.drawable.bg_default_opo).error(
				R.drawable.bg_default_opo).dontAnimate().into(imageView);
	}
}
