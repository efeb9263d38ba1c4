/*
 * Loads the filter conditions for a parameter type that the subclass picks, and hands them to the
 * subclass to draw. onCreate records the type from getConditionType. onViewCreated starts a JobSet
 * that holds a cached job and a network job for the same condition-groups call. Each job's success
 * handler replaces the contents of the shared conditions list with what getConditionsFrom picks
 * out. When the set calls back, refreshConditionViews fills defaults if the list is still empty
 * and then calls renderConditions.
 */
package cn.briletia.newcar.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.briletia.common.AppContext;
import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.activity.base.FilterFragment;
import cn.briletia.newcar.model.Condition;
import cn.briletia.newcar.model.ConditionGroups;
import cn.briletia.newcar.model.ConditionHeaderModel;

import app.newcar.api.NewCarApi;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseConditionFragment extends FilterFragment {
    /**
     * Shared list that both load jobs clear and refill in place and that subclasses render.
     */
    protected List<Condition> conditions = new ArrayList<>();
    /**
     * Header model that the price subclass fills in and passes to notifyFilterChanged.
     */
    protected ConditionHeaderModel header = new ConditionHeaderModel();
    /**
     * Set in onCreate and used as the argument to both condition-group requests, so it must be set
     * before onViewCreated starts loading.
     */
    protected String paramType;

    /**
     * conditions为空时调用，用于填充默认的数据
     */
    protected abstract void fillDefaultConditions();

    protected abstract void renderConditions();

    /**
     * A null return makes both success handlers leave the current list untouched.
     */
    protected abstract List<Condition> getConditionsFrom(ConditionGroups groups);

    protected abstract String getConditionType();

    /**
     * Network job for the condition groups; on error it only shows a toast and leaves the list as
     * it was.
     */
    private ApiJob createConditionsRequest() {
        return new ApiJob<ConditionGroups>(NewCarApi.getConditionGroups(paramType))
                .onSuccess(new Action1<ConditionGroups>() {
                    @Override
                    public void call(ConditionGroups conditionGroups) {
                        // A null response or a null list keeps whatever an earlier job left in the
                        // list.
                        if (conditionGroups == null || getConditionsFrom(conditionGroups) == null)
                            return;
                        conditions.clear();
                        conditions.addAll(getConditionsFrom(conditionGroups));
                    }
                })
                .setOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast("网络加载异常，请稍后重试");
                    }
                });
    }

    /**
     * Cache-backed job for the same call; it uses the same replace logic but has no error handler.
     */
    private IJob createGroupsJob() {
        return new CacheJob<ConditionGroups>(NewCarApi.getConditionGroups(paramType))
                .onSuccess(new Action1<ConditionGroups>() {
                    @Override
                    public void call(ConditionGroups conditionGroups) {
                        if (conditionGroups == null || getConditionsFrom(conditionGroups) == null)
                            return;
                        conditions.clear();
                        conditions.addAll(getConditionsFrom(conditionGroups));
                    }
                });
    }

    private void loadConditions() {
        // Views are built from the set's callback rather than inside either job's success handler.
        new JobSet().add(createGroupsJob()).add(createConditionsRequest())
                .setOrderExpression("A+B")
                .setCallbacks(null, new Action1<PersistList<Result>>() {
                    @Override
                    public void call(PersistList<Result> results) {
                        refreshConditionViews();
                    }
                }).execute();

    }

    private void showToast(String toastContent) {
        if (StringUtils.isNotBlank(toastContent))
            ToastUtils.makeText(AppContext.getContext(), toastContent).show();
    }

    /**
     * A null or empty list means neither job supplied conditions, so defaults are filled in before
     * rendering.
     */
    protected void refreshConditionViews() {
        if (conditions == null || conditions.isEmpty()) {
            //使用默认数据
            fillDefaultConditions();
        }
        renderConditions();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved here, before onViewCreated calls loadConditions, which reads it.
        paramType = getConditionType();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadConditions();
    }
}
