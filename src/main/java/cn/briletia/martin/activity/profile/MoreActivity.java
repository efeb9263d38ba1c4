/*
 * Runs the settings screen. initViews reads the current user from AccountManager to label the
 * trade-password row, hide the password container for users with a WeChat id but no phone, bind
 * two toggles to per-account preference keys, and hide the account section when logged out.
 * onClick sends each row to its screen. The trade-password flow uses request code 1, and
 * onActivityResult then updates both the label and the cached user. The city name is read again on
 * every resume, and a logged-out tap on change-password goes through LoginDispatchActivity with
 * the target class.
 */
package cn.briletia.martin.activity.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.task.AppUpdateTask;
import cn.briletia.account.activity.login.LoginDispatchActivity;
import cn.briletia.account.activity.settings.AboutUsActivity;
import cn.briletia.account.activity.settings.FeedbackActivity;
import cn.briletia.account.activity.settings.SetTradePasswordActivity;
import cn.briletia.account.activity.settings.importwechat.ImportWechatBalance;
import cn.briletia.account.model.User;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.task.BaseTask;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.account.login.ChangeLoginPasswordActivity;
import cn.briletia.martin.activity.account.settings.ResetTradePasswordActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.json.AppUpdateInfo;
import cn.briletia.martin.mvp.presenter.ChooseCityActivity;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.dialog.MessageDialog;

public class MoreActivity extends BaseActivity {
    
    private TextView cityText;
    private TextView tradePasswordText;
    private View bindingView;

    /**
     * The key string holds no account id, so the tip flag is shared by every account on the
     * device.
     */
    private static final String tradePasswordDialogKey = PrefKeys.buildKey("key_has_show_trade_password_dialog");
    
