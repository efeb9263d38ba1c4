/*
 * Share page where the user picks one of three moods (0 good, 1 normal, 2 bad) for a vehicle's
 * violation summary and then sends the page to a share channel. initViews finds the views first,
 * then readArguments binds the vehicle totals, the share button images and the per-mood share
 * configs. It also reveals each mood that has a config and selects the first one. A bottom panel
 * slides between collapsed and expanded states, and an open panel closes itself after 5 seconds
 * through a Handler task that onDestroy clears. Sharing is delegated to the hosting
 * ViolationShareActivity, which reports back through onShareSuccess.
 */
package cn.briletia.violation.activity.vio;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.BaseFragment;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.share.ShareChannel;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vio.SingleViolationListShareConfig;
import cn.briletia.violation.model.beans.violation.vio.ViolationShareEntranceConfig;

import java.util.List;

public class ChooseMoodFragment extends BaseFragment implements ScreenshotSource, ShareResultListener {
    /**
     * Cast from getActivity in initViews, so the fragment must be hosted by
     * ViolationShareActivity.
     */
    private ViolationShareActivity shareActivity;
    private View overlayView;
    private TextView titleView;
    private ImageView moodImage;

    private ImageView selectedIcon;
    private TextView violationCountView;
    private TextView violationPointsView;
    private TextView violationFineView;
    private TextView recordTitle;
    private View collapsedPanel;
    private View expandedPanel;
    private ImageView wechatShareButton;
    private ImageView momentsShareButton;
    private Vehicle vehicle;
    /**
     * Both arrays are indexed by mood. moodViews holds the large per-mood views, of which only the
     * selected one is shown, and availableMoodViews holds the small clickable views that choose a
     * mood.
     */
    private View[] moodViews;
    private View[] availableMoodViews;

    private List<SingleViolationListShareConfig> shareInfos;
    private ViolationShareEntranceConfig entranceConfig;
    private Handler handler;
    /**
     * -1 means nothing is selected yet; in that case onShareSuccess logs no mood event.
     */
    private int selectedMood = -1;
    /**
     * Icon for the selected mood, indexed by mood value, so moods must stay within 0 to 2.
     */
    private int[] moodIconResIds = new int[]{
            R.drawable.icon_mood_smile, R.drawable.icon_mood_normal, R.drawable.icon_mood_unhappy
    };

    /**
     * Posted 5000 ms after expandPanel opens the panel; it collapses the panel only if it is still
     * open by then.
     */
    private Runnable autoCollapseTask = new Runnable() {
        @Override
        public void run() {
            if (expandedPanel.getVisibility() == View.VISIBLE) {
                collapsePanel();
            }
        }
    };

