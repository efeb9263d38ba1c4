/*
 * Shows vehicle photo thumbnails in a RecyclerView behind three empty spacer rows. Positions 0 to
 * 2 are spacers of view type 1, and a position p of 3 or more shows photos[p - 3]; the same offset
 * of 3 is taken off before a tap is reported, so listeners get an index into the photo list. The
 * thumbnail size is computed once in the constructor from the screen width so that three fit
 * across. setPhotos replaces the photos, addPhotos appends and clearData empties, and each redraws
 * the whole list.
 */
package app.newcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.newcar.model.VehiclePic;

import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdapterItemListener<VehiclePic> {
	private List<VehiclePic> photos;
	/**
	 * The width is the screen width minus two side margins minus 8dp, divided by 3, and the height
	 * is two thirds of that, in integer pixels. For a 1080px screen, 32px margins and 8dp as 24px:
	 * (1080 - 64 - 24) / 3 = 330 wide, 2 * 330 / 3 = 220 high.
	 */
	private int itemWidth, itemHeight;
	private OnPhotoClickListener listener;
	private Context context;

	public PhotoAdapter(Context context) {
		this.context = context;
		photos = new ArrayList<>();
		itemWidth = (ScreenUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.page_side_margin) * 2 - ScreenUtils.dpToPx(context, 8.0F)) / 3;
		itemHeight = 2 * itemWidth / 3;
	}

	@Override
	public void clearData() {
		photos.clear();
		notifyDataSetChanged();
	}

	public void addPhotos(List<VehiclePic> photos){
		this.photos.addAll(photos);
		notifyDataSetChanged();
	}

	public void setPhotos(List<VehiclePic> photos) {
		this.photos.clear();
		this.photos.addAll(photos);
		notifyDataSetChanged();
	}

	public void setOnPhotoClickListener(OnPhotoClickListener listener) {
		this.listener = listener;
	}

	// the first three positions are spacer rows ahead of the photos
	@Override
	public int getItemCount() {
		return photos.size() + 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position < 3) {
			return 1;
		}
		// Photo rows fall back to the default type 0, which onCreateViewHolder routes to the photo
		// layout.
		return super.getItemViewType(position);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof PhotoViewHolder) {
			PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
			// The cast requires the image's parent in item_photo to be a FrameLayout; the size is
			// set again on every bind because rows are recycled.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photoViewHolder.image.getLayoutParams();
			params.height = itemHeight;
			params.width = itemWidth;
			photoViewHolder.image.requestLayout();

			// The same placeholder drawable covers both loading and a failed load, and centerCrop
			// fills the fixed 3:2 box.
			ImageLoader.loadUrl(context, photos.get(position - 3).getThumb())
					.placeholder(R.drawable.photo_placeholder)
					.error(R.drawable.photo_placeholder)
					.centerCrop()
					.into(photoViewHolder.image);
			photoViewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// position is the one captured at bind time; subtracting 3 turns it into
						// the photo's index in the list.
						listener.onPhotoClick(position - 3);
					}
				}
			});
		}
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == 1) {
			View view = new View(context);
			// Spacer rows are 1px wide and 20dp high; their holder binds nothing, since
			// onBindViewHolder only handles photo holders.
			view.setLayoutParams(new LinearLayout.LayoutParams(1, ScreenUtils.dpToPx(context, 20.0F)));
			holder = new PlaceholderViewHolder(view);
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
			holder = new PhotoViewHolder(view);
		}
		return holder;
	}

	public interface OnPhotoClickListener {
		void onPhotoClick(int index);
	}

	static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
		public PlaceholderViewHolder(@NonNull View itemView) {
			super(itemView);
		}
	}

	static class PhotoViewHolder extends RecyclerView.ViewHolder {
		ImageView image;

		public PhotoViewHolder(@NonNull View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.image);
		}
	}

}
