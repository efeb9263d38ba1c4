/*
 * Lets the user add a roll number by code or by account login, chosen with two radio tabs, for a
 * city picked from the supported list. On create it takes the city list from the intent; when that
 * is empty it loads the user's roll numbers and the city list together. initContent then decides
 * the next step. With no cities it just hides loading. In add mode, or with no saved numbers, it
 * stays and sets up the tabs from the selected city's login flag. Otherwise it forwards both lists
 * to RollNumListActivity and finishes.
 */
package cn.briletia.violation.mvp.presenter.roll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;

import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.city.model.ICity;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.model.beans.roll.RollNumCity;
import cn.briletia.violation.model.beans.roll.RollNumCityList;
import cn.briletia.violation.model.beans.roll.UserRollNumList;

import app.roll.view.RollQueryView;
import rx.functions.Action0;
import rx.functions.Action1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as tab listener, city-id provider for both presenters, and their shared submit callback.
 */
public class RollNumQueryActivity extends RewriteLifecycleActivity<RollQueryView> implements RadioGroup.OnCheckedChangeListener, RollNumCityIdProvider, RollNumSubmitCallback {
    public static final String EXTRA_KEY_IS_ADD = "extra_key_is_add";
    public static final String EXTRA_KEY_ROLL_NUM__CITY_LIST = "extra_key_roll_num__city_list";

    private RollNumCodePresenter codePresenter;
    private RollNumLoginPresenter loginPresenter;
    private RollNumCityPicker cityPresenter;
    private DialogHelper loadingDialog;
    private ICity currentCity;

    private UserRollNumList userRollNumList;
    private RollNumCityList rollNumCityList;

    /**
     * add comes from EXTRA_KEY_IS_ADD and decides both initContent's branch and how
     * onSubmitSucceed exits.
     */
    private boolean add;
    /**
     * Set by updateCityLoginState and read when the first tab is checked.
     */
    private boolean cityNoLogin;

    private void initContent() {
        // loadData's completion callback can arrive after the activity has started finishing.
        if (isFinishing()) {
            return;
        }
        // Without supported cities, loading is hidden and nothing else is set up.
        if (isCityListEmpty()) {
            mViewIns.hideLoading();
            return;
        }

        if (add || isRollNumListEmpty()) {
            updateCityLoginState();
            // This compares the located city, not the picker's selection, against the list, so the
            // tip can appear even when the picker fell back to a default city.
            if (!isCurrentCityInList()) {
                Dialogs.showTextAnimated(this, mViewIns.getResultText(), "您的城市暂不支持摇号查询", 3000L);
            }
            mViewIns.hideLoading();
        } else {
            Intent intent = new Intent(this, RollNumListActivity.class);
            intent.putExtra(RollNumListActivity.EXTRA_KEY_ROLL_NUM__CITY_LIST, rollNumCityList);
            intent.putExtra(RollNumListActivity.EXTRA_KEY_USER_ROLL_NUM_LIST, userRollNumList);
            startActivity(intent);
            finish();
        }
    }

    private ApiJob<RollNumCityList> createCityListRequest() {
        ApiJob<RollNumCityList> job = new ApiJob<>(ApiRequests.getRollNumCities());
        // The city request shows its own LoadingDialog through its dialog options, tied to the
        // DialogHelper.
        final DialogOptions options = job.getDialogOptions();
        options.setShowDialog(true);
        options.setDialog(new LoadingDialog(this));
        loadingDialog.attachJob(job);
        job.onSuccess(new Action1<RollNumCityList>() {
            @Override
            public void call(RollNumCityList loadedCityList) {
                // On success the list is stored and fills the picker, preselected by
                // findCurrentCity.
                rollNumCityList = loadedCityList;
                cityPresenter.setCityList(loadedCityList);
                cityPresenter.setSelectedCity(findCurrentCity(loadedCityList));
            }
        });
        return job;
    }

