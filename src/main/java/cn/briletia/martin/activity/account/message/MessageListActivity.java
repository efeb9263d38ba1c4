package cn.briletia.martin.activity.account.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.util.DateUtil;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseClickActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.model.json.Message;
import cn.briletia.martin.model.json.MessageType;
import cn.briletia.martin.model.repo.MessageRepository;
import cn.briletia.martin.model.repo.MessageStateRepository;
import cn.briletia.martin.statisticsevent.beans.StatAction;
import cn.briletia.martin.statisticsevent.beans.StatPage;
import cn.briletia.martin.task.api.BaseAsyncTask;
import cn.briletia.martin.task.api.MessageListTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ShareHelper;
import cn.briletia.martin.util.StatUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.pageableview.FooterView;
import cn.briletia.martin.widget.pageableview.footer.FooterController;
import cn.briletia.martin.widget.pageableview.list.PageableAdapter;
import cn.briletia.martin.widget.pageableview.list.PageableView;
import cn.briletia.martin.widget.pageableview.list.PullToRefreshHolder;
import cn.briletia.share.ShareEntity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 消息列表。
 */
public class MessageListActivity extends BaseClickActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PageableView.TaskProvider {

    MessageAdapter adapter;
    private PullToRefreshListView listView;
    private View emptyView;

    PageableView pageController;

    MessageType messageType;

    /**
     * Number of messages requested per network page, for both refresh and load-more.
     */
    private final int pageSize = 10;

    @Override
    public JobSet createObservable() {
        return new JobSet().add(MessageRepository.getInstance().asObservable())
                .add(MessageStateRepository.getInstance().asObservable());
    }

    /**
     * Fires once the message and read-state repositories report; only then is the first page
     * filled from local data.
     */
    @Override
    public void onObservableResult(List<Result> results) {
        super.onObservableResult(results);
        loadFirstPage();
        // Marks the pager as loaded so it does not start its own first load.
        pageController.setLoaded(true);
    }

