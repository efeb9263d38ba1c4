/*
 * Shows an album picker: a title that opens and closes a dropdown holding the album list, plus two
 * panels swapped by whether the current album has loaded empty. The host must let onViewInflated
 * run first, since every other method uses the views it looks up. updateForItem always collapses
 * the dropdown before choosing a panel. The title tap listener set in setAlbumAdapter reopens the
 * dropdown by flipping the shared expanded flag.
 */
package cn.briletia.dianping.graphic.imagelib.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.dianping.graphic.imagelib.adapter.AlbumListAdapter;
import cn.briletia.dianping.graphic.imagelib.model.AlbumItem;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

public class AlbumListView extends BaseView {
    private FrameLayout primaryPanel;
    private FrameLayout secondaryPanel;
    private FrameLayout dropdownPanel;
    private ListView albumList;
    private LinearLayout containerLayout;
    private TextView titleText;
    /**
     * Starts false, so the first tap on the title opens the dropdown.
     */
    private boolean expanded;
    private Context context;

    public AlbumListView(Context context) {
        this.context = context;
    }

    private void setDropdownVisible(boolean visible) {
        expanded = visible;
        // Centres the title's pivot using integer halves, so a 101-pixel width gives 50. Before
        // the first layout the size is zero, so the pivot stays at the corner.
        titleText.setPivotX(titleText.getWidth() / 2);
        titleText.setPivotY(titleText.getHeight() / 2);
        if (visible) {
            dropdownPanel.setVisibility(View.VISIBLE);
        } else {
            dropdownPanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        containerLayout = findViewById(R.id.containerLayout);
        titleText = findViewById(R.id.titleText);
        primaryPanel = findViewById(R.id.primaryPanel);
        secondaryPanel = findViewById(R.id.secondaryPanel);
        dropdownPanel = findViewById(R.id.dropdownPanel);
        albumList = findViewById(R.id.albumList);
    }

    public void updateForItem(AlbumItem item) {
        // Only an album that has finished loading and holds nothing gets the secondary panel. One
        // that is still loading counts as non-empty and shows the primary panel.
        if (item.isLoaded() && item.isEmpty()) {
            setDropdownVisible(false);
            primaryPanel.setVisibility(View.GONE);
            secondaryPanel.setVisibility(View.VISIBLE);
        } else {
            setDropdownVisible(false);
            primaryPanel.setVisibility(View.VISIBLE);
            secondaryPanel.setVisibility(View.GONE);
        }
    }

    public void setAlbumAdapter(AlbumListAdapter adapter) {
        albumList.setAdapter(adapter);
        // The click listener is attached here rather than at inflation, so the title toggles
        // nothing until an adapter has been set.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDropdownVisible keeps this flag in step with the dropdown, so one tap
                // always toggles it.
                expanded = !expanded;
                setDropdownVisible(expanded);
            }
        });
    }

    public void setOnAlbumClickListener(AdapterView.OnItemClickListener clickListener) {
        albumList.setOnItemClickListener(clickListener);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_album_list;
    }
}
