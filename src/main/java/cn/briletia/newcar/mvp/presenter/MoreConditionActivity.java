/*
 * Lets the user narrow a car search by more conditions and shows how many vehicles match. The
 * current selection arrives as a map in the Intent and is shown preselected. The condition groups
 * load from cache and from the network in one JobSet, with a dialog up while it runs, and the
 * groups go to the view when the set finishes. Each change the view reports through
 * getMatchVehicleCount fetches a new match count. The firstLoad flag, shared by the cache and
 * network callbacks, decides when a failure shows the error view.
 */
package cn.briletia.newcar.mvp.presenter;

import android.os.Bundle;
import android.view.View;

import app.newcar.api.NewCarApi;
import app.newcar.listener.VehicleCountListener;
import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.newcar.model.ConditionGroups;
import cn.briletia.newcar.model.MatchVehicleCount;
import cn.briletia.newcar.mvp.view.ConditionSelectView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;
import rx.functions.Action1;

public class MoreConditionActivity extends RewriteLifecycleActivity<ConditionSelectView> implements VehicleCountListener {
    /**
     * Selection passed in under extra_all_conditions; it seeds the view and the first match count.
     */
    private Map<String, List<String>> conditions;
    /**
     * Set by whichever job last delivered a non-null result, cache or network, and handed to the
     * view when the JobSet finishes.
     */
    private ConditionGroups conditionGroups;
    /**
     * Cleared only when the cache job delivers non-null groups. While it is true, a null cache
     * result shows no error, but a network error does.
     */
    private boolean firstLoad = true;

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            // Both ids post the view's filter event and then close the page, while reconnect hides
            // the error view and runs the whole load again. Every id also reaches super._onClick
            // after the switch.
            case R.id.empty_text:
            case R.id.btn_reselect:
                mViewIns.postFilterEvent();
                onBackPressed();
                break;
            case R.id.btn_reconnect:
                mViewIns.hideErrorView();
                loadConditions();
                break;
        }
        super._onClick(v);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        Serializable seriConditions = getIntent().getSerializableExtra("extra_all_conditions");
        try {
            // A value that is not a HashMap makes the cast throw, and an empty map is used
            // instead.
            conditions = (HashMap<String, List<String>>) seriConditions;
        } catch (Exception e) {
            conditions = new HashMap<>();
        }
        mViewIns.setSelectedValues(conditions);
        mViewIns.setClickListeners(this, R.id.btn_reselect, R.id.empty_text, R.id.btn_reconnect);
        loadConditions();
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
    }

    @Override
    public void _onPause() {
        super._onPause();
    }

    @Override
    public void _onResume() {
        super._onResume();
        trackPageShow();
    }

    @Override
    public void getMatchVehicleCount(Map<String, List<String>> condition) {
        new ApiJob<MatchVehicleCount>(NewCarApi.getMatchVehicleCount(condition))
                .setOnNext(new Action1<MatchVehicleCount>() {
                    @Override
                    public void call(MatchVehicleCount matchingCount) {
                        // A null count is skipped, as in createMatchVehicleCountJob. An error
                        // resets the shown count to 0.
                        if (matchingCount != null) {
                            mViewIns.setMatchCount(matchingCount.getTotal());
                        }
                    }
                })
                .setOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the shown count becomes 0 and a toast appears.
                        mViewIns.setMatchCount(0);
                        showToast("网络加载异常，请稍后重试");
                    }
                }).execute();
    }

    @Override
    public ConditionSelectView getViewIns() {
        return new ConditionSelectView(this, this);
    }

    private ApiJob createMatchVehicleCountJob() {
        // Counts matches for the map received at create time; unlike getMatchVehicleCount, it sets
        // no error handler.
        ApiJob<MatchVehicleCount> job = new ApiJob<>(NewCarApi.getMatchVehicleCount(conditions));
        job.setOnNext(new Action1<MatchVehicleCount>() {
            @Override
            public void call(MatchVehicleCount matchingCount) {
                if(matchingCount != null){
                    mViewIns.setMatchCount(matchingCount.getTotal());
                }
            }
        });

        return job;
    }

    private void loadConditions() {
        JobSet jobSet = new JobSet();
        // cached conditions first, then the network refresh; the match count runs alongside
        IJob<ConditionGroups> loadConditionGroupsJob = loadConditionGroupsJob();
        ApiJob createJob = createConditionGroupsJob();
        ApiJob matchJob = createMatchVehicleCountJob();

        String orderExpression = "(A+B)|C";
        // The start callback shows the dialog. The finish callback pushes whatever conditionGroups
        // holds at that point and dismisses the dialog; if no job delivered groups, the field
        // keeps its earlier value, which is null on the first load.
        jobSet.add(loadConditionGroupsJob).add(createJob).add(matchJob).setOrderExpression(orderExpression).setCallbacks(new Action0() {
            @Override
            public void call() {
                mViewIns.showDialog();
            }
        }, new Action1<PersistList<Result>>() {
            @Override
            public void call(PersistList<Result> results) {
                mViewIns.setConditionGroups(conditionGroups);
                mViewIns.dismissDialog();
            }
        }).execute();
    }

    private void trackPageShow() {
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "新车")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-更多条件筛选页").send();
    }

    private IJob<ConditionGroups> loadConditionGroupsJob() {
        CallbackJob<ConditionGroups> job = new CacheJob<>(NewCarApi.getConditions());
        job.setOnNext(new Action1<ConditionGroups>() {
            @Override
            public void call(ConditionGroups conditionGroups) {
                // Example: on the first open, an empty cache gives null while firstLoad is true,
                // so no error shows and the network job decides. On a reload after the cache has
                // once delivered, null shows the error view at once.
                if (conditionGroups == null) {
                    if (!firstLoad) {
                        mViewIns.showErrorView();
                    }
                } else {
                    firstLoad = false;
                    MoreConditionActivity.this.conditionGroups = conditionGroups;
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A cache error shows the error view whatever firstLoad holds.
                mViewIns.showErrorView();
            }
        });
        return job;
    }

    private ApiJob createConditionGroupsJob() {
        ApiJob<ConditionGroups> job = new ApiJob<>(NewCarApi.getConditions());
        job.setOnNext(new Action1<ConditionGroups>() {
            @Override
            public void call(ConditionGroups conditionGroups) {
                if (conditionGroups != null) {
                    MoreConditionActivity.this.conditionGroups = conditionGroups;
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The error view appears only if the cache has never delivered groups; otherwise
                // the cached groups stay, and only the count reset and the toast follow.
                if (firstLoad) {
                    mViewIns.showErrorView();
                }
                mViewIns.setMatchCount(0);
                showToast("网络加载异常，请稍后重试");
            }
        });

        return job;
    }

    private void showToast(String msg){
        // Blank messages are skipped.
        if(StringUtils.isNotBlank(msg)){
            ToastUtils.makeText(this, msg).show();
        }
    }
}
