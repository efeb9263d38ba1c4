/*
 * Shows one stored message, looked up by id, in a list bound to a database cursor, marks it read,
 * and offers sharing and an optional link to a web page. onCreate reads the id from the launching
 * intent, adds the share button to the title bar, and then queries the message and attaches the
 * adapter. setupShareButton runs first because bindView later sets that button's visibility.
 * bindView copies the message's share fields into activity fields, which the share and detail
 * click handlers read at click time. The cursor is released through the adapter in onDestroy.
 */
package cn.briletia.account.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.account.model.beans.message.Message;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.share.ShareEntity;

import com.kwad.sdk.R;

import app.db.MessageDao;
import app.db.MessageSyncer;

public class MessageDetails extends BaseFrameActivity {

    /**
     * Intent key for the message id; onCreate falls back to -1 when the extra is absent.
     */
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_SUBJECT = "extra_subject";

    private Activity activity;
    private ListView listView;
    private MessageDao messageDao;
    private MessageSyncer messageSyncer;
    private MessageCursorAdapter adapter;

    /**
     * Set by onCreate from EXTRA_ID, and used both for the query and as the id in the share
     * content.
     */
    private long messageId;
    private View shareButton;
    /**
     * These four share fields are written on each bindView and read only when a click happens, so
     * they hold the values of the last bound row.
     */
    private String shareTitle;
    private String shareUrl;
    private String shareImageUrl;
    private String shareSummary;

