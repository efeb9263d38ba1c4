/*
 * Share page filled from fragment arguments. An entrance config supplies the share button images,
 * a share picture and a background colour, and optional extras add a driver number and its text
 * colour. The two buttons ask the hosting ViolationShareActivity to share this fragment, and
 * onShareSuccess logs the channel that was used.
 */
package cn.briletia.violation.activity.vio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.BaseFragment;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.share.ShareChannel;
import cn.briletia.violation.model.beans.violation.vio.ViolationShareEntranceConfig;

public class GoodDriverFragment extends BaseFragment
        implements ScreenshotSource, ShareResultListener {
    private ImageView shareImage;
    private ImageView wechatShareButton;
    private ImageView momentsShareButton;
    private View backgroundTop;
    private View backgroundBottom;
    private TextView driverNumberText;

    private ViolationShareEntranceConfig entranceConfig;

    /**
     * Expects the entrance config in the arguments; its getters are called without a null check,
     * so a missing config throws here.
     */
    private void bindEntranceConfig() {
        Bundle arguments = getArguments();
        entranceConfig = (ViolationShareEntranceConfig) arguments
                .getSerializable("arg_violation_entrance_config");
        ImageLoader.loadUrlInFragment(this, entranceConfig.getSend_to_chat_button()).into(wechatShareButton);
        ImageLoader.loadUrlInFragment(this, entranceConfig.getShare_in_moments_button()).into(momentsShareButton);
        ImageLoader.loadUrlInFragment(this, entranceConfig.getShare_image_url()).into(shareImage);
        // OR-ing with 0xff000000 forces a fully opaque alpha byte onto the configured RGB value,
        // so 0x3366CC becomes 0xFF3366CC. Without it, a colour given with no alpha would be fully
        // transparent.
        backgroundTop.setBackgroundColor(0xff000000 | entranceConfig.getBackground_color());
        backgroundBottom.setBackgroundColor(0xff000000 | entranceConfig.getBackground_color());

        // The number is appended to whatever text the view already holds from the layout, and a
        // blank or missing number adds nothing.
        String driverNumber = getArguments().getString("extra_driver_number");
        // A missing colour extra reads as 0, which the OR below turns into opaque black,
        // 0xFF000000.
        int driverNumberColor = getArguments().getInt("extra_driver_number_color");
        if (StringUtils.isNotBlank(driverNumber)) {
            driverNumberText.append(driverNumber);
        }
        driverNumberText.setTextColor(driverNumberColor | 0xff000000);
    }

    public static GoodDriverFragment newInstance(Bundle data) {
        GoodDriverFragment fragment = new GoodDriverFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_good_driver;
    }

    @Override
    protected void initViews() {
        super.initViews();
        shareImage = (ImageView) findView(R.id.share_image);
        wechatShareButton = (ImageView) findView(R.id.share_btn_friend);
        momentsShareButton = (ImageView) findView(R.id.share_btn_circle);
        backgroundTop = findView(R.id.background_top);
        backgroundBottom = findView(R.id.background_bottom);
        driverNumberText = (TextView) findView(R.id.driver_number);

        // Clicks go to onClick, which shares only when the host is a ViolationShareActivity.
        wechatShareButton.setOnClickListener(this);
        momentsShareButton.setOnClickListener(this);
        // Must run after the views above are found, since it fills them.
        bindEntranceConfig();
    }

    @Override
    public int getDelay() {
        return R.drawable.good_driver_share_image;
    }

    @Override
    public View getShareView() {
        // The bottom background view is handed out as the view to capture for sharing.
        return backgroundBottom;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final ViolationShareActivity shareActivity;
        switch (v.getId()) {
            // The friend button logs its event before checking the host, while the circle button
            // logs only when the host check passes.
            case R.id.share_btn_friend:
                LogManager.getInstance(AppContext.getContext()).logEvent("1226");
                if (getActivity() != null && getActivity() instanceof ViolationShareActivity) {
                    shareActivity = (ViolationShareActivity) getActivity();
                    shareActivity.share(ShareChannel.WEIXIN, this);
                }
                break;
            case R.id.share_btn_circle:
                if (getActivity() != null && getActivity() instanceof ViolationShareActivity) {
                    LogManager.getInstance(AppContext.getContext()).logEvent("1227");
                    shareActivity = (ViolationShareActivity) getActivity();
                    shareActivity.share(ShareChannel.FRIEND_CIRCLE, this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onShareSuccess(ShareChannel channel) {
        if (channel == ShareChannel.WEIXIN) {
            LogManager.getInstance(AppContext.getContext()).logEvent("1221");
        } else if (channel == ShareChannel.FRIEND_CIRCLE) {
            LogManager.getInstance(AppContext.getContext()).logEvent("1223");
        }
    }

    @Override
    public void onShareFailure(ShareChannel channel) {

    }
}
