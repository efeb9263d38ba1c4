/*
 * Share dialog offering two options for a timeline. Both items share one click listener, which
 * hides the scroll view, shows the action buttons, logs an analytics event and calls
 * prepareShareImage. That method keeps one of two prepared image files and deletes the other. The
 * first item keeps shareContent's image and deletes the file at imagePath. The second deletes
 * shareContent's local image and puts imagePath in its place.
 */
package cn.briletia.martin.widget;

import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.share.ShareEntity;

import java.io.File;

public class TimeLineShareFragment extends CustomDialogFragment {

    private String imagePath;
    private ShareContent shareContent;

    private void deleteFile(String path) {
        // A path that does not exist is skipped; a null path makes the File constructor throw, so
        // both setters must run before an item is clicked.
        File file = new File(path);
        if (file.exists())
            file.delete();
    }

    public static TimeLineShareFragment newInstance(ShareContent shareContent, String imagePath) {
        TimeLineShareFragment frag = new TimeLineShareFragment();
        frag.setShareContent(shareContent);
        frag.setImagePath(imagePath);
        return frag;
    }

    private void prepareShareImage(boolean showDetail) {
        if (showDetail)
            deleteFile(imagePath);
        else {
            ShareEntity.Image image = shareContent.getImage();
            // With no current image, nothing is deleted and only the replacement happens.
            if (image != null)
                deleteFile(image.mLocalImagePath);
            shareContent.setImageByLocalRes(imagePath);
        }
    }

    @Override
    protected void loadItems() {
        // Parallel arrays: index 0 is the full share and index 1 the summary share, and all four
        // arrays passed to addItemViews must keep that order.
        int[] itemIds = {R.id.item_timeline_full_share, R.id.item_timeline_none_detail_share};
        int[] iconIds = {R.drawable.ic_time_line_share, R.drawable.ic_hide_detail_share};
        String[] labels = {"分享日汇总及详情", "仅分享日汇总"};
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                rootLayout.findViewById(R.id.scroll_view).setVisibility(View.GONE);
                rootLayout.findViewById(R.id.action_buttons).setVisibility(View.VISIBLE);
                // Any id other than the full-share item is treated as the summary option.
                if (v.getId() == R.id.item_timeline_full_share) {
                    AnalyticsHelper.addEvent(getContext(), "ONROAD_SHARE_TIMELINE_DETAIL");
                    prepareShareImage(true);

                } else {
                    AnalyticsHelper.addEvent(getContext(),
                            "ONROAD_SHARE_TIMELINE_SUMMARY");
                    prepareShareImage(false);
                }
            }
        };
        addItemViews(
            buttonContainer,
            itemIds, iconIds, labels,
            new View.OnClickListener[]{clickListener, clickListener}, false
        );
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }
}