    @Override
    public void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);

        initViews();
        String title = getIntent().getStringExtra("title");
        // The int comes from MessageBoxActivity; -1 is used when the extra is missing.
        messageType = MessageType.valueOf(getIntent().getIntExtra("type", -1));
        setTitle(title);
    }

    private void initViews() {
        super.setupViews();
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        ((ListView) listView.getRefreshableView()).setOnItemLongClickListener(this);
        ((ListView) listView.getRefreshableView()).setOnItemClickListener(this);

        PageableView.Builder builder = new PageableView.Builder();
        builder.setTaskProvider(this);
        builder.setRefreshHolder(new PullToRefreshHolder(listView));
        adapter = new MessageAdapter();
        builder.setAdapter(adapter);
        FooterView footerView = new FooterView(this);
        FooterController footerController = new FooterController((ListView) listView.getRefreshableView(), footerView);
        builder.setFooterController(footerController);
        // Auto-load is off; further pages load only through the pager's own footer or refresh
        // actions.
        builder.setAutoLoad(false);
        pageController = builder.build();

        emptyView = findViewById(R.id.empty_text);
        ((ImageView) emptyView.findViewById(R.id.iv_error)).setImageResource(R.drawable.ic_default_no_message);
        ((TextView) emptyView.findViewById(R.id.tv_error_info)).setText(getString(R.string.default_no_message));
        ((TextView) emptyView.findViewById(R.id.tv_sub_error_info)).setText("");
    }

    final void loadFirstPage() {
        adapter.setItems(MessageRepository.getInstance().getMessages(messageType));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include pull-to-refresh header rows, so the header count is subtracted to
        // get the adapter index.
        Object item = adapter.getItem(position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount());

        if (item == null) {
            // Returning false leaves the long press unhandled, so no delete dialog appears.
            return false;
        }
        final Message message = (Message) item;
        DeleteMessageListener listener = new DeleteMessageListener(this, message);
        Dialog dialog = new AlertDialog.Builder(this).setTitle("删除").setMessage("删除此条消息")
                .setPositiveButton("删除", listener).setNegativeButton("取消", null).create();
        DialogUtils.applyStyle(dialog);
        dialog.show();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dot is hidden right away for feedback; the stored read state is updated on the next
        // line.
        view.findViewById(R.id.unread).setVisibility(View.INVISIBLE);

        Object item = adapter.getItem(position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount());

        Message message = (Message) item;
        MessageStateRepository.getInstance().setUnread(message.getMessage_id(), false);
        boolean direct_open = message.isDirect_open();
        String command_url = message.getCommand_url();

        // A message that opens directly needs a command url; otherwise it falls back to the detail
        // screen.
        if (direct_open && command_url != null) {
            String share_url = message.getShare_url();
            ShareContent s_content = null;
            // Share content is built only when a share url exists; null is passed to the redirect
            // otherwise.
            if (share_url != null) {
                s_content = new ShareContent(SharePage.MESSAGE, message.getMessage_id());

                String share_image_url = message.getShare_image_url();
                //预加载
                ShareHelper.preloadImage(this, share_image_url);
                s_content.setSummary(message.getShare_summary()).setTitle(message.getSubject())
                        .setShareImageUrl(share_image_url).setUrl(share_url).setType(ShareEntity.Type.WEBVIEW);
            }
            // Request code 1 is given to the redirect, together with whether sharing is allowed.
            RedirectUtils.redirect(this, command_url, message.getSubject(), 1, s_content, message.isAllow_share());
            StatUtils.onRedirectEvent(this, command_url, StatAction.MESSAGE_ARTICLE_NEWS, StatPage.MESSAGE_ARTICLE_PAGE);
        } else {
            Intent intent = new Intent(this, MessageDetails.class);
            intent.putExtra("extra_id", message.getMessage_id());
            startActivity(intent);
        }
    }

    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    public BaseAsyncTask createRefreshTask() {
        // The last flag is true for refresh and false for load-more; each callback handles its own
        // result.
        MessageListTask task = new MessageListTask(this, messageType, pageSize, true);
        task.setShowProgress(true);
        task.setCallback(new RefreshTaskCallback(this, task));
        task.setShowToast(false);
        return task;
    }

    @Override
    public BaseAsyncTask createLoadMoreTask() {
        MessageListTask task = new MessageListTask(this, messageType, pageSize, false);
        task.setShowProgress(false);
        task.setCallback(new LoadMoreTaskCallback(this, task));
        task.setShowToast(false);
        return task;
    }

    /**
     * Message 列表 Adapter。
     */
    class MessageAdapter extends PageableAdapter<Message> {

        private MessageAdapter() {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_item_message_subject, parent, false);
            }

            View unread = view.findViewById(R.id.unread);
            View mark = view.findViewById(R.id.unread_mark);
            View ic_arrow = view.findViewById(R.id.ic_arrow);

            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            TextView subjectView = (TextView) view.findViewById(R.id.title);
            TextView timeView = (TextView) view.findViewById(R.id.time);

            Message message = items.get(position);
            // Read state comes from MessageStateRepository by id, not from the message itself.
            if (MessageStateRepository.getInstance().isUnread(message.getMessage_id())) {
                unread.setVisibility(View.VISIBLE);
                mark.setVisibility(View.VISIBLE);
                // The arrow is hidden for unread rows and shown again for read rows, so a reused
                // row does not keep it hidden.
                ic_arrow.setVisibility(View.INVISIBLE);
            } else {
                unread.setVisibility(View.INVISIBLE);
                mark.setVisibility(View.INVISIBLE);
                ic_arrow.setVisibility(View.VISIBLE);
            }
            subjectView.setText(message.getSubject());
            // Message time is in seconds and is multiplied as a long to get milliseconds.
            timeView.setText(DateUtil.formatTime(message.getTime() * 1000L));

            // 图片placeholder
            int placeholderResourceId = R.drawable.logo_small;
            // Notifications use their own placeholder; other types fall back to the small logo.
            if (messageType == MessageType.NOTIFICATION) {
                placeholderResourceId = R.drawable.img_message_placeholder;
            }

            if (message.getImage() != null && message.getImage().getUrl() != null
                    && message.getImage().getUrl().trim().length() > 0) {
                ImageLoader.loadUrl(MessageListActivity.this, message.getImage().getUrl())
                        .placeholder(placeholderResourceId).error(placeholderResourceId).centerCrop().into(imageView);
            } else {

                // Set directly so a reused row never keeps a previous message's image.
                imageView.setImageResource(placeholderResourceId);
            }
            // Share images are warmed while rows are shown so a later share has them ready.
            if (message.isAllow_share() && !StringUtils2.isEmpty(message.getShare_image_url())) {
                ShareHelper.preloadImage(MessageListActivity.this, message.getShare_image_url());
            }

            return view;
        }
    }

    @Override
    protected int getExitAnimation() {
        return R.anim.slide_out_to_right;
    }

    @Override
    protected boolean useDefaultBehavior() {
        return false;
    }

    @Override
    public void onReload() {
        super.onReload();
        // pageController is null until initViews has run.
        if (pageController != null) {
            pageController.refresh();
        }
    }
}
