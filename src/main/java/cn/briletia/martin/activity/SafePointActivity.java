package cn.briletia.martin.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.briletia.martin.activity.base.BaseActivity;

/**
 * 流程的返回点（没有界面）。带 extra_intent_class 启动时，把自己的参数原样交给该页面打开，自己留在它下面；
 * 流程结束的页面用 CLEAR_TOP | SINGLE_TOP 回到这里时，关掉上面的页面，本页随即结束，回到流程开始前的页面。
 * 需要登录的流程把本页作为登录页的 extra_target_class，登录成功后再由本页打开目标页面。
 */
public class SafePointActivity extends BaseActivity {
    public static final String EXTRA_INTENT_CLASS = "extra_intent_class";

    /**
     * 已经打开过目标页面；再回到本页时结束
     */
    private boolean targetLaunched = false;
    /**
     * 目标页面打开后本页又回到前台，说明目标页面已经关闭
     */
    private boolean isTargetReturned = false;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public boolean needImmersionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            targetLaunched = savedInstanceState.getBoolean("target_launched", false);
            isTargetReturned = targetLaunched;
        }
        if (!targetLaunched) {
            launchTarget(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // 回到返回点时若又带了目标页面，开始新的流程
        targetLaunched = false;
        launchTarget(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 没有目标页面，或者从目标页面回来了：返回点的任务完成
        if (!targetLaunched || isTargetReturned) {
            finish();
        }
        isTargetReturned = targetLaunched;
    }

    private void launchTarget(Intent source) {
        Class<?> target = null;
        if (source != null && source.hasExtra(EXTRA_INTENT_CLASS)) {
            target = (Class<?>) source.getSerializableExtra(EXTRA_INTENT_CLASS);
        }
        if (target == null) {
            return;
        }
        Intent intent = new Intent(this, target);
        if (source.getExtras() != null) {
            intent.putExtras(source.getExtras());
        }
        intent.removeExtra(EXTRA_INTENT_CLASS);
        targetLaunched = true;
        isTargetReturned = false;
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("target_launched", targetLaunched);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected Class getBackPage() {
        return null;
    }
}
