/*
 * Shows the recharge-success screen that RechargeActivity opens. If the intent marks the account
 * as upgraded, onCreate shows a dialog with the passed message. The 完成 button finishes the screen,
 * and two share buttons send the same fixed web-page share through ShareUtils on the FRIEND_CIRCLE
 * or WEIXIN channel.
 */
package cn.briletia.account.activity.recharge;

import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareEntity;

public class RechargeSuccessActivity extends BaseFrameActivity {
    /**
     * Boolean extra that defaults to false when absent; only true triggers the upgrade dialog.
     */
    public static final String EXTRA_ACCOUNT_UPGRADE = "extra_account_upgrade";
    /**
     * Text for the upgrade dialog, read only when EXTRA_ACCOUNT_UPGRADE is true.
     */
    public static final String EXTRA_UPGRADE_MESSAGE = "extra_upgrade_message";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_success;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("充值成功");
        // The button gets the id R.id.confirm, which onClick handles by finishing the screen.
        addColoredTextButton(R.id.confirm, "完成", R.color.plain_white);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_ACCOUNT_UPGRADE, false)) {
            showUpgradeDialog(getIntent().getStringExtra(EXTRA_UPGRADE_MESSAGE));
        }
    }

    private void showUpgradeDialog(String message) {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("升级成功").setMessage(message).setPositiveButton("知道了", null);
        builder.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_order_to_moments:
                shareOrder(ShareChannel.FRIEND_CIRCLE);
                break;
            case R.id.share_order_to_wx:
                shareOrder(ShareChannel.WEIXIN);
                break;
            case R.id.confirm:
                finish();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void shareOrder(ShareChannel channel) {
        // Both share buttons build this same content; only the channel argument differs.
        ShareContent shareContent = new ShareContent(SharePage.SHARE_WEICHE, 0L);
        shareContent.setTitle("易行9折加油~")
                .setSummary("我刚用了易行加油，9折优惠更方便，官方认证油质更放心~")
                .setUrl("http://links.example/CI")
                .setType(ShareEntity.Type.WEBVIEW)
                .setImageByLocalRes(R.drawable.recharge_share_image);
        ShareUtils.shareWithLocalImage(this, shareContent, channel, null);
    }
}
