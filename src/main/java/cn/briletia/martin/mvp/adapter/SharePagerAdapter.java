/*
 * Base pager whose pages wrap subclass content in a shared frame that has two share buttons.
 * instantiateItem inflates view_share_pager, puts createPageView(position) into its content frame,
 * and binds the buttons to the WEIXIN and FRIEND_CIRCLE channels. A tap asks the subclass for a
 * separate share view and lays it out when needed. That view is then captured as a bitmap and
 * saved as a JPEG under the app picture directory, and the file goes to ShareUtils with the stored
 * callback.
 */
package cn.briletia.martin.mvp.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.BitmapUtil;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.screenshot.ScreenShotter;
import cn.briletia.share.ShareCallback;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareEntity;

/**
 * Description:可以分享的ViewPager的adapter
 */
public abstract class SharePagerAdapter extends PagerAdapter {

    private Activity activity;
    private ShareCallback shareListener;

    public SharePagerAdapter(Activity activity, ShareCallback shareListener) {
        this.activity = activity;
        this.shareListener = shareListener;
    }

    private void shareItemAsImage(ShareChannel channel, int index) {
        View parentView = createShareView(index, channel);

        // A null share view ends the share without doing anything.
        if (parentView == null) {
            return;
        }
        // Views that were never laid out are measured against the screen size before capturing.
        if (parentView.getWidth() == 0) {
            // Width is forced to exactly the screen width, while height is UNSPECIFIED, so the
            // view takes its full content height, which may exceed the screen.
            parentView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(AppContext.getContext()), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(AppContext.getContext()), View.MeasureSpec.UNSPECIFIED));

            parentView.layout(0, 0, parentView.getMeasuredWidth(), parentView.getMeasuredHeight());
        }

        Bitmap bitmap = ScreenShotter.getInstance(AppContext.getContext()).captureView(parentView);
        // The file name is fixed, so each share overwrites the previous image.
        String path = BitmapUtil.saveBitmap(AppConfig.pictureDir + "/share_image.jpg", bitmap);
        // Recycled once saved; only the file path is used after this.
        bitmap.recycle();
        ShareContent shareContent = new ShareContent();
        shareContent.setImageByLocalRes(path)
                .setType(ShareEntity.Type.IMAGE);

        ShareUtils.shareWithLocalImage(activity, shareContent, channel, shareListener);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // An out-of-range position is replaced by getCount(), which is then passed on to
        // createPageView.
        if (position < 0 || position >= getCount()) {
            position = getCount();
        }
        // Final copy captured by the two click listeners.
        final int pageIndex = position;

        View v = LayoutInflater.from(activity).inflate(R.layout.view_share_pager, null);

        FrameLayout pageContainer = v.findViewById(R.id.fl_content);
        pageContainer.addView(createPageView(position));

        v.findViewById(R.id.ll_wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItemAsImage(ShareChannel.WEIXIN, pageIndex);
            }
        });

        v.findViewById(R.id.ll_wechat_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItemAsImage(ShareChannel.FRIEND_CIRCLE, pageIndex);
            }
        });
        container.addView(v);
        return v;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public abstract View createPageView(int pageIndex);

    public abstract View createShareView(int index, ShareChannel channel);

}
