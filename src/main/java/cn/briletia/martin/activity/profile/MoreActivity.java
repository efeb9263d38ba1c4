package cn.briletia.martin.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.briletia.location.cache.CityManager;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.ChooseSelectedCity;
import cn.briletia.martin.activity.DialogBuilder;
import cn.briletia.martin.activity.WebViewActivity;
import cn.briletia.martin.activity.wallet.ImportWechatBalance;
import cn.briletia.martin.activity.wallet.ResetTradePassword;
import cn.briletia.martin.activity.wallet.SetTradePassword;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.model.json.AppUpdateInfo;
import cn.briletia.martin.model.json.User;
import cn.briletia.martin.task.restful.UpdateCheckTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.analytics.Analytics;

/**
 * Settings screen; it is also the main class that LoginActivity and RegistActivity return to.
 */
public class MoreActivity extends BaseActivity3 {
    
    private TextView cityText;
    private TextView tradePasswordText;
    private View bindingView;

    /**
     * This key does not include the user id, unlike the toggle keys in initViews, so the tip is
     * shown only once per installation, whichever user is logged in.
     */
    private static final String tradePasswordDialogKey = PrefKeys.buildKey("key_has_show_trade_password_dialog");
    
    private void refreshCityName() {
    	String name = CityManager.getInstance(this).getSelectedCity().getName();
        cityText.setText(name);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    private boolean isLoggedIn() {
    	return UserManager.getInstance().isLoggedIn();
    }
    
    private void showTradePasswordTip(){
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setMessage("1. 交易密码是您在安途消费时的确认密码，保护您的账户安全 \n2. 此密码仅需要设置一次")
        	.setPositiveButton("立即设置", new TradePasswordDialogListener(this));
        dialogBuilder.display();
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        
        cityText = (TextView) findViewById(R.id.city_text);
        
        tradePasswordText = (TextView) findViewById(R.id.trade_password_text);
        User currentUser = UserManager.getInstance().getUser();
        // No user is treated as having no trade password.
        boolean hasTradePwd = currentUser == null ? false : currentUser.isHas_payment_password();
        tradePasswordText.setText(hasTradePwd ? "修改交易密码" : "设置交易密码");

        bindingView = findViewById(R.id.layout_password_container);
    	// The password section is hidden only for a logged-in user who has a weixin id but no
    	// phone.
    	boolean hasntBindPhone = (currentUser != null && 
    			(StringUtils2.isEmpty(currentUser.getUser_phone()) && StringUtils2.isNotEmpty(currentUser.getWeixin_id())));
    	bindingView.setVisibility(hasntBindPhone ? View.GONE : View.VISIBLE);
        
        String uid = UserManager.getInstance().getUserId();
        final String keyPwd = getResources().getString(R.string.enable_trade_password_key);
        ToggleButton tradePwdBtn = (ToggleButton)findViewById(R.id.toggle_trade_password);
        // The key joins the current user id and a string resource, so each user keeps a separate
        // setting.
        tradePwdBtn.setChecked(PreferenceUtils.getFlag(PrefKeys.buildKey(UserManager.getInstance().getUserId() + "_" + keyPwd)));
        tradePwdBtn.setOnCheckedChangeListener(new TradePasswordToggleListener(this,keyPwd));
        
        ToggleButton pushBtn = (ToggleButton)findViewById(R.id.toggle_push);
        // Push defaults to on when nothing has been stored for this user.
        String pushKey = PrefKeys.buildKey("onroad_push_dialy_" + uid);
        pushBtn.setChecked(PreferenceUtils.getBoolean(pushKey, true));
        pushBtn.setOnCheckedChangeListener(new PushToggleListener(this, pushKey));
        
        // With no login, the whole account section is hidden.
        if (!UserManager.getInstance().isLoggedIn()) {
        	findViewById(R.id.layout_account).setVisibility(View.GONE);
        }
       
    }
    
    
    private void checkForUpdate() {
        UpdateCheckTask task = new UpdateCheckTask(this);
        task.setShowProgress(true);
        task.setCallback(new UpdateCheckCallback(this, task));
        task.execute();
    }
    
    /**
     * A null dialog means no update is available. The dialog is not shown on a finishing activity,
     * because attaching a window to it can fail.
     */
    private void showUpdateDialog(AppUpdateInfo updateInfo) {
    	Dialog dialog = DialogUtils.createUpdateDialog(this, updateInfo);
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
            Analytics.onEvent(this, "SETTING_FEEDBACK");
            startActivity(new Intent(this, FeedbackActivity.class));
            break;
        case R.id.layout_check_update:
            Analytics.onEvent(this, "SETTING_CHECK_UPDATE");
            checkForUpdate();
            break;
        case R.id.layout_change_city:
            Analytics.onEvent(this, "SETTING_CHANGE_CITY");
            startActivity(new Intent(this, ChooseSelectedCity.class));
            break;
        case R.id.layout_about_us:
            startActivity(new Intent(this, AboutUsActivity.class));
            break;
        case R.id.layout_change_password:
        	// Logged-out users go through LoginDispatchActivity, which opens ChangePassword once
        	// login succeeds.
        	if (isLoggedIn()) {
	            startActivity(new Intent(this, ChangePassword.class));
        	} else {
        		startLoginDispatch(ChangePassword.class, null);
        	}
            break;
        case R.id.trade_password_text:
        	User user = UserManager.getInstance().getUser();
            boolean hasPaymentPassword = user != null && user.isHas_payment_password();
            if (hasPaymentPassword) {
                Analytics.onEvent(this, "WALLET_PAGE_RESET_TRADE_PASSWORD");
	    		Intent intent = new Intent(this, ResetTradePassword.class);
	    		startActivity(intent);
            } else {
                Analytics.onEvent(this, "WALLET_PAGE_SET_TRADE_PASSWORD");
                
                // The first tap only shows the tip and sets the flag, and the tip's positive
                // button takes over from there. Later taps open SetTradePassword directly with
                // request code 1.
                if(!PreferenceUtils.getFlag(tradePasswordDialogKey)){
                    showTradePasswordTip();
                    PreferenceUtils.putBoolean(tradePasswordDialogKey, true);
                }else{
                    Intent intent = new Intent(this, SetTradePassword.class);
                    startActivityForResult(intent,1);
                }
            }
        	break;
        case R.id.layout_disclaim:
            Analytics.onEvent(this, "SETTING_DECLAIM");
            
    		Intent intent = new Intent();
    		intent.setClass(this, WebViewActivity.class);
    		intent.putExtra("extra_url", "http://m.service.example/terms.html");
    		intent.putExtra("extra_title", "disclaimer_title");
    		intent.putExtra("extra_use_slide_animation", true);
    		
    		startActivity(intent);
            break;
        case R.id.layout_recharge:
            Analytics.onEvent(this, "WALLET_PAGE_IMPORT_WECHAT_BALANCE");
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
        
        // Re-read on every resume because ChooseSelectedCity is started without a result.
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
    	// Request 1 is SetTradePassword. On success, both the label and the cached user flag are
    	// updated, so the next tap opens ResetTradePassword.
    	case 1 :
    		if(resultCode == RESULT_OK) {
    			tradePasswordText.setText("修改交易密码");
    			User user = UserManager.getInstance().getUser();
    			user.setHas_payment_password(true);
    		}
    		break;
    	}
    }
    
	/**
	 * clz is the screen to open after login. Optional extras in bundle are forwarded with it.
	 */
	private void startLoginDispatch(Class clz, Bundle bundle) {
    	Intent intent = new Intent(this, LoginDispatchActivity.class);
    	intent.putExtra("extra_intent_class", clz);
    	if (bundle != null) {
    		intent.putExtras(bundle);
    	}
    	startActivity(intent);
    }
    
	@Override
	protected int getToolbarLayoutId() {
		return R.layout.toolbar_title;
	}
	
	@Override
	protected int getFooterLayoutId() {
		return R.layout.layout_footer_no_message;
	}
	
	@Override
	protected boolean isToolbarVisible() {
		return false;
	}

}
