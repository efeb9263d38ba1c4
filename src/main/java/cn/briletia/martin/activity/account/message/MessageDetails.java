package cn.briletia.martin.activity.account.message;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.data.MessageDetailsLoader;
import cn.briletia.martin.data.MessageManager;
import cn.briletia.martin.model.json.Message;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.util.StringUtils2;

/**
 * Shows one message by id, taking its subject as the title and its share fields for the title bar
 * share button.
 */
public class MessageDetails extends BaseActivity {
    Activity activity;
    private MessageManager messageManager;
    private DetailAdapter adapter;
    private ListView listView;
    long messageId;

    String shareTitle;
    String shareUrl;
    String shareImageUrl;
    String shareSummary;
    private View shareButton;

    private MessageDetailsLoader detailsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        // -1 is used when the intent has no id.
        messageId = getIntent().getLongExtra("extra_id", -1);

        initShareButton();
        loadDetails();
    }

    private void loadDetails() {
        messageManager = new MessageManager(this);
        detailsLoader = new MessageDetailsLoader(this);
        String user_id = UserRepository.getInstance().getUserId();

        // Shows the locally stored copy at once; detailsLoader below requests the message again
        // afterwards.
        Cursor cursor = messageManager.queryMessage(user_id, messageId);
        adapter = new DetailAdapter(this, cursor);
        listView.setAdapter(adapter);

        detailsLoader.load(user_id, messageId, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        listView = (ListView) findViewById(android.R.id.list);
    }

    class DetailAdapter extends CursorAdapter {

        @Override
        public Object getItem(int position) {
            return getMessage(position);
        }

        public DetailAdapter(Context context, Cursor c) {
            // The flag asks CursorAdapter to requery on content change, so rows redraw once the
            // loader updates the stored message.
            super(context, c, true);
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are display-only; both this and the flags set in bindView stop them taking list
            // clicks.
            return false;
        }

        public Message getMessage(int position) {
            Cursor c = (Cursor) super.getItem(position);
            return messageManager.parseMessage(c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.list_item_message, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            view.setClickable(false);
            view.setEnabled(false);

            TextView contentView = (TextView) view.findViewById(R.id.content);
            AsyncImageView imageView = (AsyncImageView) view.findViewById(R.id.image);
            View webView = view.findViewById(R.id.web);
            TextView webText = (TextView) view.findViewById(R.id.web_text);

            Message message = messageManager.parseMessage(cursor);
            // Share fields are overwritten on every bind, so the last bound row supplies the share
            // content and title.
            shareTitle = "" + message.getSubject();
            shareUrl = message.getShare_url();
            shareImageUrl = message.getShare_image_url();
            shareSummary = message.getShare_summary();
            MessageDetails.this.setTitle(message.getSubject());

            contentView.setText(message.getContent());

            // Placeholders in the command url are filled first; only a non-blank result shows the
            // button.
            String command_url = StringUtils2.fillParams(context, message.getCommand_url());
            if (command_url != null && command_url.trim().length() > 0) {
                if (!StringUtils2.isEmpty(message.getButton())) {
                    webText.setText(message.getButton());
                } else {
                    webText.setText("查看详情");
                }
                webView.setVisibility(View.VISIBLE);
                webView.setOnClickListener(new WebClickListener(this, command_url, message));
            } else {
                webView.setVisibility(View.GONE);
            }

            // shareButton is only created when a title bar exists; without one this line would
            // fail on null.
            shareButton.setVisibility(message.isAllow_share() ? View.VISIBLE : View.GONE);

            if (message.getImage() != null && message.getImage().getUrl() != null
                    && message.getImage().getUrl().trim().length() > 0) {
                // Height over width keeps the image's aspect, e.g. 300/600 gives 0.5, used once
                // the view has a measured width.
                imageView.setVisibility(View.VISIBLE);
                final float ratio = 1.0f * message.getImage().getHeight() / message.getImage().getWidth();
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ImageLayoutListener(this, ratio, imageView, message));
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before loadDetails, because bindView sets the share button's visibility.
     */
    private void initShareButton() {
        if (hasTitleBar()) {
            shareButton = addTitleButton(R.id.share, R.drawable.btn_share);
            shareButton.setOnClickListener(new ShareClickListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    protected boolean useDefaultBehavior() {
        return false;
    }

}
