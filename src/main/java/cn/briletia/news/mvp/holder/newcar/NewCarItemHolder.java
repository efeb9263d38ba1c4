/*
 * Shows one recommended car: three images, a name and an HTML description, with clicks on the row
 * and on the button image opening different links. The row listener is created once in the
 * constructor and reads the item field, so it always follows whichever item was bound last.
 */
package cn.briletia.news.mvp.holder.newcar;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.news.beans.NewCarRecommendationItem;

public class NewCarItemHolder extends RecyclerView.ViewHolder {
	private ImageView tagImage;
	private ImageView carImage;
	private TextView nameText;
	private TextView nameDescText;
	private ImageView buttonImage;
	private NewCarRecommendationItem item;
	private Context context;

	public NewCarItemHolder(Context context, View itemView) {
		super(itemView);
		this.context = context;
		initViews();

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This guards clicks that happen before any bind has stored an item.
				if (item == null) {
					return;
				}
				RedirectUtils.openUrl(NewCarItemHolder.this.context, item.getCar_info_url());
			}
		});
	}

	private void initViews() {
		tagImage = itemView.findViewById(R.id.tag_image);
		carImage = itemView.findViewById(R.id.car_image);
		buttonImage = itemView.findViewById(R.id.button_image);
		nameText = itemView.findViewById(R.id.car_title);
		nameDescText = itemView.findViewById(R.id.car_title_desc);
	}

	public void bind(NewCarRecommendationItem item) {
		// A null item keeps the previous item, so the views and clicks still show the earlier car.
		if (item == null) {
			return;
		}

		this.item = item;
		// Images load with the application context from AppContext, not the holder's context.
		ImageLoader.loadUrl(AppContext.getContext(), item.getTag_url()).placeholder(0).error(0).fitCenter().into(tagImage);
		ImageLoader.loadUrl(AppContext.getContext(), item.getCar_image_url()).placeholder(R.drawable.md_placeholder_auto).error(R.drawable.md_placeholder_auto).into(carImage);
		ImageLoader.loadUrl(AppContext.getContext(), item.getButton_image_url()).placeholder(0).error(0).fitCenter().into(buttonImage);
		nameText.setText(item.getName());
		// Html.fromHtml turns markup in the description into styled text.
		nameDescText.setText(Html.fromHtml(item.getName_desc()));
		// A new listener is set on every bind and replaces the previous one. It still reads the
		// field, not the parameter.
		buttonImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NewCarItemHolder.this.item == null) {
					return;
				}

				RedirectUtils.openUrl(context, NewCarItemHolder.this.item.getButton_url());
			}
		});
	}
}