    /**
     * Without a title bar this returns early, so shareButton stays unset.
     */
    private void setupShareButton() {
        if(!hasTitleBar()) {
            return;
        }

        shareButton = addIconButton(R.id.actionbar_btn_right_2, R.drawable.action_bar_share_selector_transparent);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.addEvent(activity, "PROFILE_MESSAGE_SHARE");

                // The share payload is built anew on each click from the fields that bindView
                // stored.
                ShareContent shareContent = new ShareContent(SharePage.MESSAGE, messageId);
                shareContent.setTitle(shareTitle)
                .setSummary(shareSummary)
                .setShareImageUrl(shareImageUrl)
                .setUrl(shareUrl)
                .setType(ShareEntity.Type.WEBVIEW);
                ShareUtils.showDirectShareDialog(MessageDetails.this, shareContent,
                        false, null);
            }
        });
    }

    private void initContent() {
        messageDao = new MessageDao(this);
        messageSyncer = new MessageSyncer(this);

        String accountKey = AccountManager.getInstance().getAccountKey();
        // The query is scoped to the current account's key as well as the message id.
        Cursor cursor = messageDao.queryById(accountKey, messageId);
        adapter = new MessageCursorAdapter(this, cursor);
        listView.setAdapter(adapter);

        // Marks the message as read through the syncer once the list has its cursor.
        messageSyncer.updateUnread(accountKey, messageId, false);
    }

    @Override
    protected void onDestroy() {
        // CursorAdapter.changeCursor closes the previous cursor, so passing null releases the
        // query's cursor before the activity goes away.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_details;
    }

    // a screen setting the base screens do not read
    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The list is found by the framework list id, so the layout has to declare it.
        listView = findViewById(android.R.id.list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // A missing extra gives -1, which is passed on to the query unchanged.
        messageId = getIntent().getLongExtra(EXTRA_ID, -1);

        setupShareButton();
        initContent();
    }

    private class MessageCursorAdapter extends CursorAdapter {

        public MessageCursorAdapter(Context context, Cursor c) {
            // Passing true for autoRequery makes the adapter requery when the cursor's content
            // changes.
            super(context, c, true);
        }

        /**
         * Turns the row at a position into a Message through the DAO instead of returning the raw
         * cursor.
         */
        @Override
        public Message getItem(int position) {
            Cursor c = (Cursor) super.getItem(position);
            return messageDao.readMessage(c);
        }

        /**
         * Rows are never selectable, so only the detail row's own listener reacts to taps.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            view.setClickable(false);
            view.setEnabled(false);

            TextView contentView = view.findViewById(R.id.content);
            final ImageView imageView = view.findViewById(R.id.image);
            View detailView = view.findViewById(R.id.detail_layout);
            TextView buttonView = view.findViewById(R.id.operate_button);

            final Message message = messageDao.readMessage(cursor);
            // A null subject becomes an empty string rather than null.
            shareTitle = message.getSubject() == null ? "" : message.getSubject();
            shareUrl = message.getShare_url();
            shareImageUrl = message.getShare_image_url();
            shareSummary =  message.getShare_summary();
            // The screen title gets the raw subject, while shareTitle uses the empty-string
            // fallback.
            setTitle(message.getSubject());

            contentView.setText(message.getContent());

            // Placeholders are replaced before the blank test, so a URL that is blank after
            // replacement hides the detail row.
            final String url = MartinStringUtils.replacePlaceholders(context, message.getCommand_url());
            if (url != null && url.trim().length() > 0) {
                detailView.setVisibility(View.VISIBLE);
                // An empty button text in the message falls back to a fixed default label.
                if(!StringUtils.isEmpty(message.getButton())) {
                    buttonView.setText(message.getButton());
                } else {
                    buttonView.setText("查看详情");
                }
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.addEvent(activity, "PROFILE_MESSAGE_DETAIL");

                        Intent intent = new Intent(MessageDetails.this, WebViewActivity.class);
                        // Share content is attached to the web view intent only when the message
                        // has a share URL.
                        if(StringUtils.isNotEmpty(shareUrl)) {
                            ShareEntity shareContent = new ShareContent(SharePage.MESSAGE, messageId);
                            shareContent.setSummary(shareSummary)
                                    .setTitle(shareTitle)
                                    .setShareImageUrl(shareImageUrl)
                                    .setUrl(shareUrl)
                                    .setType(ShareEntity.Type.WEBVIEW);

                            intent.putExtra("extra_share_content", shareContent);
                            intent.putExtra("extra_share_enabled", true);
                        }
                        // The web page title uses shareTitle, so a null subject arrives as an
                        // empty string.
                        intent.putExtra("extra_title", shareTitle);
                        intent.putExtra("extra_url", url);
                        intent.putExtra("extra_share_enabled", message.isAllow_share());
                        startActivity(intent);
                    }
                });
            } else {
                // The detail row is hidden while the message has no URL.
                detailView.setVisibility(View.GONE);
            }
            // The title-bar share button follows the message's allow_share flag on every bind.
            shareButton.setVisibility(message.isAllow_share() ? View.VISIBLE : View.GONE);

            // The image is hidden when the message has no image, or the image URL is null or
            // blank.
            if (message.getImage() == null || message.getImage().getUrl() == null || message.getImage().getUrl().trim().length() <= 0) {
                imageView.setVisibility(View.GONE);
            } else {
                // Height divided by width; for example, an image 600 wide and 300 high gives 0.5.
                final float ratio = message.getImage().getHeight() * 1f / message.getImage().getWidth();
                // Size the image by its aspect ratio once the view's width is known
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // With a measured width of 1080 and a ratio of 0.5, the view gets a height
                        // of 540 and fills its parent's width.
                        int width = imageView.getWidth();
                        int height = (int) (ratio * width);

                        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                height));
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setVisibility(View.VISIBLE);
                        ImageLoader.loadUrl(AppContext.getContext(), message.getImage().getUrl())
                                .placeholder(R.drawable.holder_image_rect).error(R.drawable.holder_image_rect)
                                .into(imageView);
                        // The listener removes itself after the first layout pass, so sizing and
                        // loading run once; before Jelly Bean the older removal method is used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflating with a null parent means the item root's XML layout params are not
            // applied.
            return getLayoutInflater().inflate(R.layout.item_message_content, null);
        }
    }
}
