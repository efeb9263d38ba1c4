/*
 * Shows the membership page in the inherited web view, loading its URL from WebUrls and adding a
 * help menu item. Clicking that item opens an explanation page through RedirectUtils; other clicks
 * go to the parent's handler.
 */
package cn.briletia.martin.activity.account.membership;

import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.WebUrls;

public class MyMembershipActivity extends WebViewActivity {

    @Override
    public void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setTitle("我的会员");
        addMenuItem(R.id.help, "会员说明？", R.color.text_color_menu);
        loadUrl(WebUrls.getMembershipUrl());
    }

    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.help:
                RedirectUtils.openUrl(this, "http://links.example/KA", "会员说明");
                break;
            default:
                super._onClick(v);
        }
    }
}
