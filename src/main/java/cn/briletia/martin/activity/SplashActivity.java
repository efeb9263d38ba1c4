package cn.briletia.martin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.core.helper.AdSplashHelper;
import cn.briletia.core.listener.SplashListener;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.cache.LaunchConfigCache;
import cn.briletia.martin.model.beans.LaunchConfig;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.RedirectUtils;

/**
 * 启动页：清单里的 LAUNCHER，外部的 bd-martin:// 链接也落在这里。
 * 到这里应用即算正常启动；链接交给 RedirectUtils 打开对应页面；首次安装或升级后先进引导页（首次运行先同意隐私政策）；
 * 否则展示开屏广告，广告结束或没有广告时进入首页。
 */
public class SplashActivity extends BaseActivity {
    /**
     * 看过引导页的版本名，GuideActivity 看完时写入
     */
    public static final String KEY_GUIDE_VERSION = PrefKeys.buildKey("key_guide_version");

    /**
     * 同意过的隐私协议版本，与首页（MainPageFragment）的同一个键
     */
    public static final String KEY_PRIVACY_VERSION = PrefKeys.key("pref_key_last_private_info_remind_dialog_version");

    // 只跳转一次：广告的关闭和失败回调可能都来
    private boolean launched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先于 BaseActivity 的 checkReInitApp，否则启动页会再启动自己
        Application.APP_STATUS = Application.APP_STATUS_NORMAL;
        super.onCreate(savedInstanceState);

        Uri link = getIntent().getData();
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && link != null) {
            openLink(link);
            return;
        }
        if (isGuideNeeded()) {
            // 首次运行先征得隐私政策的同意，记下协议版本（首页在版本变了时再问）；不同意即退出
            if (StringUtils.isBlank(PreferenceUtils.getString(KEY_PRIVACY_VERSION))) {
                Dialogs.showSettingsDialog(this, (dialog, which) -> {
                    LaunchConfig config = LaunchConfigCache.getInstance().getConfig();
                    PreferenceUtils.putString(KEY_PRIVACY_VERSION, config != null ? config.getApp_privacy_protocol_version() : null);
                    openGuide();
                }, (dialog, which) -> System.exit(0));
                return;
            }
            openGuide();
            return;
        }
        ViewGroup container = findViewById(R.id.splash_container);
        AdSplashHelper.INSTANCE.show(this, container, new SplashListener() {
            @Override
            public void onAdDismissed(String providerType) {
                launchMainActivity();
            }

            @Override
            public void onAdFailedAll(String message) {
                launchMainActivity();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * 返回键直接退出，不再打开首页
     */
    @Override
    protected Class getBackPage() {
        return null;
    }

    private void openGuide() {
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }

    // 新安装或升级后版本名变了
    private boolean isGuideNeeded() {
        return !getString(R.string.app_version_name).equals(PreferenceUtils.getString(KEY_GUIDE_VERSION));
    }

    // 首页垫在下面，链接的页面（或链接自己打开的页面）在它上面；不支持的链接已提示升级，只进首页
    private void openLink(Uri link) {
        launchMainActivity();
        Intent intent = RedirectUtils.getIntentForUrl(this, link);
        if (intent != null) {
            // 推送带来的 extra_enter_from_push 等交给目标页面
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }

    private void launchMainActivity() {
        if (launched || isFinishing()) {
            return;
        }
        launched = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