    private ApiJob<UserRollNumList> createRollNumListRequest() {
        // Passes 0 as is; the result is only stored here, and initContent reads it later through
        // isRollNumListEmpty.
        ApiJob<UserRollNumList> job = new ApiJob<>(ApiRequests.getRollNums(0));
        job.onSuccess(new Action1<UserRollNumList>() {
            @Override
            public void call(UserRollNumList list) {
                userRollNumList = list;
            }
        });
        return job;
    }

    /**
     * Returns the city whose id matches the located city's id, else the one with id 1, else null.
     * Example: ids [1, 5, 9] with located id 9 gives the id-9 city; located id 3 gives the id-1
     * city; ids [5, 9] with located id 3 gives null.
     */
    private RollNumCity findCurrentCity(RollNumCityList list) {
        RollNumCity defaultCity = null;
        if (list != null && list.getCity_list() != null) {
            for (RollNumCity city : list.getCity_list()) {
                if (city.getCity_id() == 1) {
                    defaultCity = city;
                }
                if (city.getCity_id() == currentCity.getId()) {
                    return city;
                }
            }
        }
        return defaultCity;
    }

    private boolean isCityListEmpty() {
        return rollNumCityList == null || rollNumCityList.getCity_list() == null || rollNumCityList.getCity_list().length == 0;
    }

    private boolean isRollNumListEmpty() {
        return userRollNumList == null || userRollNumList.getRoll_nums() == null || userRollNumList.getRoll_nums().length == 0;
    }

