/*
 * Extends the expandable-summary row with a three-column grid of square thumbnails. Each thumbnail
 * is marked as GIF or long image where that applies, and when there are more than three images the
 * third cell shows the total count. Each bind builds a fresh adapter and GIF player. The player
 * gets its work through the GifViewProvider methods, which return the GifItems that the adapter
 * collected while building its cells. Cell size is computed once from the screen width and then
 * kept on the holder.
 */
package cn.briletia.news.mvp.holder.article;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.adapter.LimitedListAdapter;
import cn.briletia.martin.util.GifImageLoader;
import cn.briletia.martin.util.GifImageLoader.GifItem;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.CompactGridView;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsImage;
import cn.briletia.news.beans.ArticleNewsImageType;
import cn.briletia.news.beans.ArticleNewsOutURL;

import java.util.List;

public class GridImageHolder extends ExpandTextHolder implements GifImageLoader.GifViewProvider {

    protected CompactGridView gridView;
    /**
     * Zero means not computed yet. The first getItemWidth call sets it, and every later bind of
     * this holder reuses it.
     */
    public int cachedItemWidth;

    private GridImageAdapter imageAdapter;

    private GifImageLoader gifPlayer;

    public GridImageHolder(Context context) {
        super(context);
    }

    public int getItemHeight() {
        // Cells are square, so the height simply reuses the width.
        return getItemWidth();
    }

    public int getItemWidth() {
        // This needs gridView, so it must not run before initView. The grid gets the screen width
        // minus the big padding on both sides to split into columns; for example, a 1080 px screen
        // with 48 px padding hands 1080 - 96 = 984 px to the grid.
        if(cachedItemWidth == 0) {
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int padding = 2 * context.getResources().getDimensionPixelSize(R.dimen.padding_width_big);
            cachedItemWidth = gridView.calculateItemWidth(screenWidth - padding);
        }
        return cachedItemWidth;
    }

    @Override
    public TextView getCoverView(View itemView) {
        // The lookup is done per cell view, so the GIF player can reach the badge and image of
        // each grid cell it handles; a null cell yields null.
        return itemView == null ? null : itemView.findViewById(R.id.tvGifLogo);
    }

    @Override
    public ImageView getImageView(View itemView) {
        return itemView == null ? null : itemView.findViewById(R.id.image);
    }

    @Override
    public List<GifItem> getItems() {
        // Null until the first bind that has images; after that it holds the GifItems that getView
        // added for GIF cells.
        return imageAdapter == null ? null : imageAdapter.getExtras();
    }

    @Override
    protected void initView() {
        super.initView();
        gridView = findView(R.id.gridview);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Playback only starts once a bind with images has created the player.
        if(gifPlayer != null) {
            gifPlayer.start();
        }
    }

    @Override
    public void bind(int position, ArticleNews news) {
        super.bind(position, news);
        ArticleNewsOutURL outURL = news.getOut_url();
        if(outURL != null) {
            expandView.setContent(news.getSummary(), outURL.getUrl_summary(), outURL.getUrl(), news.isTextExpand());
        } else {
            expandView.setContentSimple(news.getSummary(), news.isTextExpand());
        }

        // A null or an empty image list hides the grid entirely instead of showing empty cells.
        if(news.getImages() != null && !news.getImages().isEmpty()) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setColumnCount(3);
            // A new adapter and a new GIF player replace the previous article's on each bind, so
            // GifItems gathered for the old images are not carried over into this row.
            imageAdapter = new GridImageAdapter(getItemWidth(), getItemHeight(), news.getImages(), 3);
            gifPlayer = new GifImageLoader(this);
            gridView.setAdapter(imageAdapter);
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(gifPlayer != null) {
            gifPlayer.stop();
        }
    }

    @Override
    public void onPause() {
        if(gifPlayer != null) {
            gifPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        if(gifPlayer != null) {
            gifPlayer.resume();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.article_vh_grid_image;
    }

    private class GridImageAdapter extends LimitedListAdapter<ArticleNewsImage> {

        GridImageAdapter(int columnWidth, int columnHeight, List<ArticleNewsImage> items, int maxItemCount) {
            super(columnWidth, columnHeight, items, maxItemCount);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid supplies one; otherwise a fresh cell is
            // inflated.
            if (convertView == null) {
                convertView = View.inflate(AppContext.getContext(), R.layout.view_gridimage_item, null);
            }

            ImageView imageView = convertView.findViewById(R.id.image);
            ImageView foggyView = convertView.findViewById(R.id.foggyView);
            TextView textView = convertView.findViewById(R.id.tvCountText);
            TextView typeLabel = convertView.findViewById(R.id.tvGifLogo);
            ArticleNewsImage item = items.get(position);
            // A null entry returns the cell untouched, so a recycled cell keeps whatever content
            // it showed before.
            if(item == null)
                return convertView;

            convertView.setTag(item);

            if(columns > 0) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(columns, rows);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // With more than three images, the cell at position 2 gets the fog overlay and the
            // total count; for example, five images show "5" over the third thumbnail.
            if(items.size() > 3 && position == 2) {
                foggyView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("" + items.size());
            } else {
                foggyView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }

            String imageUrl = item.getSmall_image_url();
            // GIF cells show the small image as a still and register a GifItem holding both URLs,
            // which getItems later hands to the GIF player.
            if(item.getImage_type() == ArticleNewsImageType.GIF) {
                typeLabel.setText("GIF");
                typeLabel.setVisibility(View.VISIBLE);
                String gifUrl = item.getImage_url();
                GifItem gifItem = new GifItem(convertView, imageUrl, gifUrl);
                extras.add(gifItem);
            } else if(item.getImage_type() == ArticleNewsImageType.LONG) {
                typeLabel.setVisibility(View.VISIBLE);
                typeLabel.setText("长图");
            } else {
                typeLabel.setVisibility(View.GONE);
            }

            // Every cell loads the small image URL, GIFs included, and the loading placeholder
            // doubles as the error image.
            ImageLoader.loadUrl(AppContext.getContext(), imageUrl).placeholder(R.drawable.image_loading_placeholder).error(R.drawable.image_loading_placeholder).into(imageView);
            return convertView;
        }
    }
}
