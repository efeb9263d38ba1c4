/*
 * Hosts a LoginFragment built from the launching intent's extras, with a caller-supplied or
 * default prompt text. When login completes, dispatchToTarget may open the target class carried in
 * "extra_intent_class", then always finishes with RESULT_OK.
 */
package cn.briletia.martin.activity.profile;

import android.content.Intent;
import android.os.Bundle;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.wallet.LoginFragment;
import cn.briletia.martin.activity.wallet.LoginListener;
import cn.briletia.martin.util.StringUtils2;

public class LoginDispatchActivity extends BaseActivity implements LoginListener {

	@Override
	public void dispatchToTarget() {
		Intent intent = getIntent();
		// Without a target class the screen only reports success and closes.
		if (intent.hasExtra("extra_intent_class")) {
			Class clz = (Class) (intent.getSerializableExtra("extra_intent_class"));
			Intent i = new Intent(this, clz);
			// All original extras, including the class extra itself, are forwarded to the target.
			i.putExtras(intent.getExtras());
			startActivity(i);
		}
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_center_login;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("登录");
		LoginFragment f = (LoginFragment)LoginFragment.instantiate(this, LoginFragment.class.getName(), getIntent().getExtras());
		String loginText = getIntent().getStringExtra("extra_login_text");
		// A null or empty caller text falls back to the built-in two-line prompt.
		if (StringUtils2.isNotEmpty(loginText)) {
			f.setLoginText(loginText);
		} else {
			f.setLoginText("立即登录\n享受安途会员专属服务");
		}
		i().a().b(R.id.login_container, f).a();
	}
}