    private void collapsePanel() {
        // Removes any pending auto-collapse so it cannot fire after a manual collapse or a later
        // expand.
        handler.removeCallbacks(autoCollapseTask);
        if (expandedPanel.getVisibility() == View.VISIBLE) {
            // Skips the swap once the fragment is no longer attached.
            if (getActivity() == null) return;
            Animation slideIn = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_in_from_top);
            Animation slideOut = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_out_bottom);
            // Visibility is swapped before the animations start, so the collapsed panel slides in
            // while the expanded one slides out.
            expandedPanel.setVisibility(View.INVISIBLE);
            collapsedPanel.setVisibility(View.VISIBLE);
            collapsedPanel.startAnimation(slideIn);
            expandedPanel.startAnimation(slideOut);
        }
    }

    /**
     * Negative values print as a dash: 200 gives "200元" and -1 gives "-元".
     */
    private String formatFine(int violationFine) {
        return (violationFine >= 0 ? Integer.toString(violationFine) : "-") + "元";
    }

    private String formatPoints(int violationPoints) {
        return (violationPoints >= 0 ? Integer.toString(violationPoints) : "-") + "分";
    }

    /**
     * Returns the first config whose mood matches, or null if none does; shareInfos must be
     * non-null here.
     */
    private SingleViolationListShareConfig findShareInfoByMood(int mood) {
        for (SingleViolationListShareConfig shareInfo : shareInfos) {
            if (mood == shareInfo.getMood()) {
                return shareInfo;
            }
        }
        return null;
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        // The vehicle must be present, because bindVehicleSummary reads it without a null check.
        vehicle = (Vehicle) arguments.getSerializable("arg_violation_vehicle");
        bindVehicleSummary();
        entranceConfig = (ViolationShareEntranceConfig) arguments
                .getSerializable("arg_violation_entrance_config");
        // Without an entrance config, the share buttons keep whatever image they already have.
        if (entranceConfig != null) {
            ImageLoader.loadUrlInFragment(this, entranceConfig.getSend_to_chat_button()).into(wechatShareButton);
            ImageLoader.loadUrlInFragment(this, entranceConfig.getShare_in_moments_button()).into(momentsShareButton);
        }
        shareInfos = (List<SingleViolationListShareConfig>) arguments
                .getSerializable("arg_violation_share_infos");
        // With no share configs, no mood is revealed or selected.
        if (shareInfos != null && shareInfos.size() > 0) {
            showAvailableMoods();
        }
    }

    private void showAvailableMoods() {
        for (SingleViolationListShareConfig shareInfo : shareInfos) {
            // Moods outside 0 to 2 have no view and are skipped.
            if (shareInfo.getMood() >= availableMoodViews.length || shareInfo.getMood() < 0) continue;
            View moodView = availableMoodViews[shareInfo.getMood()];
            moodView.setVisibility(View.VISIBLE);
        }
        // 找到第一个 mood 并选中，如果都为 gone，没有 availableMoodViews 则什么都不做
        for (int i = 0; i < availableMoodViews.length; i++) {
            if (availableMoodViews[i].getVisibility() == View.VISIBLE) {
                selectMood(i);
                break;
            }
        }
    }

    private void bindVehicleSummary() {
        recordTitle.setText(String.format("%s历史违章记录", MartinStringUtils.maskTail(vehicle.getLicense_plate_num())));
        violationCountView.setText(String.format("%d次", vehicle.getTotal_violation_count()));
        // Negative point or fine totals show as a dash through formatPoints and formatFine.
        violationPointsView.setText(formatPoints(vehicle.getTotal_violation_points()));
        violationFineView.setText(formatFine(vehicle.getTotal_violation_fine()));
    }

    public static ChooseMoodFragment newInstance(Bundle data) {
        ChooseMoodFragment fragment = new ChooseMoodFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Used by the mood clicks, so picking a mood also closes the expanded panel.
     */
    private void selectMoodAndCollapse(int mood) {
        selectMood(mood);
        collapsePanel();
    }

    private void expandPanel() {
        // Acts only when the panel is collapsed, so repeated taps neither restart the animation
        // nor post a second auto-collapse.
        if (expandedPanel.getVisibility() != View.VISIBLE) {
            if (getActivity() == null) return;
            Animation slideIn = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_in_from_bottom);
            Animation slideOut = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_out_to_top);
            collapsedPanel.setVisibility(View.INVISIBLE);
            expandedPanel.setVisibility(View.VISIBLE);
            collapsedPanel.startAnimation(slideOut);
            expandedPanel.startAnimation(slideIn);
            handler.postDelayed(autoCollapseTask, 5000);
        }
    }

    private void selectMood(int mood) {
        // Selecting the current mood again does nothing. mood must be 0 to 2 because it indexes
        // moodViews and moodIconResIds.
        if (selectedMood != mood) {
            selectedMood = mood;
            for (int i = 0; i < moodViews.length; i++) {
                moodViews[i].setVisibility(i == mood ? View.VISIBLE : View.GONE);
            }
            SingleViolationListShareConfig shareInfo = findShareInfoByMood(mood);
            // Without a config for this mood, the image and title keep their previous content, but
            // the icon below still changes.
            if (shareInfo != null) {
                ImageLoader.loadUrlInFragment(this, shareInfo.getInfo().getImage_url()).into(moodImage);
                titleView.setText(shareInfo.getInfo().getTitle());
            }
            selectedIcon.setImageResource(moodIconResIds[mood]);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_mood;
    }

    @Override
    protected void initViews() {
        // Cast once here; onClick relies on it for sharing.
        shareActivity = (ViolationShareActivity) getActivity();
        handler = new Handler();
        overlayView = findView(R.id.bottom_panel_public_part);
        // The fragment handles all of these clicks in onClick. Tapping this overlay collapses the
        // panel, and the same view is what getShareView hands out for sharing.
        overlayView.setOnClickListener(this);
        titleView = (TextView) findView(R.id.title);
        moodImage = (ImageView) findView(R.id.mood_image);
        selectedIcon = (ImageView) findView(R.id.top_mood_icon);

        recordTitle = (TextView) findView(R.id.vehicle_plate_num_card);
        recordTitle.getPaint().setFakeBoldText(true);
        violationCountView = (TextView) findView(R.id.violation_count);
        violationPointsView = (TextView) findView(R.id.violation_points);
        violationFineView = (TextView) findView(R.id.violation_fine);
        collapsedPanel = findView(R.id.bottom_collapsed_panel);
        wechatShareButton = (ImageView) findView(R.id.wechat_share);
        momentsShareButton = (ImageView) findView(R.id.moments_share);
        View triangle = findView(R.id.triangle);
        View choosePanelTrigger = findView(R.id.choose_mood_trigger);
        Animation bounce = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.bounce);
        triangle.startAnimation(bounce);
        triangle.setOnClickListener(this);
        choosePanelTrigger.setOnClickListener(this);
        wechatShareButton.setOnClickListener(this);
        momentsShareButton.setOnClickListener(this);

        expandedPanel = findView(R.id.bottom_expanded_panel);
        View moodGood = findView(R.id.mood_good_view);
        View moodNormal = findView(R.id.mood_normal_view);
        View moodBad = findView(R.id.mood_bad_view);

        View bigMoodGood = findView(R.id.mood_good_with_panel);
        View bigMoodNormal = findView(R.id.mood_normal_with_panel);
        View bigMoodBad = findView(R.id.mood_bad_with_panel);

        // The order matches the mood values 0, 1 and 2 used by onClick, selectMood and the share
        // configs.
        availableMoodViews = new View[]{moodGood, moodNormal, moodBad};
        moodViews = new View[]{bigMoodGood, bigMoodNormal, bigMoodBad};

        moodGood.setOnClickListener(this);
        moodBad.setOnClickListener(this);
        moodNormal.setOnClickListener(this);

        // Runs last because binding the arguments needs every view found above.
        readArguments();
    }

    @Override
    public void onClick(View v) {
        // Every branch except the overlay's logs an event through LogManager before acting; other
        // ids go to BaseFragment.onClick.
        switch (v.getId()) {
            case R.id.triangle:
            case R.id.choose_mood_trigger:
                LogManager.getInstance(AppContext.getContext()).logEvent("1212");
                expandPanel();
                break;
            case R.id.mood_good_view:
                LogManager.getInstance(AppContext.getContext()).logEvent("1213");
                selectMoodAndCollapse(0);
                break;
            case R.id.mood_normal_view:
                LogManager.getInstance(AppContext.getContext()).logEvent("1214");
                selectMoodAndCollapse(1);
                break;
            case R.id.mood_bad_view:
                LogManager.getInstance(AppContext.getContext()).logEvent("1215");
                selectMoodAndCollapse(2);
                break;
            case R.id.bottom_panel_public_part:
                collapsePanel();
                break;
            case R.id.wechat_share:
                LogManager.getInstance(AppContext.getContext()).logEvent("1224");
                shareActivity.share(ShareChannel.WEIXIN, this);
                break;
            case R.id.moments_share:
                LogManager.getInstance(AppContext.getContext()).logEvent("1225");
                shareActivity.share(ShareChannel.FRIEND_CIRCLE, this);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-collapse so it cannot touch the panels after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View getShareView() {
        return overlayView;
    }

    @Override
    public int getDelay() {
        return R.drawable.choose_mood_share_image;
    }

    @Override
    public void onShareSuccess(ShareChannel channel) {
        if (channel == ShareChannel.WEIXIN) {
            LogManager.getInstance(AppContext.getContext()).logEvent("1219");
        } else if (channel == ShareChannel.FRIEND_CIRCLE) {
            LogManager.getInstance(AppContext.getContext()).logEvent("1220");
        }
        switch (selectedMood) {
            case 0:
                LogManager.getInstance(AppContext.getContext()).logEvent("1216");
                break;
            case 1:
                LogManager.getInstance(AppContext.getContext()).logEvent("1217");
                break;
            case 2:
                LogManager.getInstance(AppContext.getContext()).logEvent("1218");
                break;
            default:
                break;
        }
    }

    @Override
    public void onShareFailure(ShareChannel channel) {

    }
}