    private void refreshCityName() {
    	String name = LocationManager2.getSelectedCity().getName();
        cityText.setText(name);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    private boolean isLoggedIn() {
    	return AccountManager.getInstance().isLoggedIn();
    }
    
    /**
     * The positive button opens SetTradePasswordActivity with request code 1, the same code
     * handled in onActivityResult.
     */
    private void showTradePasswordTip(){
        MessageDialog.Builder dialogBuilder = new MessageDialog.Builder(this);
        dialogBuilder.setMessage("1. 交易密码是您在安途消费时的确认密码，保护您的账户安全 \n2. 此密码仅需要设置一次")
        	.setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			startActivityForResult(new Intent(MoreActivity.this, SetTradePasswordActivity.class), 1);
        		}
        	});
        dialogBuilder.show();
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        
        cityText = findViewById(R.id.city_text);
        
        tradePasswordText = findViewById(R.id.trade_password_text);
        User currentUser = AccountManager.getInstance().getUser();
        // With no user, the screen treats the user as having no trade password and shows the set
        // label.
        boolean hasTradePwd = currentUser == null ? false : currentUser.isHas_payment_password();
        tradePasswordText.setText(hasTradePwd ? "修改交易密码" : "设置交易密码");

        bindingView = findViewById(R.id.layout_password_container);
    	// The container is hidden only for an existing user whose phone is empty and whose WeChat
    	// id is set. For example, a WeChat-only user gets GONE, while a null user or one with a
    	// phone gets VISIBLE.
    	boolean hasntBindPhone = (currentUser != null && 
    			(StringUtils2.isEmpty(currentUser.getUser_phone()) && StringUtils2.isNotEmpty(currentUser.getWeixin_id())));
    	bindingView.setVisibility(hasntBindPhone ? View.GONE : View.VISIBLE);
        
        String uid = AccountManager.getInstance().getAccountKey();
        final String keyPwd = getResources().getString(R.string.enable_trade_password_key);
        ToggleButton tradePwdBtn = findViewById(R.id.toggle_trade_password);
        // The account key is part of the preference key, so each account keeps its own
        // trade-password flag.
        final String tradePwdKey = PrefKeys.buildKey(AccountManager.getInstance().getAccountKey() + "_" + keyPwd);
        tradePwdBtn.setChecked(PreferenceUtils.getFlag(tradePwdKey));
        tradePwdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		PreferenceUtils.setFlag(tradePwdKey, isChecked);
        	}
        });
        
        ToggleButton pushBtn = findViewById(R.id.toggle_push);
        // The key includes the uid, and when nothing is stored yet the toggle starts checked
        // because the default is true.
        final String pushKey = PrefKeys.buildKey("onroad_push_dialy_" + uid);
        pushBtn.setChecked(PreferenceUtils.getBoolean(pushKey, true));
        pushBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		PreferenceUtils.putBoolean(pushKey, isChecked);
        	}
        });
        
        // The toggles are still bound when logged out, but their whole section is hidden.
        if (!AccountManager.getInstance().isLoggedIn()) {
        	findViewById(R.id.layout_account).setVisibility(View.GONE);
        }
       
    }
    
    
    /**
     * The task shows a progress dialog. onFail adds no handling of its own, so a failed check
     * brings up no update dialog.
     */
    private void checkForUpdate() {
        final AppUpdateTask task = new AppUpdateTask(this);
        task.setShowProgressDialog(true);
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask t, Object data) {
                // The update info is read from task.getResult() rather than from the data
                // argument.
                showUpdateDialog((AppUpdateInfo) task.getResult());
            }

            @Override
            public void onFail(BaseTask t, Object data) {
            }
        });
        task.execute();
    }
    
    private void showUpdateDialog(AppUpdateInfo updateInfo) {
    	// A null dialog means there is no newer version, which gives the toast. The isFinishing
    	// check keeps a dialog from being shown on a window that is closing.
    	Dialog dialog = Dialogs.createUpdateDialog(this, updateInfo);
    	if (dialog == null) {
    		ToastUtils.makeText(this, "当前为最新版本").show();
    	} else if (!isFinishing()) {
    		dialog.show();
    	}
        
    }
        
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_feedback:
            AnalyticsHelper.addEvent(this, "SETTING_FEEDBACK");
            startActivity(new Intent(this, FeedbackActivity.class));
            break;
        case R.id.layout_check_update:
            AnalyticsHelper.addEvent(this, "SETTING_CHECK_UPDATE");
            checkForUpdate();
            break;
        case R.id.layout_change_city:
            AnalyticsHelper.addEvent(this, "SETTING_CHANGE_CITY");
            startActivity(new Intent(this, ChooseCityActivity.class)
                    .putExtra(ChooseCityActivity.EXTRA_NEED_UPDATE_LOCATED_CITY, true));
            break;
        case R.id.layout_about_us:
            startActivity(new Intent(this, AboutUsActivity.class));
            break;
        case R.id.layout_change_password:
        	// When logged out, the login dispatcher gets the target class and opens it after a
        	// successful login.
        	if (isLoggedIn()) {
	            startActivity(new Intent(this, ChangeLoginPasswordActivity.class));
        	} else {
        		startLoginDispatch(ChangeLoginPasswordActivity.class, null);
        	}
            break;
        case R.id.trade_password_text:
        	User user = AccountManager.getInstance().getUser();
            // The user is read again at tap time, so a flag updated in onActivityResult takes
            // effect without rebuilding the views.
            boolean hasPaymentPassword = user != null && user.isHas_payment_password();
            if (hasPaymentPassword) {
                AnalyticsHelper.addEvent(this, "WALLET_PAGE_RESET_TRADE_PASSWORD");
	    		Intent intent = new Intent(this, ResetTradePasswordActivity.class);
	    		startActivity(intent);
            } else {
                AnalyticsHelper.addEvent(this, "WALLET_PAGE_SET_TRADE_PASSWORD");
                
                // The first tap only shows the tip and sets the flag, and the tip's positive
                // button takes over from there. Later taps open SetTradePasswordActivity directly with
                // request code 1.
                if(!PreferenceUtils.getFlag(tradePasswordDialogKey)){
                    showTradePasswordTip();
                    PreferenceUtils.putBoolean(tradePasswordDialogKey, true);
                }else{
                    Intent intent = new Intent(this, SetTradePasswordActivity.class);
                    startActivityForResult(intent,1);
                }
            }
        	break;
        case R.id.layout_disclaim:
            AnalyticsHelper.addEvent(this, "SETTING_DECLAIM");
            
    		// The three extras give the page address, title text and slide-animation flag to
    		// WebViewActivity.
    		Intent intent = new Intent();
    		intent.setClass(this, WebViewActivity.class);
    		intent.putExtra("extra_url", "http://m.service.example/terms.html");
    		intent.putExtra("extra_title", "disclaimer_title");
    		intent.putExtra("extra_use_slide_animation", true);
    		
    		startActivity(intent);
            break;
        case R.id.layout_recharge:
            AnalyticsHelper.addEvent(this, "WALLET_PAGE_IMPORT_WECHAT_BALANCE");
            startActivity(new Intent(this, ImportWechatBalance.class));
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Re-read on every resume because ChooseCityActivity is started without a result.
        refreshCityName();
    }

    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle("更多设置");
	}

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	// Request 1 is SetTradePasswordActivity. On success, both the label and the cached user flag
    	// are updated, so the next tap opens ResetTradePasswordActivity.
    	case 1 :
    		if(resultCode == RESULT_OK) {
    			tradePasswordText.setText("修改交易密码");
    			User user = AccountManager.getInstance().getUser();
    			user.setHas_payment_password(true);
    		}
    		break;
    	}
    }
    
	/**
	 * The target class is put first, and any bundle extras are merged on top of it. A null bundle
	 * sends only the class.
	 */
	private void startLoginDispatch(Class clz, Bundle bundle) {
    	Intent intent = new Intent(this, LoginDispatchActivity.class);
    	intent.putExtra(LoginDispatchActivity.EXTRA_TARGET_CLASS, clz);
    	if (bundle != null) {
    		intent.putExtras(bundle);
    	}
    	startActivity(intent);
    }

}
