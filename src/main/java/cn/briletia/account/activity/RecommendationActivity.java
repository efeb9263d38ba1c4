package cn.briletia.account.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.model.json.ReferralShareConfig;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.share.ShareEntity;

/**
 * 车友推荐：全局配置里的推荐活动（配图、说明、送给好友的优惠券），把推荐链接分享给好友。
 */
public class RecommendationActivity extends BaseFrameActivity {
    private ReferralShareConfig config;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recommendation;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString(R.string.referral_title));
        config = RemoteConfig.getInstance().getReferralShareConfig();
        if (config == null) {
            config = new ReferralShareConfig();
        }
        ImageView image = findViewById(R.id.referral_image);
        if (StringUtils.isNotBlank(config.getImage_url())) {
            ImageLoader.loadUrl(this, config.getImage_url()).into(image);
        }
        ((TextView) findViewById(R.id.referral_summary)).setText(config.getReferral_summary());
        ((TextView) findViewById(R.id.coupon_title)).setText(config.getCoupon_title());
        ((TextView) findViewById(R.id.coupon_summary)).setText(config.getCoupon_summary());
        View shareButton = findViewById(R.id.share_button);
        // 没有推荐链接时没有可分享的内容
        shareButton.setEnabled(StringUtils.isNotBlank(config.getShare_url()));
        shareButton.setOnClickListener(this);
        ShareUtils.prefetchShareImage(this, config.getShare_image_url());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.share_button) {
            ShareContent content = new ShareContent(SharePage.SHARE_WEICHE, 0L);
            content.setTitle(config.getShare_title())
                    .setSummary(config.getShare_summary())
                    .setShareImageUrl(config.getShare_image_url())
                    .setUrl(config.getShare_url())
                    .setType(ShareEntity.Type.WEBVIEW);
            ShareUtils.showShareChoices(this, content, false, null);
        } else {
            super.onClick(view);
        }
    }
}
