/*
 * Shows the signed-in user's phone number and nickname, and turns a tap on either account row into
 * a bind or change flow. An empty account opens a bind screen at once and closes this one. A
 * filled account first goes to ConfirmPhoneAccountInfoActivity under request code 0 (phone) or 1
 * (Weixin). That screen's OK result carries a password digest, which is forwarded to the bind
 * screen under request code 3. Changing Weixin needs a bound phone and an installed Weixin app;
 * without a phone, a tip dialog leads to phone binding under request code 2, after which the user
 * is reloaded.
 */
package cn.briletia.martin.activity.account.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.account.activity.login.BindOrAlterAccountActivity;
import cn.briletia.account.model.User;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.util.WeixinConfig;
import cn.briletia.martin.widget.dialog.MessageDialog;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AlterPhoneOrWeixinActivity extends BaseActivity {

    /**
     * Read in initViews and again after a phone bind succeeds; while it is null, onClick ignores
     * taps on the account rows.
     */
    private User currentUser;
    private TextView phoneNumView;
    private TextView weixinIdView;
    private DialogHelper messageHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("修改账号");
        messageHelper = new DialogHelper(this);
        phoneNumView = findViewById(R.id.phone_num);
        weixinIdView = findViewById(R.id.weixin_id);
        loadCurrentUser();
    }

    private void loadCurrentUser() {
        currentUser = AccountManager.getInstance().getUser();
        // With no signed-in user, both text views are left as they are.
        if (currentUser != null) {
            phoneNumView.setText(currentUser.getUser_phone());
            weixinIdView.setText(currentUser.getNickname());
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_alter_phone_or_weixin;
    }

    /**
     * Maps the confirm request code to a bind type, 0 (phone) to 2 and 1 (Weixin) to 3, and passes
     * on the password digest. Request code 3 brings the outcome back to onActivityResult, where OK
     * closes this screen with RESULT_OK.
     */
    private void startBindActivity(int requestCode, String md5Password) {
        int bindType = requestCode == 0 ? 2 : 3;
        Intent intent = new Intent(this, BindOrAlterAccountActivity.class);
        intent.putExtra("extra_md5_password", md5Password);
        intent.putExtra("extra_bind_type", bindType);
        startActivityForResult(intent, 3);
    }

    /**
     * requestCode also names the account kind (1 is Weixin, 0 is phone), and the same code comes
     * back in onActivityResult.
     */
    private void startAlterAccount(int requestCode) {
        boolean isWeixinAccount = requestCode == 1;
        if (isWeixinAccount) {
            // For example, a user with a Weixin id but an empty phone number gets the bind-phone
            // tip instead of the confirm screen.
            if (StringUtils.isEmpty(currentUser.getUser_phone())) {
                showBindPhoneDialog();
                return;
            }
            if (!isWeixinInstalled()) {
                messageHelper.showMessage("未检测到微信，请安装微信后重试", true);
                return;
            }
        }

        String title = isWeixinAccount ? "修改微信号" : "修改手机号";
        Intent intent = new Intent(this, ConfirmPhoneAccountInfoActivity.class);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_alter_account_title", title);
        startActivityForResult(intent, requestCode);
    }

    private void showBindPhoneDialog() {
        // The button's own listener is null, so only the dismiss listener set next reacts.
        MessageDialog msg = new MessageDialog.Builder(this).setTitle("提示").setMessage("您需要先绑定手机号，才可以修改微信哦")
                .setPositiveButton("去绑定", null).create();
        // Closing the tip leads on to binding a phone.
        msg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startBindOrAlterAccount(true, true);
            }
        });
        messageHelper.showDialog(msg, true);
    }

    private boolean isWeixinInstalled() {
        return WXAPIFactory.createWXAPI(this, WeixinConfig.getInstance().getAppId()).isWXAppInstalled();
    }

    /**
     * Bind type 1 is a phone bind and 0 a Weixin bind. A phone bind also passes the current Weixin
     * id with extra_new_weixin set to false. With startForResult the result comes back under
     * request code 2; otherwise this screen finishes, so the bind screen replaces it.
     */
    private void startBindOrAlterAccount(boolean isBindPhoneAccount, boolean startForResult) {
        Intent intent = new Intent(this, BindOrAlterAccountActivity.class);
        intent.putExtra("extra_bind_type", isBindPhoneAccount ? 1 : 0);
        if (isBindPhoneAccount) {
            intent.putExtra("extra_weixin_id", currentUser.getWeixin_id());
            intent.putExtra("extra_new_weixin", false);
        }
        if (startForResult) {
            startActivityForResult(intent, 2);
        } else {
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 0 and 1 come from the confirm screen, whose returned password digest is forwarded
        // unchanged.
        if ((requestCode == 0 || requestCode == 1) && resultCode == RESULT_OK) {
            String pwdMD5 = data.getStringExtra("extra_md5_password");
            startBindActivity(requestCode, pwdMD5);
        }

        else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Refreshes the shown phone number after the phone bind started from the tip dialog.
            loadCurrentUser();
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // Reports RESULT_OK to this activity's caller and closes it.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (currentUser == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.phone_account_container:
                onAccountItemSelected(currentUser.getUser_phone(), true, 0);
                break;
            case R.id.weixin_account_container:
                onAccountItemSelected(currentUser.getWeixin_id(), false, 1);
                break;
        }
    }

    /**
     * An empty account means nothing is bound yet, so it goes straight to binding (phone row type
     * 1, Weixin row type 0) and this screen finishes; otherwise the change flow starts.
     */
    private void onAccountItemSelected(String account, boolean isPhoneAccount, int requestCode) {
        if (StringUtils.isEmpty(account)) {
            startBindOrAlterAccount(isPhoneAccount, false);
        } else {
            startAlterAccount(requestCode);
        }
    }
}
