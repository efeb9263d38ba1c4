package cn.briletia.kizuna.mvp.presenter.tab;

import android.content.Intent;

import cn.briletia.kizuna.mvp.presenter.SupaAIFaultScanActivity;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;

/**
 * AI 故障识别的 tab（序号 11）：主界面里不放页面，点击后打开拍照识别页。
 */
public class SupaAiTabController extends BaseTabController {

    public SupaAiTabController(int tabId, TabType tabType) {
        super(tabId, tabType);
        setTabIndex(11);
    }

    @Override
    protected void initDefaults() {
        defaultTitle = "AI识别";
        iconResId = R.drawable.tab_icon_supa_ai;
    }

    /**
     * TabManager 不为自定义布局的 tab 切换页面，只通知 onTabShown
     */
    @Override
    public boolean isCustomLayout() {
        return true;
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        activity.startActivity(new Intent(activity, SupaAIFaultScanActivity.class));
    }
}
