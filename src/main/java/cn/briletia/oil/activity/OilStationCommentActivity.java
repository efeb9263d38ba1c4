/*
 * Lists one oil station's comments page by page and lets the user post one. Station id, comment
 * count and comment status come from intent extras. onCreate starts a cached request that fills
 * the list only if it is still empty, then triggers a pull-to-refresh; ListLoader drives refresh()
 * and loadMore(), which both feed handleComments. Posting goes through CommentDialog with request
 * code 10: the returned text is submitted via AddOilStationCommentTask and kept as a draft on
 * cancel or failure.
 */
package cn.briletia.oil.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.Job;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.GenericNetTask;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.glide.transform.CropCircleTransformation;
import cn.briletia.martin.widget.dialog.CommentDialog;
import cn.briletia.martin.widget.pageable.binder.ListAdapter2;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.martin.model.json.oil.OilStationComment;
import cn.briletia.martin.model.json.oil.OilStationComments;
import cn.briletia.oil.task.AddOilStationCommentTask;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class OilStationCommentActivity extends BaseFrameActivity
    implements ListLoader.ConditionFilterDelegate {

  /**
   * Keys a caller uses to pass the station id, current comment count and the user's comment status
   * (see commentStatus).
   */
  public static final String EXTRA_OIL_STATION_ID = "extra_oil_station_id";
  public static final String EXTRA_COMMENT_COUNT = "extra_comment_count";
  public static final String EXTRA_USER_COMMENT_STATUS = "extra_user_comment_status";

  private ListView listView;
  private TextView commentHintView;
  private SmartRefreshLayout refreshLayout;
  private View errorView;
  private View emptyView;

  /**
   * Loaded lazily from resources on the first updateTitle call and reused.
   */
  private String titleFormat;
  private int commentCount;
  private int stationId;
  // 1: may comment, 0: has not refueled yet, -1: already commented
  private int commentStatus = 1;
  private AddOilStationCommentTask commentTask;

  private ListLoader refreshHelper;
  private OilStationCommentAdapter adapter;

  private boolean anonymous;
  private String draftContent;

  @Override protected int getLayoutId() {
    return R.layout.activity_oil_station_comments;
  }

  @Override protected void initViews() {
    super.initViews();
    Intent intent = getIntent();
    stationId = intent.getIntExtra(EXTRA_OIL_STATION_ID, 0);
    commentCount = intent.getIntExtra(EXTRA_COMMENT_COUNT, 0);
    commentStatus = intent.getIntExtra(EXTRA_USER_COMMENT_STATUS, 1);

    updateTitle(commentCount);

    listView = findViewById(R.id.list);
    adapter = new OilStationCommentAdapter();
    listView.setAdapter(adapter);
    refreshLayout = findViewById(R.id.refresh_layout);

    // This activity is the task provider, so the loader calls refresh() and loadMore() here; the
    // adapter is registered as the data clearer.
    refreshHelper = new ListLoader.ListBinderBuilder(this)
        .setRefreshLayout(refreshLayout)
        .setTaskProvider(this)
        .setContentView(listView)
        .setDataClearer(adapter)
        .build();

    // These are static fields, so the texts apply to every ClassicsHeader in the process, not just
    // this screen.
    ClassicsHeader.REFRESH_HEADER_PULLING = "下拉刷新";
    ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在刷新数据中...";
    ClassicsHeader.REFRESH_HEADER_RELEASE = "松开立即刷新";

    commentHintView = findViewById(R.id.comment_hint);

    errorView = findViewById(R.id.layout_error);
    emptyView = findViewById(R.id.empty_text_view);
  }

  protected boolean shouldAutoInit() {
    // Returns false; loading is started from onCreate through loadCachedComments.
    return false;
  }

  /**
   * Recycles rows through a ViewHolder kept in the view's tag. create_time is multiplied by 1000
   * before formatting, so a value of 60 becomes 60000 ms.
   */
  private static class OilStationCommentAdapter extends ListAdapter2<OilStationComment> {
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = View.inflate(parent.getContext(), R.layout.item_oil_station_comment, null);
        ViewHolder holder = new ViewHolder();
        holder.avatarView = convertView.findViewById(R.id.avatar_view);
        holder.nameView = convertView.findViewById(R.id.name_view);
        holder.timeView = convertView.findViewById(R.id.time_view);
        holder.contentView = convertView.findViewById(R.id.content_view);
        convertView.setTag(holder);
      }

      OilStationComment item = getItem(position);
      if (item == null) {
        // With no item the row is returned as inflated or recycled, without binding.
        return convertView;
      }
      ViewHolder holder = (ViewHolder) convertView.getTag();
      ImageLoader.loadUrl(AppContext.getContext(), item.getHead_image_url())
          .placeholder(R.drawable.vehicle_type_placeholder)
          .error(R.drawable.vehicle_type_placeholder)
          .transform(new CropCircleTransformation(AppContext.getContext()))
          .into(holder.avatarView);

      holder.nameView.setText(item.getName());
      holder.timeView.setText(TimeUtils3.formatDateTime(item.getCreate_time() * 1000L));
      holder.contentView.setText(item.getComment());

      return convertView;
    }

    private static class ViewHolder {
      public ImageView avatarView;
      public TextView nameView;
      public TextView timeView;
      public TextView contentView;
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    TaskUtils.cancelTask(commentTask);
    if (refreshHelper != null) {
      refreshHelper.destroy();
    }
  }

  /**
   * The first page of 10 goes through GenericNetTask with the given long value, and its result is
   * applied only if the adapter is still empty, so it does not overwrite a refresh that finished
   * first. autoRefresh then starts the network refresh right away.
   */
  private void loadCachedComments() {
    ApiRequest request = ApiRequests.getOilStationComments(stationId, 0, 10);
    GenericNetTask<OilStationComments> task = new GenericNetTask<>(this, request, 15552000000L);
    task.setCallback(new GenericNetTask.ResultCallback() {
      @Override public void onResult(Object result) {
        if (result != null && result instanceof OilStationComments) {
          OilStationComments comments = (OilStationComments) result;
          ArrayList<OilStationComment> dataList = comments.getComments();
          updateTitle(comments.getComment_count());
          if (dataList != null && adapter.isEmpty()) {
            adapter.replaceAll(dataList);
          }
        }
      }
    });
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    refreshHelper.autoRefresh(true);
  }

  /**
   * A null response or list counts as empty. A non-empty page replaces the list on refresh and is
   * appended on load-more; an empty load-more page turns off further loading, while an empty
   * refresh leaves the adapter unchanged here. The title always takes the server count.
   */
  private List<OilStationComment> handleComments(OilStationComments comments, boolean refresh) {
    if (comments == null) {
      comments = new OilStationComments();
    }
    ArrayList<OilStationComment> dataList = comments.getComments();
    if (dataList == null) {
      dataList = new ArrayList<>();
    }
    updateTitle(comments.getComment_count());
    if (dataList.size() > 0) {
      if (refresh) {
        adapter.replaceAll(dataList);
      } else {
        adapter.addAll(dataList);
      }
    } else if (!refresh) {
      refreshLayout.setNoMoreData(true);
      refreshLayout.setEnableLoadMore(false);
    }
    return dataList;
  }

  @Override public Job loadMore() {
    // The cursor is the comment_id of the last row shown, or 0 when the list is empty, the same
    // value refresh uses. With 10 rows whose last id is 345, the request passes 345 and a page
    // size of 10.
    int commentId = 0;
    if (adapter.getCount() > 0) {
      OilStationComment item = adapter.getItem(adapter.getCount() - 1);
      commentId = item.getComment_id();
    }
    ApiRequest request = ApiRequests.getOilStationComments(stationId, commentId, 10);
    ApiJob<OilStationComments> apiJob = new ApiJob<>(request);
    apiJob
        .onSuccess(new Action1<OilStationComments>() {
          @Override public void call(OilStationComments oilStationComments) {
            handleComments(oilStationComments, false);
            refreshHelper.finishLoadMore();
          }
        })
        .setOnError(new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            refreshHelper.failLoadMore();
          }
        })
        .execute();
    return apiJob;
  }

  /**
   * On success the empty view shows only when no rows remain; on error the error view shows only
   * if there is nothing on screen, so an existing list stays visible.
   */
  @Override public Job refresh() {
    ApiRequest request = ApiRequests.getOilStationComments(stationId, 0, 10);
    ApiJob apiJob = new ApiJob<>(request);
    apiJob.onSuccess(new Action1<OilStationComments>() {
      @Override public void call(OilStationComments comments) {
        handleComments(comments, true);
        ClassicsHeader.REFRESH_HEADER_UPDATE = "最后更新：今日 " + TimeUtils3.formatTime(System.currentTimeMillis());
        refreshHelper.finishRefresh(false);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
      }
    }).setOnError(new Action1<Throwable>() {
      @Override public void call(Throwable throwable) {
        refreshHelper.failRefresh(false);
        if (adapter.getCount() <= 0) {
          errorView.setVisibility(View.VISIBLE);
        }
      }
    }).execute();
    return apiJob;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 10 matches showCommentDialog. On OK the hint is refreshed with an empty draft
    // while posting, then draftContent is set back to the text so a failed post can show it as a
    // draft again; on cancel the text is simply kept as the draft.
    if (requestCode == 10) {
      String content = data.getStringExtra("extra_comment_content");
      anonymous = data.getBooleanExtra("extra_comment_anonymity", false);
      if (resultCode == RESULT_OK) {
        draftContent = "";
        refreshCommentHint();
        draftContent = content;
        submitComment(content, anonymous);
      } else if (resultCode == RESULT_CANCELED) {
        draftContent = content;
        refreshCommentHint();
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.comment_hint) {
      onCommentClicked();
    } else {
      super.onClick(v);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadCachedComments();
  }

  private void onCommentClicked() {
    // Statuses follow the field comment above; any other value does nothing.
    switch (commentStatus) {
      case 1:
        showCommentDialog();
        break;
      case 0:
        ToastUtils.makeText(this, "加油后才能评论哦~加油加油~").show();
        break;
      case -1:
        ToastUtils.makeText(this, "您已经评论过啦~再次加油可重新评论~").show();
        break;
    }
  }

  private void updateTitle(int commentCount) {
    if (StringUtils.isEmpty(titleFormat)) {
      titleFormat = getString(R.string.oil_station_comments_of_format);
    }
    setTitle(String.format(titleFormat, commentCount));
  }

  /**
   * Any earlier submission is cancelled first. On success the caller gets RESULT_OK, the status
   * becomes -1 so another comment is refused, the draft is cleared, the count is bumped locally
   * and the list refreshed; on failure the hint shows the kept draft.
   */
  private void submitComment(final String content, final boolean anonymity) {
    TaskUtils.cancelTask(commentTask);
    commentTask = new AddOilStationCommentTask(this, stationId, content, anonymity);
    commentTask.setTaskListener(new BaseTask.TaskListener() {
      @Override public void onSuccess(BaseTask task, Object result) {
        setResult(RESULT_OK);
        commentStatus = -1;
        draftContent = "";

        commentCount++;
        updateTitle(commentCount);
        refreshHelper.autoRefresh(true);

      }

      @Override public void onFailure(BaseTask task, Object result) {
        refreshCommentHint();
      }
    });
    commentTask.execute();
  }

  private void refreshCommentHint() {
    // An empty or null draft shows the placeholder; otherwise the draft text is shown with a draft
    // prefix.
    if (StringUtils.isEmpty(draftContent)) {
      commentHintView.setText("想说点什么");
    } else {
      commentHintView.setText("[草稿]" + draftContent);
    }
  }

  private void showCommentDialog() {
    // Passes the current draft and anonymity choice so the dialog reopens with them.
    Intent intent = new Intent(this, CommentDialog.class);
    intent.putExtra("extra_comment_content", draftContent);
    intent.putExtra("extra_comment_anonymity", anonymous);
    startActivityForResult(intent, 10);
  }
}
