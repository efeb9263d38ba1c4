package cn.briletia.oil.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFragment;
import cn.briletia.oil.activity.OilStationMessageListActivity;

/**
 * 加油站页：列表（OilListInnerFragment）和地图（OilMapInnerFragment）两种模式，标题栏显示城市内优惠油站的数量，
 * 油站通知入口在有新通知时显示红点。两个子页面都保留，切换时只显示其一。
 */
public class OilStationsFragment extends BaseFragment {
    private static final String TAG_LIST = "oil_station_list";
    private static final String TAG_MAP = "oil_station_map";
    private static final String KEY_MESSAGE_VIEWED_TIME = "key_oil_station_message_viewed_time_";

    private TextView countText;
    private ImageView modeButton;
    private View messageFlag;
    private View loadingView;
    private boolean mapMode;
    private int messageUpdateTime;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_oil_stations;
    }

    @Override
    protected void initViews() {
        super.initViews();
        countText = findView(R.id.tv_station_count);
        modeButton = findView(R.id.iv_switch_mode);
        messageFlag = findView(R.id.view_message_flag);
        loadingView = findView(R.id.pb_loading);
        modeButton.setOnClickListener(this);
        findView(R.id.layout_station_message).setOnClickListener(this);
        showMode(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_switch_mode) {
            showMode(!mapMode);
        } else if (v.getId() == R.id.layout_station_message) {
            saveMessageViewedTime();
            startActivity(new Intent(getActivity(), OilStationMessageListActivity.class));
        } else {
            super.onClick(v);
        }
    }

    /**
     * 显示列表或地图；子页面第一次显示时创建，参数与本页相同
     */
    private void showMode(boolean map) {
        mapMode = map;
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment list = manager.findFragmentByTag(TAG_LIST);
        Fragment mapFragment = manager.findFragmentByTag(TAG_MAP);
        Fragment shown = map ? mapFragment : list;
        if (shown == null) {
            shown = Fragment.instantiate(getActivity(), map ? OilMapInnerFragment.class.getName()
                    : OilListInnerFragment.class.getName(), getArguments());
            transaction.add(R.id.fragment_container, shown, map ? TAG_MAP : TAG_LIST);
        } else {
            transaction.show(shown);
        }
        Fragment hidden = map ? list : mapFragment;
        if (hidden != null) {
            transaction.hide(hidden);
        }
        transaction.commitAllowingStateLoss();
        modeButton.setImageResource(map ? R.drawable.icon_oil_mode_list : R.drawable.icon_oil_mode_map);
        setLoading(false);
    }

    /**
     * 城市内优惠油站的总数，0 表示不显示
     */
    public void setTotalStationCount(int count) {
        if (countText == null) return;
        countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        countText.setText(getString(R.string.oil_station_count, count));
    }

    /**
     * 最新油站通知的时间（秒），晚于上次查看通知的时间时显示红点
     */
    public void setMessageUpdateTime(int updateTime) {
        messageUpdateTime = updateTime;
        if (messageFlag == null) return;
        int viewedTime = PreferenceUtils.getInt(messageViewedKey(), 0);
        messageFlag.setVisibility(updateTime > viewedTime ? View.VISIBLE : View.GONE);
    }

    public void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void saveMessageViewedTime() {
        PreferenceUtils.putInt(messageViewedKey(), messageUpdateTime);
        messageFlag.setVisibility(View.GONE);
    }

    private String messageViewedKey() {
        return PrefKeys.getKey(KEY_MESSAGE_VIEWED_TIME + AccountManager.getInstance().getAccountKey());
    }
}
