/*
 * Loads the user's transaction records ten per page and hands them to TransactionRecordView. The
 * view's onLoadRequest callback drives paging: a refresh resets pageIndex to 1, and both paths
 * call loadRecords, whose callbacks lead into handleRecords or handleLoadError. handleRecords
 * advances pageIndex and decides when the view should stop offering more rows. The first page is
 * loaded on create, and a page-view event is sent on every resume.
 */
package cn.briletia.finance.mvp.presenter;

import android.os.Bundle;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.finance.api.FinanceApi;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.finance.mvp.view.TransactionRecordView;
import cn.briletia.finance.model.beans.FinanceTranscationRecord;
import cn.briletia.finance.model.beans.InvestmentRecord;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.analytics.sensors.SensorsEventBuilder;
import cn.briletia.martin.util.analytics.sensors.SensorsEventKeys;

import java.util.List;

import rx.functions.Action1;

public class TransactionRecordActivity extends  BasePresenterActivity{
  /**
   * 1-based page to request next; only a non-null response advances it.
   */
  private int pageIndex = 1;
  private DialogHelper loadingView;
  TransactionRecordView.PresenterListener presenterListener = new TransactionRecordView.PresenterListener() {
    @Override
    public void onLoadRequest(boolean isLoadMore) {
      // A refresh must restart at page 1 before the request is built, because loadRecords reads
      // pageIndex.
      if(!isLoadMore){
        pageIndex = 1;
      }
      loadRecords(isLoadMore);
    }
  };
  /** 处理记录 */
  private void handleRecords(FinanceTranscationRecord data, boolean isLoadMore){
    // A null body is handled the same way as a failed request.
    if (data == null) {
      handleLoadError(isLoadMore);
      return;
    }
    ((TransactionRecordView)contentView).showLoading(true);
    pageIndex++;
    List<InvestmentRecord> records = data.getInvestment_records();
    if(!isLoadMore){
      // The 10 matches the page size in loadRecords; a first page shorter than that means there
      // are no further pages. Example: 7 records are shown and paging is turned off.
      if(records != null && records.size()<10){
        ((TransactionRecordView)contentView).setHasMore(false);
      }
      ((TransactionRecordView)contentView).showRecords(records);
    }else{
      // Later pages stop paging only when one comes back empty, so a last short page of 4 still
      // allows one more request. A null list changes neither flag and is passed on as null.
      if(records != null && records.size() == 0){
        ((TransactionRecordView)contentView).setHasMore(false);
      }
      ((TransactionRecordView)contentView).appendRecords(records);
    }
  }
  /** 加载交易记录 */
  private void loadRecords(final boolean isLoadMore) {
    // The page size of 10 must stay in step with the check in handleRecords.
    ApiJob request = new ApiJob<FinanceTranscationRecord>(FinanceApi.getTransactionRecords(pageIndex, 10));
    request.setUi(loadingView);
    // A new LoadingDialog is made for each request; it is shown only for a refresh, not for
    // load-more.
    request.getDialogConfig().setLoadingDialog(new LoadingDialog(this));
    request.getDialogConfig().setShowLoading(!isLoadMore);
    request.setOnSuccess(new Action1<FinanceTranscationRecord>() {
          @Override
          public void call(FinanceTranscationRecord data) {
              handleRecords(data, isLoadMore);
          }
        })
        .setOnError(new Action1<Throwable>() {
          @Override
          public void call(Throwable error) {
               handleLoadError(isLoadMore);
          }
        })
        .execute();
  }


  /** 处理加载失败情况 */
  private void handleLoadError(boolean isLoadMore){
    // A failed refresh shows the empty state; a failed load-more only calls showLoading(false),
    // which keeps the rows already shown.
    if(!isLoadMore){
      ((TransactionRecordView)contentView).showEmpty();
    }else{
      ((TransactionRecordView)contentView).showLoading(false);
    }
  }
  @Override
  public void onPresenterCreate(Bundle savedInstanceState) {
    super.onPresenterCreate(savedInstanceState);
    loadingView = new DialogHelper(this);
    // pageIndex is still 1 here, so this loads the first page as a refresh.
    loadRecords(false);
  }

  @Override
  protected BaseView createView() {
    return newRecordView();
  }

  protected TransactionRecordView newRecordView(){
    return new TransactionRecordView(this, presenterListener);
  }
  @Override
  public void onPresenterResume() {
    super.onPresenterResume();
    // Sent on each resume, including the first, with no check for loaded data.
    SensorsEventBuilder.create("appPageBrowsing")
            .addProperty(SensorsEventKeys.Common.subordinateChannel,"示例理财频道")
            .addProperty(SensorsEventKeys.Common.pageName,"交易记录页面")
            .send();
  }
}
