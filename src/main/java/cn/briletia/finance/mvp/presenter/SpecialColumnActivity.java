/*
 * Shows the paged article list of one finance column, whose id arrives as the "extra_column_id"
 * intent extra, and draws it through SpecialColumnView. onPresenterCreate styles the window,
 * builds the dialogs and calls refreshData, which shows cached first-page data and then requests
 * page 1 from the network. The view's load-next-page callback requests the pages that follow,
 * through requestArticles. pageIndex is shared by both paths: refreshData resets it to 1 and each
 * non-null network response moves it on by one. A page-view event is sent once the column name is
 * first known, and again on each later resume.
 */
package cn.briletia.finance.mvp.presenter;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.finance.api.FinanceApi;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.finance.mvp.view.SpecialColumnView;
import cn.briletia.finance.model.beans.FinanceArticleResponse;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.util.analytics.sensors.SensorsEventBuilder;
import cn.briletia.martin.util.analytics.sensors.SensorsEventKeys;

import rx.functions.Action1;

/**
 *@desc 金融特栏Activity
 */
public class SpecialColumnActivity extends BasePresenterActivity{
  /**
   * The view calls this when it wants more rows; it only forwards to loadNextPage, so the paging
   * state stays in this activity.
   */
  private SpecialColumnView.PresenterListener presenterListener =  new SpecialColumnView.PresenterListener(){
    @Override
    public void onLoadNextPage() {
       loadNextPage();
    }
  };
  /**
   * Passed to each ApiJob through setUi; it is created in onPresenterCreate, so requests must not
   * be built before then.
   */
  private DialogHelper loadingView;
  /**
   * Shown only by refreshData, and dismissed by both result callbacks of requestArticles.
   */
  private LoadingDialog progressDialog;
  private int columnId;
  /**
   * 1-based number of the next page to request. Example: a refresh loads page 1 and leaves 2; the
   * next loadNextPage asks for page 2 and leaves 3. A failed request leaves the value unchanged,
   * so the same page is asked for again.
   */
  private int pageIndex = 1;
  private final int pageSize = 10;
  /**
   * Empty until the first non-null response; whether it is empty is how the code tells if the
   * first page-view event has been sent.
   */
  private String columnName;
  /** 上报:特栏页面浏览*/
  private void reportPageView(){
    // The page name is the column name plus a fixed suffix, so this must run only after columnName
    // is set.
    SensorsEventBuilder.create("appPageBrowsing")
            .addProperty(SensorsEventKeys.Common.pageName,columnName +"栏目落地页")
            .addProperty(SensorsEventKeys.Common.subordinateChannel,"示例理财频道")
            .send();
  }
  /**
   * Builds the job but does not run it; the caller executes it alone or inside a JobSet. The page
   * number is read from pageIndex when the job is built, and isRefresh is passed through to the
   * view with the result.
   */
  private ApiJob requestArticles(final boolean isRefresh){
    ApiJob netRequest = new ApiJob<>(FinanceApi.getSpecialColumnArticles(columnId, pageIndex, pageSize));
    netRequest.setUi(loadingView);
    // Errors reach the view through showArticles(null, ...) in the error callback, not through a
    // toast.
    netRequest.getDialogConfig().setShowErrorToast(false);
    netRequest.setOnSuccess(new Action1<FinanceArticleResponse>() {
              @Override
              public void call(FinanceArticleResponse response) {
                progressDialog.dismiss();
                // A null body is handed to the view as it is and does not advance pageIndex.
                if(response == null){
                  ((SpecialColumnView)contentView).showArticles(response, isRefresh);
                } else {
                  // Checked before columnName is overwritten, so the event fires only on the first
                  // successful response; later events come from onPresenterResume.
                  boolean alreadyReported = StringUtils.isNotEmpty(columnName);
                  // A non-null response is expected to carry column data; its name replaces
                  // columnName on every page.
                  columnName = response.getSpecial_column().getName();
                  if (!alreadyReported) {
                    reportPageView();
                  }
                  // Moves to the next page only after a successful, non-null response.
                  pageIndex++;
                  ((SpecialColumnView)contentView).showArticles(response, isRefresh);
                }

              }
            })
            .setOnError(new Action1<Throwable>(){
              @Override
              public void call(Throwable throwable) {
                // The view receives null with the same isRefresh flag, the same call that is made
                // for a null body.
                progressDialog.dismiss();
                ((SpecialColumnView)contentView).showArticles(null, isRefresh);
              }
            });
    return netRequest;
  }
  /**
   * Reloads from page 1: cached page 1 first, then the network.
   */
  private void refreshData() {
    ApiJob netRequest = new ApiJob<>(FinanceApi.getSpecialColumnArticles(columnId, pageIndex, pageSize));
    netRequest.setUi(loadingView);
    progressDialog.show();
    // Reset before requestArticles(true) below, which reads pageIndex, so the network job asks for
    // page 1.
    pageIndex = 1;
    //处理缓存
    CacheJob cacheRequest = new CacheJob<>(FinanceApi.getSpecialColumnArticles(columnId, 1, pageSize));
    cacheRequest.setCacheCallback(new Action1<FinanceArticleResponse>() {
      @Override
      public void call(FinanceArticleResponse response) {
        ((SpecialColumnView)contentView).showCache(response);
      }
    });
    //网络请求
    ApiJob articlesRequest = requestArticles(true);

    //RxJob队列处理
    JobSet.create().add(cacheRequest).add(articlesRequest).setOrderExpression("A+B").execute();
  }

  /**
   * No progress dialog is shown for the pages that follow; the view's paging callback is the only
   * caller.
   */
  private void loadNextPage() {
    requestArticles(false).execute();
  }

  @Override
  protected void _onClick(View view) {
    // Both back controls close the page; the retry control runs a full refreshData, which starts
    // again from page 1.
    switch (view.getId()) {
      case R.id.back_icon:
      case R.id.iv_back_btn:
        finish();
        break;
      case R.id.retry:
        refreshData();
    }
  }

  @Override
  public void onPresenterCreate(Bundle savedInstanceState) {
    super.onPresenterCreate(savedInstanceState);
    // -1 marks a missing extra; finish() does not stop this method, so return before the window
    // setup and refreshData run with id -1.
    columnId = getIntent().getIntExtra("extra_column_id", -1);
    ((SpecialColumnView) contentView).bindBackButton(this, R.id.back_icon);
    if(columnId == -1){
      finish();
      return;
    }
    //android5.0特殊处理
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.getDecorView().setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(0x00000000);
      window.setNavigationBarColor(0x00000000);
    }
    // The dialogs are created before refreshData, which shows progressDialog and passes
    // loadingView to its jobs.
    loadingView = new DialogHelper(this);
    progressDialog = new LoadingDialog(this);
    refreshData();
  }

  @Override
  protected BaseView createView() {
    return newColumnView();
  }

  /**
   * Protected, so a subclass can supply its own SpecialColumnView; the listener passed in is what
   * drives the next-page loads.
   */
  protected SpecialColumnView newColumnView(){
    return new SpecialColumnView(this, presenterListener);
  }
  @Override
  public void onPresenterResume() {
    super.onPresenterResume();
    // Until a response sets columnName nothing is sent here; the first event comes from the
    // success callback instead.
    if (StringUtils.isNotEmpty(columnName)){
      reportPageView();
    }
  }
}