    private boolean isCurrentCityInList() {
        if (rollNumCityList != null && rollNumCityList.getCity_list() != null) {
            for (RollNumCity city : rollNumCityList.getCity_list()) {
                if (city.getCity_id() == currentCity.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateCityLoginState() {
        RollNumCity city = cityPresenter.getSelectedCity();
        // With no selection this is a no-op, and cityNoLogin keeps its previous value.
        if (city == null) {
            return;
        }
        // is_login 1 shows the result area, selects the second tab and sets the city logo; any
        // other value hides the result area and selects the first tab.
        if (city.getIs_login() == 1) {
            this.cityNoLogin = false;
            mViewIns.setResultVisible(true);
            mViewIns.selectSecondTab();
            mViewIns.setLeftDrawable(city.getLogo_url());
        } else {
            this.cityNoLogin = true;
            mViewIns.setResultVisible(false);
            mViewIns.selectFirstTab();
        }
    }

    private void loadData() {
        // The user's roll numbers and the city list are requested together as one set.
        final JobSet jobSet = JobSet.create().add(createRollNumListRequest()).add(createCityListRequest());
        jobSet.setCallbacks(new Action0() {
            @Override
            public void call() {
                mViewIns.setEmptyVisible(false);
                mViewIns.showLoading();
            }
        }, new Action1<PersistList<Result>>() {
            @Override
            public void call(PersistList<Result> list) {
                // An unfinished job on a live screen shows the empty state with its reload button.
                // Otherwise initContent runs, and it returns at once if the activity is finishing.
                if (jobSet.hasUnfinished() && !isFinishing()) {
                    mViewIns.hideLoading();
                    mViewIns.setEmptyVisible(true);
                } else {
                    initContent();
                }
            }
        });
        jobSet.execute();
    }

    private void showCityInfo(boolean loginTabSelected) {
        RollNumCity city = cityPresenter.getSelectedCity();
        if (city == null) {
            return;
        }
        // The login tab shows the city's login info and the code tab its general info, both as
        // HTML.
        mViewIns.setInfoHtml(loginTabSelected ? city.getLogin_info() : city.getInfo());
    }

    @Override
    protected void _onClick(View v) {
        if (v.getId() == R.id.reload_button) {
            // Retries both requests after a failed load.
            loadData();
        } else {
            super._onClick(v);
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        loadingDialog = new DialogHelper(this);
        final RollQueryView rollQueryView = mViewIns;
        rollQueryView.setTabListener(R.id.tab_group, this);
        rollQueryView.setClickListeners(this, R.id.reload_button);
        codePresenter = new RollNumCodePresenter(this, R.id.roll_num_error_text, mViewIns.getRootView());
        loginPresenter = new RollNumLoginPresenter(this, R.id.roll_num_error_text, mViewIns.getRootView());
        cityPresenter = new RollNumCityPicker(this, R.id.roll_num_city_layout, mViewIns.getRootView());
        codePresenter.setCityIdProvider(this);
        loginPresenter.setCityIdProvider(this);
        codePresenter.setSubmitListener(this);
        loginPresenter.setSubmitListener(this);
        // Read once here; findCurrentCity and isCurrentCityInList compare against this city's id
        // later.
        currentCity = LocationManager2.getInstance().getCurrentCity();
        // Selected before the lists are known; updateCityLoginState may switch to the first tab
        // later.
        rollQueryView.selectSecondTab();
        this.add = getIntent().getBooleanExtra(EXTRA_KEY_IS_ADD, false);
    }

    @Override
    public void _onCreateAndInitialized(List<Result> tasks) {
        super._onCreateAndInitialized(tasks);
        // When the intent supplies cities, no network load runs and userRollNumList stays null.
        // initContent then sees no saved numbers and keeps the user on this screen.
        Serializable list = getIntent().getSerializableExtra(EXTRA_KEY_ROLL_NUM__CITY_LIST);
        if (list instanceof RollNumCityList) {
            this.rollNumCityList = (RollNumCityList) list;
        }
        if (isCityListEmpty()) {
            loadData();
        } else {
            cityPresenter.setCityList(rollNumCityList);
            cityPresenter.setSelectedCity(findCurrentCity(rollNumCityList));
            initContent();
        }
    }

    @Override
    public void _onResume() {
        // The page-view event is sent only in add mode.
        super._onResume();
        if (add) {
            SensorsTracker.create("appPageBrowsing")
                    .putString(AnalyticsEventKeys.Common.subordinateChannel, "微车通用")
                    .putString(AnalyticsEventKeys.Common.pageName, "添加摇号信息页面")
                    .send();
        }
    }

    @Override
    public int getCurrentRollNumCityId() {
        // Returns 0 when the picker has no selection.
        RollNumCity city = cityPresenter.getSelectedCity();
        if (city != null) {
            return city.getCity_id();
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 carries the chosen city ids from a picker, and the
        // login state is refreshed only if one of those ids matched. The super call also happens
        // only inside this check.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 100) {
                ArrayList cityIds = (ArrayList) data.getSerializableExtra("EXTRA_RESULT_CITIES");
                if (cityPresenter.selectCityFromIds(cityIds)) {
                    updateCityLoginState();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            // Login tab: the login presenter's view becomes the main view, and its error text is
            // refreshed before the login info is shown.
            case R.id.second_radio:
                mViewIns.setMainView(loginPresenter.getView());
                loginPresenter.refreshError();
                showCityInfo(true);
                break;
            case R.id.first_radio:
                // Code tab: for cities without login, the code view built with false goes into the
                // alternate slot; otherwise the view built with true becomes the main view.
                if (cityNoLogin) {
                    mViewIns.setAlternateView(codePresenter.getView(false));
                } else {
                    mViewIns.setMainView(codePresenter.getView(true));
                }
                codePresenter.refreshError();
                showCityInfo(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSubmitSucceed(UserRollNumList userRollNumList) {
        // In add mode, RollNumListActivity started this screen with REQUEST_ADD_ROLL_NUM, so it
        // receives the list as the result. Otherwise this screen starts the list screen itself
        // with both lists and finishes.
        if (add) {
            Intent intent = new Intent();
            intent.putExtra(RollNumListActivity.EXTRA_KEY_USER_ROLL_NUM_LIST, userRollNumList);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, RollNumListActivity.class);
            intent.putExtra(RollNumListActivity.EXTRA_KEY_ROLL_NUM__CITY_LIST, rollNumCityList);
            intent.putExtra(RollNumListActivity.EXTRA_KEY_USER_ROLL_NUM_LIST, userRollNumList);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected RollQueryView getViewIns() {
        return new RollQueryView(this);
    }
}
