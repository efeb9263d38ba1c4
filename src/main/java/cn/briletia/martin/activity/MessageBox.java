/*
 * Lists stored messages and opens one when it is tapped. The list adapter is built from the
 * MessageStore's messages for the URL that the base list activity supplies, and automatic refresh
 * is turned off. A tap marks the message read for the current account, then opens either a web
 * page with share content or a detail screen keyed by message id.
 */
package cn.briletia.martin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.briletia.common.cache.FileCache;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.profile.MoreActivity;
import cn.briletia.martin.db.MessageStore;
import cn.briletia.martin.model.ShareContent;
import cn.briletia.martin.model.json.Message;
import cn.briletia.martin.model.json.SharePage;
import cn.briletia.martin.util.AccountManager;
import cn.briletia.share.ShareEntity;

import java.io.File;

public class MessageBox extends BaseListActivity implements AdapterView.OnItemClickListener {
    MessageStore messageStore;
    private MessageAdapter adapter;

    /**
     * The adapter is also kept in a field because onItemClick reads messages back from it by
     * position. messageStore must already be set whenever the base class calls this.
     */
    @Override
    protected BaseListAdapter createAdapter(String url) {
        adapter = new MessageAdapter(this, this, messageStore.getMessages(url));
        return adapter;
    }

    @Override
    protected Class getParentActivityClass() {
        return MoreActivity.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }

    @Override
    protected int getExitAnimation() {
        return R.anim.slide_out_to_right;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBar("消息盒子", R.drawable.ic_message_brown);
        addTitleButton(R.id.refresh, R.drawable.btn_refresh);
        messageStore = new MessageStore(this);
    }

    @Override
    protected boolean isAutoRefreshEnabled() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Message msg = adapter.getMessage(position);

        // The read flag is cleared before the destination is chosen, so both branches leave the
        // message marked read.
        String account_id = AccountManager.getInstance(this).getAccountId(this);
        messageStore.setUnread(account_id, msg.getMessage_id(), false);

        boolean directOpen = msg.isDirect_open();
        String url = msg.getCommand_url();
        // Both conditions are needed: a message flagged for direct opening but with no command URL
        // falls through to the detail screen.
        if (directOpen && url != null) {
            // 直接打开网页
            Intent intent = new Intent(this, WebViewActivity.class);
            ShareContent content = new ShareContent(SharePage.MESSAGE, msg.getMessage_id());
            // The share image uses the locally cached copy of the message image. When the cache
            // has no file, the path stays null and that null is passed to setImageByLocalRes.
            File file = FileCache.getInstance().getFile(msg.getImage().getUrl());
            String path = null;
            if (file != null)
                path = file.getAbsolutePath();
            content.setSummary(msg.getContent()).setTitle(msg.getSubject()).setImageByLocalRes(path).setUrl(msg.getShare_url()).setType(ShareEntity.Type.WEBVIEW);

            intent.putExtra("extra_share_content", content);
            intent.putExtra("extra_share_enabled", true);
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_title", msg.getSubject());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MessageDetails.class);
            intent.putExtra("extra_id", msg.getMessage_id());
            startActivity(intent);
        }
    }
}
