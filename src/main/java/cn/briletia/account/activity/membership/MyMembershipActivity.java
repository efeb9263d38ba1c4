/*
 * Shows the membership page in the inherited web view, loading the URL from
 * ServerUrls.getSecondServiceUrl and adding a right-hand title action.
 */
package cn.briletia.account.activity.membership;

import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ServerUrls;

/**
 * 我的会员
 */
public class MyMembershipActivity extends WebViewActivity {
    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_action_button:
                // The title action opens a fixed explanation page through RedirectUtils; other
                // clicks go to the web screen's default handling.
                RedirectUtils.openUrl(this, "http://u.short-link.example/KA", "会员说明");
                break;
            default:
                super._onClick(v);
                break;
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

        setTitle("我的会员");
        mViewIns.addTitleRightText(R.id.title_right_action_button, "会员说明？", R.color.text_color_blue).setOnClickListener(this);

        mWebPresenter.loadUrl(ServerUrls.getSecondServiceUrl());
    }
}
