/*
 * Shows a full-screen translucent dialog that offers to share the service to WeChat chat or WeChat
 * Moments after a payment. The constructor reads the share config from ViolationRepo, prefetches
 * the share image, inflates the views, sizes the card, dims the window and fills title, summary
 * and background from the config. A share button first fires claimHongbao, then builds content
 * from config values or built-in defaults and hands it to ShareUtils. Every button dismisses the
 * dialog, and dismissing clears the repository's share config and recycles the background bitmap.
 */
package cn.briletia.violation.activity.pay;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareEntity;
import cn.briletia.martin.model.json.ViolationPaymentShareConfig;

import app.vehicle.manager.ViolationRepo;

import java.io.File;

public class ViolationPaymentShareDialog extends Dialog implements View.OnClickListener {
    private TextView titleView, summaryView, cancelButton;
    private Activity activity;
    private RelativeLayout backgroundLayout;
    /**
     * Kept in a field so dismiss can recycle it; it stays null if the image was not cached or
     * could not be decoded.
     */
    private Bitmap backgroundBitmap = null;
    private ViolationPaymentShareConfig shareConfig;
    /**
     * The card height is this ratio times (screen width minus 70dp). For example, a 1080px width
     * at density 3 gives (1080 − 210) × 1.5 = 1305px.
     */
    private final float heightRatio = 1.5f;
    /**
     * The title's top margin is this fraction of the card height. For a 1305px card it is
     * (int)(1305 × 0.31) = 404px.
     */
    private final float marginRatio = 0.31f;

    public ViolationPaymentShareDialog(final Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        shareConfig = ViolationRepo.getInstance().getShareConfig();
        if (this.shareConfig != null) {
            ShareUtils.prefetchShareImage(this.activity, this.shareConfig.getShare_image_url());
        }
        initViews();
        bindShareContent();
    }

    private void adjustTitleLayout() {
        float width = ScreenUtils.getScreenWidth(activity);
        float margin = ScreenUtils.dpToPx(activity, 70);
        ViewGroup.LayoutParams lp = backgroundLayout.getLayoutParams();
        int orgHeight = (int) ((width - margin) * heightRatio);
        lp.height = orgHeight;

        // New params replace whatever the title had in XML, leaving only horizontal centring and
        // the computed top margin.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int topMargin = (int) (lp.height * marginRatio);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp2.setMargins(0, topMargin, 0, 0);
        titleView.setLayoutParams(lp2);
    }

    /**
     * Reads the image only from the image loader's cached file and never fetches it. Any decoding
     * failure is swallowed, and the method returns null when the URL is null, the file is not
     * cached or decoding fails.
     */
    private Drawable loadBackground(String imgUrl) {

        if (imgUrl != null) {
            File localImageFile = ImageLoader.getInstance().getCachedFile(imgUrl);
            if (localImageFile != null) {
                try {
                    backgroundBitmap = BitmapFactory.decodeFile(localImageFile.getAbsolutePath());
                } catch (Throwable ignore) {
                }
            }

            if (backgroundBitmap != null) {
                return new BitmapDrawable(backgroundBitmap);
            }
        }
        return null;
    }

    /**
     * Sizing and dimming happen even without a config. Blank title or summary values keep the
     * layout's own text, and a null background leaves the layout background unchanged.
     */
    private void bindShareContent() {
        adjustTitleLayout();
        setWindowDim();
        if (shareConfig != null) {
            if (!StringUtils.isBlank(shareConfig.getTitle())) {
                titleView.setText(shareConfig.getTitle());
            }
            if (!StringUtils.isBlank(shareConfig.getSummary())) {
                summaryView.setText(shareConfig.getSummary());
            }
            Drawable background = loadBackground(shareConfig.getImage_url());
            if (background != null) {
                backgroundLayout.setBackgroundDrawable(background);
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.dialog_violation_payment_share);
        titleView = findViewById(R.id.tv_title);
        summaryView = findViewById(R.id.tv_summary);
        cancelButton = findViewById(R.id.btn_cancel);
        backgroundLayout = findViewById(R.id.layout_background);

        cancelButton.setOnClickListener(this);
        findViewById(R.id.btn_share_weixin).setOnClickListener(this);
        findViewById(R.id.btn_share_weixin_moments).setOnClickListener(this);
    }

    /**
     * Built-in title, summary and URL are each replaced only by a non-blank config value. The
     * share image uses the config's share image URL whenever it is non-null, even if blank;
     * otherwise it uses the bundled default drawable.
     */
    private void shareTo(ShareChannel channel) {
        claimHongbao();
        String shareTitle = "和我一起用”示例应用”吧";
        String shareSummary = "我正在使用示例应用-违章缴费服务,在线支付不排队,还有更多贴心服务一起体验吧";
        String shareUrl = "https://share.example/rt";

        if (shareConfig != null) {
            if (StringUtils.isNotBlank(shareConfig.getShare_title())) {
                shareTitle = shareConfig.getShare_title();
            }
            if (StringUtils.isNotBlank(shareConfig.getShare_url())) {
                shareUrl = shareConfig.getShare_url();
            }
            if (StringUtils.isNotBlank(shareConfig.getShare_summary())) {
                shareSummary = shareConfig.getShare_summary();
            }
        }

        ShareContent content = new ShareContent(SharePage.SHARE_WEICHE, 0L);
        content.setTitle(shareTitle).setSummary(shareSummary).setUrl(shareUrl).setType(ShareEntity.Type.WEBVIEW);

        if (shareConfig != null && shareConfig.getShare_image_url() != null) {
            content.setShareImageUrl(shareConfig.getShare_image_url());
        } else {
            content.setImageByLocalRes(R.drawable.ic_share_default);
        }
        ShareUtils.shareContent(activity, content, channel, null);
    }

    /**
     * Dims the activity behind the translucent dialog to 70 percent darkness.
     */
    private void setWindowDim() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams windowDarkParams = window.getAttributes();
        windowDarkParams.dimAmount = 0.7f;
        window.setAttributes(windowDarkParams);
    }

    /**
     * Sends the order-share request without success or failure handlers, and only when the config
     * carries a non-blank hongbao uuid.
     */
    private void claimHongbao() {
        if (shareConfig != null && !StringUtils.isBlank(shareConfig.getHongbao_uuid())) {
            new ApiJob<>(ApiRequests.getOrderShare(shareConfig.getHongbao_uuid())).execute();
        }
    }

    @Override
    public void dismiss() {
        // Clearing the config here and in the repository means the same share config is not handed
        // to a later dialog.
        shareConfig = null;
        ViolationRepo.getInstance().clearShareConfig();
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        super.dismiss();
    }

    /**
     * Each share button calls shareTo before dismiss, because dismiss nulls shareConfig and
     * shareTo would otherwise fall back to its defaults.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_share_weixin:
                shareTo(ShareChannel.WEIXIN);
                dismiss();
                break;

            case R.id.btn_share_weixin_moments:
                shareTo(ShareChannel.FRIEND_CIRCLE);
                dismiss();
                break;
        }
    }

}
