/*
 * Shows one vehicle's violations as a pull-to-refresh, paged list whose first row is a summary
 * header, together with a status banner, an empty-state panel, a 122 account verification prompt,
 * a recall banner, two ad text links and a bottom guide. Data arrives in stages: loadViolations
 * renders the cached first page, then refreshData either waits on a pending vehicle request or
 * asks the PageLoader to reload. The reload task replaces the vehicle and goes through
 * refreshVehicleData into updateVehicleUi, which picks the banner text, the verify layout and the
 * empty-state status. The fields vehicle, listAd and loadCount are shared by all these paths and
 * are overwritten by whichever task finishes last. The host activity must implement
 * ViolationListCallback, and VehicleFlagEvents for the same vehicle id trigger either a local
 * re-render or a full refresh.
 */
package cn.briletia.violation.activity.vio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.AppContext;
import cn.briletia.common.cache.api.APICache;
import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.base.BaseFragment2;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.TaskDispatcher;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.ColorPalette;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.PrefUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.AlwaysMarqueeTextView;
import cn.briletia.martin.widget.BaseViewHolderAdapter;
import cn.briletia.martin.widget.SwitchableImageView;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageable.listview.ListAdapterHelper;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.martin.widget.pageable.binder.PageLoaderViewHolder;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.indicator.FlipArrowIndicator;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableListView;
import cn.briletia.violation.activity.vehicle.AlarmDialogActivity;
import cn.briletia.violation.model.beans.recall.ReCallVehicle;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.Web122AccountStatus;
import cn.briletia.violation.model.beans.violation.vio.Violation;
import cn.briletia.violation.model.beans.violation.vio.ViolationInterest;
import cn.briletia.violation.model.beans.violation.vio.ViolationListAd;
import cn.briletia.violation.model.event.violation.VehicleFlagEvent;
import cn.briletia.violation.mvp.presenter.recall.VehicleReCallQueryActivity;
import cn.briletia.violation.mvp.presenter.recall.VehicleReCallQueryResultActivity;
import cn.briletia.violation.mvp.presenter.ticket.VerifyTicketNumActivity;
import cn.briletia.violation.mvp.presenter.violation.account.DataSourceAccountVerifyDialog;
import cn.briletia.violation.mvp.vehicle.AddVehicleActivityNew;
import cn.briletia.violation.util.FromType;
import cn.briletia.violation.util.VehicleUtils;

import com.kwad.sdk.R;

import app.base.api.AdApi;
import app.vehicle.manager.VehicleManager;
import app.vehicle.manager.ViolationRepo;
import app.violation.vehicle.task.VehicleQueryTask;
import app.violation.vehicle.task.ViolationListTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as item-click listener for the list, as callback for the PageLoader (which asks it for
 * reload and append tasks), and as click listener for the banner, ad, reminder, verify and recall
 * views, whose ids are matched in onClickSuper.
 */
public class ViolationListFragment extends BaseFragment2
        implements AdapterView.OnItemClickListener, PageLoader.PageLoaderCallback, View.OnClickListener {
    /**
     * Contract with the host activity; onAttach casts the activity to it, so a host that does not
     * implement it fails when the fragment attaches. updateVehicleUi passes it each non-null
     * vehicle and tells it whether the verify layout is on screen.
     */
    public interface ViolationListCallback {
        void onVehicleInfoRefresh(Vehicle vehicle);
        void setPayVerifyRequired(boolean required);
    }

    /**
     * Summary row at adapter position 0, built from the vehicle's unhandled count, points and
     * fine, plus an entry that opens ticket verification.
     */
    private class VehicleHeaderHolder extends BaseViewHolderAdapter.ViewHolder {
        private TextView countText;
        private TextView pointsText;
        private TextView fineText;
        private View payTag;

        public VehicleHeaderHolder(View itemView) {
            super(itemView);

            countText = itemView.findViewById(R.id.summary_count_text);
            pointsText = itemView.findViewById(R.id.summary_points_text);
            fineText = itemView.findViewById(R.id.summary_fine_text);
            payTag = itemView.findViewById(R.id.ticket_payment_entry);
            // Same logging and navigation as the payBanner case in onClickSuper; it is wired here
            // because this entry lives in a row the adapter inflates, not in rootView.
            payTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.getInstance(AppContext.getContext()).logEvent("1976");
                    trackElementClick("违章列表页-处罚决定书入口");
                    openTicketVerify();
                }
            });
        }
    }

    /**
     * Row for one violation; its views are rebound on every bindViolationItem call.
     */
    private class ViolationItemHolder extends BaseViewHolderAdapter.ViewHolder {
        public TextView statusText;
        public TextView typeText;
        public TextView timeText;
        public TextView addressText;
        public TextView pointsText;
        public TextView fineText;
        public TextView acceptableTag;
        public ImageView payButton;

        public ViolationItemHolder(View itemView) {
            super(itemView);

            statusText = itemView.findViewById(R.id.vio_status_text);
            typeText = itemView.findViewById(R.id.type_name_text);
            timeText = itemView.findViewById(R.id.time);
            addressText = itemView.findViewById(R.id.vio_address_text);
            pointsText = itemView.findViewById(R.id.vio_points_text);
            fineText = itemView.findViewById(R.id.vio_fine_text);
            acceptableTag = itemView.findViewById(R.id.acceptable_tag);
            payButton = itemView.findViewById(R.id.pay_button);

            // The pay button only shows the shared popup under itself; opening ticket verification
            // happens when the popup is tapped.
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupAt(payButton);
                }
            });
        }
    }

    /**
     * Row 0 is the vehicle header and rows 1..n are violations. The list given to the constructor
     * is kept by reference, so the fragment's violations field and this adapter share one list
     * when it is non-null; loadViolations relies on that by adding to the field and only calling
     * notifyDataSetChanged.
     */
    private class ViolationAdapter extends BaseViewHolderAdapter<BaseViewHolderAdapter.ViewHolder> implements
            AdapterItemListener<Violation> {
        private List<Violation> violationList;

        /**
         * getItemViewType returns these ids and getViewTypeCount reports 2 to match them.
         */
        private final int typeHeader = 0;
        private final int typeItem = 1;

        /**
         * Resolved once from the application context: handled violations are drawn in the
         * additional color, unhandled ones in the default input color.
         */
        private final int additionalTextColor;
        private final int unhandledTextColor;

        public ViolationAdapter(List<Violation> violations) {
            additionalTextColor =
                    AppContext.getContext().getResources().getColor(cn.briletia.core.R.color.text_color_additional);
            unhandledTextColor =
                    AppContext.getContext().getResources().getColor(R.color.input_text_default);
            this.violationList = violations;
            // A null list is swapped for a new empty one, so violationList is non-null from here
            // on; in that case the adapter no longer shares its list with the fragment.
            if (violations == null) {
                this.violationList = new ArrayList<>();
            }
        }

        /**
         * Clears and refills in place rather than swapping the reference, so the list stays shared
         * with the fragment; a null argument leaves the current rows untouched.
         */
        public void replaceViolations(List<Violation> violations) {
            if (violationList == null || violations == null) {
                return;
            }

            violationList.clear();
            violationList.addAll(violations);
            notifyDataSetChanged();
        }

        /**
         * A null argument is ignored; an empty one adds nothing but still triggers a redraw.
         */
        public void appendViolations(List<Violation> violations) {
            if (violationList == null || violations == null) {
                return;
            }

            violationList.addAll(violations);
            notifyDataSetChanged();
        }

        /**
         * Empties the shared list itself, so the fragment's violations field is emptied as well.
         */
        @Override
        public void clearData() {
            if (violationList == null) {
                return;
            }
            violationList.clear();
            notifyDataSetChanged();
        }

        /**
         * The header row only exists when there is at least one violation: no violations gives 0
         * rows, three violations give 4 rows.
         */
        @Override
        public int getCount() {
            if (violationList == null || violationList.isEmpty()) {
                return 0;
            }

            return violationList.size() + 1;
        }

        /**
         * Position 0 returns the fragment's current vehicle field, read at call time so it follows
         * the latest task result; position p from 1 returns violation p-1. With three violations,
         * position 3 returns index 2 and position 4 returns null.
         */
        @Override
        public Object getItem(int position) {
            if (position > violationList.size()) {
                return null;
            } else if (position == 0) {
                return vehicle;
            } else {
                return violationList.get(position - 1);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? typeHeader : typeItem;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public List<Violation> getViolationList() {
            return violationList;
        }

        /**
         * Negative values are shown as the unknown placeholder text: -1 gives "未知", 12 gives "12".
         */
        private String formatPoints(int points) {
            return points >= 0 ? Integer.toString(points) : "未知";
        }

        /**
         * Same rule with a currency sign: 200 gives "￥200", -1 gives the placeholder.
         */
        private String formatFine(int fine) {
            return fine >= 0 ? "￥" + Integer.toString(fine) : "未知";
        }

        /**
         * When the vehicle field is null, getItem(0) is not a Vehicle, so only the payment entry
         * is hidden and the summary texts keep what they held before.
         */
        private void bindVehicleHeader(VehicleHeaderHolder holder, int position) {
            Object item = getItem(position);
            if (!(item instanceof Vehicle)) {
                holder.payTag.setVisibility(View.GONE);
                return;
            }

            Vehicle vehicle = (Vehicle) item;
            holder.countText.setText(Integer.toString(vehicle.getUnhandled_violation_count()));
            holder.pointsText.setText(formatPoints(vehicle.getUnhandled_violation_points()));
            holder.fineText.setText(formatFine(vehicle.getUnhandled_violation_fine()));
            holder.payTag.setVisibility(vehicle.isTicket_payment_available() ? View.VISIBLE : View.GONE);
        }

        private void bindViolationItem(ViolationItemHolder holder, int position) {
            // Positions reaching this method are 1 or more, so getItem returns a Violation here.
            Violation violation = (Violation) getItem(position);
            holder.statusText.setText(violation.getViolation_status());
            int paletteColor = ColorPalette.getPaletteColor(violation.getViolation_status_color());
            holder.statusText.setTextColor(paletteColor);

            holder.typeText.setText(violation.getViolation_type());
            // Violation time is in seconds and is multiplied by 1000L in long arithmetic before
            // formatting, e.g. 60 becomes 60000 ms; a value of 0 or below shows an empty time.
            if (violation.getViolation_time() > 0) {
                String dateString =
                        TimeUtils3.formatDateTime(violation.getViolation_time() * 1000L);
                holder.timeText.setText(dateString);
            } else {
                holder.timeText.setText("");
            }

            holder.addressText.setText("" + violation.getViolation_address());
            holder.pointsText.setText("扣分 " + formatPoints(violation.getViolation_points()));
            holder.fineText.setText("罚款 " + formatFine(violation.getViolation_fine()));

            // Three outcomes: no tip keeps the tag's space but hides it (INVISIBLE) and hides the
            // pay button; a payable violation gets the selected tag and no pay button; a
            // non-payable one gets the unselected tag and a pay button that depends on the
            // vehicle.
            if (violation.isShow_acceptable_tip()) {
                holder.acceptableTag.setVisibility(View.VISIBLE);
                if (violation.isAcceptable()) {
                    holder.acceptableTag.setText("可代缴");
                    holder.acceptableTag.setSelected(true);
                    holder.payButton.setVisibility(View.GONE);
                } else {
                    holder.acceptableTag.setText("暂不可代缴");
                    holder.acceptableTag.setSelected(false);
                    // In the not-payable branch the pay button follows the vehicle's ticket
                    // payment availability.
                    holder.payButton.setVisibility(vehicle == null ? View.GONE :
                            (vehicle.isTicket_payment_available() ? View.VISIBLE : View.GONE));
                }
            } else {
                holder.acceptableTag.setVisibility(View.INVISIBLE);
                holder.payButton.setVisibility(View.GONE);
            }

            // Both branches set all three colors because rows are reused through view holders;
            // setting only one branch would leave another row's colors behind.
            if (violation.isViolation_handled()) {
                holder.typeText.setTextColor(additionalTextColor);
                holder.pointsText.setTextColor(additionalTextColor);
                holder.fineText.setTextColor(additionalTextColor);
            } else {
                holder.typeText.setTextColor(unhandledTextColor);
                holder.pointsText.setTextColor(unhandledTextColor);
                holder.fineText.setTextColor(unhandledTextColor);
            }
        }

        /**
         * Inflates with the activity while attached, otherwise with the application context; the
         * view type decides between the violation row and the header row.
         */
        @Override
        public BaseViewHolderAdapter.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
            if (viewType == typeItem) {
                View view = View.inflate(getActivity() == null ? AppContext.getContext() :
                        getActivity(), R.layout.item_violation,
                        null);
                return new ViolationItemHolder(view);
            } else {
                View view = View.inflate(getActivity() == null ? AppContext.getContext() :
                        getActivity(), R.layout.item_violation_vehicle_header,
                        null);
                return new VehicleHeaderHolder(view);
            }
        }

        /**
         * The holder class always matches here because createViewHolder builds it from the same
         * getItemViewType result.
         */
        @Override
        public void bindViewHolder(BaseViewHolderAdapter.ViewHolder holder, int position) {
            if (getItemViewType(position) == typeHeader) {
                bindVehicleHeader((VehicleHeaderHolder) holder, position);
            } else {
                bindViolationItem((ViolationItemHolder) holder, position);
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. It also carries the posted refreshTicker and marquee runnables, and _onDestroy
     * removes everything queued on it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 20 and a String obj produce a toast, and only while the
            // fragment has an activity; any other message is ignored.
            int what = msg.what;
            String str_msg = null;
            if (msg.obj instanceof String) {
                str_msg = (String) msg.obj;
            }

            if (what == 20 && str_msg != null) {
                if (getActivity() != null) {
                    ToastUtils.makeText(getActivity(), str_msg).show();
                }
            }
        }
    };

    // Updates the refreshing hint with the elapsed time and reschedules itself.
    private Runnable refreshTicker = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is measured from lastLoadTime, set in refreshData. The runnable posts
            // itself again every 10 ms until refreshVehicleData, an append result, a reload
            // failure or _onDestroy removes it; e.g. 15000 ms after the refresh started,
            // updateRefreshText picks its second hint.
            long elapsed = System.currentTimeMillis() - lastLoadTime;
            updateRefreshText(elapsed);
            uiHandler.postDelayed(ViolationListFragment.this.refreshTicker, 10L);
        }
    };

    /**
     * Preference key holding the id of the last remote guidance the user opened;
     * shouldShowGuidance compares against it with -1 as the default.
     */
    private final String bottomGuideKey = "key_violations_bottom_guide_id";

    /**
     * Set to the activity in onCreateView and passed to the tasks, the preference helpers and the
     * intents built here.
     */
    private Context context;
    private View rootView;
    private TextView bannerText;
    private PullRefreshLayout refreshLayout;
    private FlipArrowIndicator refreshIndicator;
    private PullableListView listView;
    private ViolationAdapter adapter;
    /**
     * Built in setupRefresh; until then it is null, so refreshData and showAccountVerifyDialog's
     * success callback depend on setupRefresh having run.
     */
    private PageLoader listPresenter;

    private LinearLayout headerLayout;
    private LinearLayout verifyLayout;
    private TextView verifyStatusText;
    private TextView verifyDescText;
    private TextView verifyButton;

    private PopupWindow popupWindow;
    /**
     * Measured width of the pay popup, used in showPopupAt to shift the popup left of its anchor.
     */
    private int popupAnchorX;

    private View payBanner;
    private View emptyView;
    private View recallBanner;

    private ImageView recallIcon;
    private TextView recallText;
    private ImageView recallCloseButton;

    private TextView reminderText;
    private AlwaysMarqueeTextView marqueeText;
    private View dividerView;
    private SwitchableImageView switchImage;
    private ViolationInterestView interestView;

    private View adTopView;
    private View adEmptyView;
    private ImageView adIconTop;
    private ImageView adIconEmpty;
    private TextView adTitleTop;
    private TextView adTitleEmpty;
    private ViolationListAd listAd;

    /**
     * Loads the vehicle when only its id is known; it is cancelled in _onDestroy.
     */
    private ViolationListTask vehicleTask;
    /**
     * Fetches interest content for the empty state; its listener reads the result from this field.
     */
    private VehicleQueryTask firstPageTask;
    /**
     * Created by createAppendPageTask for each further page, and cancelled in _onDestroy.
     */
    private ViolationListTask appendTask;
    /**
     * Created by createReloadPageTask for each full reload, and cancelled in _onDestroy.
     */
    private ViolationListTask reloadTask;

    /**
     * Current vehicle snapshot. It comes from arguments or saved state, and is replaced by
     * vehicleTask, append and reload results and VehicleFlagEvents; getItem(0) and
     * onSaveInstanceState read it.
     */
    private Vehicle vehicle = null;
    /**
     * Id from the arguments, or 0 if none; setupRefresh overwrites it with the vehicle's id, and
     * VehicleFlagEvents are matched against it.
     */
    private int vehicleId;
    /**
     * True when the arguments say the screen was opened after adding a vehicle. While it is true
     * and recall info exists, the recall banner replaces the top ad; clicking or closing the
     * banner clears it.
     */
    private boolean fromAddVehicle = false;
    private FromType fromType;
    /**
     * Shared with the adapter created in setupRefresh, so adding to it changes the rows.
     */
    private List<Violation> violations = new ArrayList<>();

    /**
     * Page counter passed to the list tasks. A reload resets it to 0, and refreshVehicleData and
     * each successful append increment it: after a reload it becomes 1, so the first append
     * requests 1 and then sets 2.
     */
    private int loadCount = 0;

    private long lastLoadTime = 0;

    private ViolationListCallback callback;

    /**
     * Refreshed from remote config on each shouldShowGuidance call and read later by the bottom
     * guide click, so the click uses the guidance that was last checked.
     */
    private GlobalConfig.SimpleGuidance guidance;
    /**
     * 0 means no guide shown, constantOne the complete-vehicle-info guide and constantTwo the
     * remote guidance; the bottom guide click branches on it.
     */
    private int bottomGuideMode = 0;
    /**
     * Starts at 0 and goes up after each successful interest load, so the next load asks for the
     * following page.
     */
    private int interestPage;

    private final int constantOne = 1;
    private final int constantTwo = 2;

    /**
     * Sends an element-click event with the page name fixed to this list page.
     */
    private void trackElementClick(String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "违章列表页")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .send();
    }

    /**
     * isTop chooses between the top and the middle text-link module label; the position is always
     * sent as 0.
     */
    private void trackAdConfigClick(boolean isTop, String url) {
        SensorsTracker.create("adConfigurationClick")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "违章列表结果页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, isTop ? "违章列表结果页-顶部文字链" : "违章列表结果页-中部文字链")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, 0)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, "文字链")
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, url)
                .send();
    }

    /**
     * Same fields as the click event, sent each time updateAdVisibility shows a link.
     */
    private void trackAdConfigShow(boolean isTop, String url) {
        SensorsTracker.create("adConfigurationShow")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "违章列表结果页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, isTop ? "违章列表结果页-顶部文字链" : "违章列表结果页-中部文字链")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, 0)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, "文字链")
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, url)
                .send();
    }

    /**
     * hasRecall holds only when recall info exists, says recalled and has status 0. It picks the
     * background, icon, text and logged event. The vehicle must be non-null; updateAdVisibility
     * only calls this after checking the vehicle's recall info.
     */
    private void showRecallBanner() {
        recallBanner.setVisibility(View.VISIBLE);
        final boolean hasRecall = vehicle.getVehicle_recall_info() != null
                && vehicle.getVehicle_recall_info().is_recall()
                && vehicle.getVehicle_recall_info().getRecall_status() == 0;
        if (hasRecall) {
            recallBanner.setBackgroundResource(R.drawable.recall_banner_alert_bg);
        } else {
            recallBanner.setBackgroundResource(R.drawable.recall_banner_normal_bg);
        }

        recallIcon.setVisibility(hasRecall ? View.VISIBLE : View.GONE);
        recallText.setText(hasRecall ? "该车型已有召回信息，立即去精准查询>>" : "快速查询汽车缺陷召回信息，无召回更安全>>");

        LogManager.getInstance(context).logEvent(hasRecall ? "2042" : "2043");

        // The close button goes to onClickSuper, which hides the banner the same way but does not
        // navigate.
        recallCloseButton.setOnClickListener(this);
        // Tapping the banner hides it and clears fromAddVehicle before updateAdVisibility, so the
        // top ad can take its place. It then opens the precise recall query when hasRecall holds,
        // or the general recall query page; both ask for login first when signed out.
        recallBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recallBanner.setVisibility(View.GONE);
                fromAddVehicle = false;
                updateAdVisibility();

                if (hasRecall) {
                    LogManager.getInstance(context).logEvent("2044");
                    openRecallQuery();
                } else {
                    LogManager.getInstance(context).logEvent("2045");
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        Intent intent = RedirectUtils.getLoginWithTabIntent(
                                getActivity(), BaseTabController.TabType.TAB_VIOLATION.value);
                        intent.putExtra("extra_key_need_check_notifacation", false);
                        startActivity(intent);
                    } else {
                        Intent intent =
                                new Intent(getActivity(), VehicleReCallQueryActivity.class);
                        intent.putExtra("extra_key_need_check_notifacation", false);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Maps the vehicle's 122 account status to the dialog step to open. A missing account or
     * missing status maps to identity verification. OK returns null after a toast, and any
     * unlisted status returns null, with a toast only when the account's error message is not
     * blank; a null result means no dialog.
     */
    private DataSourceAccountVerifyDialog.VerifyStep resolveVerifyStep(Vehicle vehicle) {
        if (vehicle == null) {
            return null;
        }

        if (vehicle.getWeb_122_account() == null) {
            return DataSourceAccountVerifyDialog.VerifyStep.VERIFY_IDENTITY_INFO;
        }

        Web122AccountStatus status = vehicle.getWeb_122_account().getWeb_122_account_status();
        if (status == null) {
            return DataSourceAccountVerifyDialog.VerifyStep.VERIFY_IDENTITY_INFO;
        }

        switch (status) {
            case BASE_INFO_UNKNOWN:
            case BASE_INFO_PHONE_ERROR:
            case BASE_INFO_USER_NAME_ERROR:
            case BASE_INFO_IDENTIFY_CARD_ERROR:
            case BASE_INFO_VEHICLE_NOT_MATCH:
            case BASE_INFO_NOT_MATCH:
                return DataSourceAccountVerifyDialog.VerifyStep.VERIFY_IDENTITY_INFO;
            case PASSWORD_ERROR:
            case PASSWORD_EMPTY:
            case PASSWORD_CHANGED:
                return DataSourceAccountVerifyDialog.VerifyStep.VERIFY_PASSWORD;
            case REGISTER_PASSWORD_EMPTY:
            case REGISTER_PASSWORD_ERROR:
                return DataSourceAccountVerifyDialog.VerifyStep.SET_PASSWORD;
            case REGISTER_SMS_EMPTY:
            case REGISTER_SMS_ERROR:
                return DataSourceAccountVerifyDialog.VerifyStep.INPUT_CAPTCHA;
            case RESET_PASSWORD_SMS_EMPTY:
            case RESET_PASSWORD_ERROR:
            case RESET_PASSWORD_SMS_ERROR:
                return DataSourceAccountVerifyDialog.VerifyStep.RESET_PASSWORD;
            case OK:
                ToastUtils.makeText(getActivity(), "122暂不可用，请稍后重试").show();
                return null;
            default:
                String message = vehicle.getWeb_122_account().getError_message();
                if (StringUtils.isNotBlank(message)) {
                    ToastUtils.makeText(getActivity(), message).show();
                }
        }

        return null;
    }

    /**
     * Runs only while the list has no violations; the success path checks again because rows may
     * have arrived in the meantime. Success and failure both go on to loadInterestBids, so the ad
     * bids load even when interest content fails.
     */
    private void loadInterest(int cityId) {
        if (hasViolationItems()) {
            return;
        }

        firstPageTask = new VehicleQueryTask(getActivity(), cityId, interestPage);
        firstPageTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // Incremented before binding, so even a result that is no longer shown moves the
                // next request to the following page.
                interestPage++;
                ViolationInterest interest = (ViolationInterest) firstPageTask.getResult();

                if (interestView != null && !hasViolationItems()) {
                    interestView.bindInterest(interest);
                }

                loadInterestBids();
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                loadInterestBids();
            }
        });
        firstPageTask.execute();
    }

    /**
     * needUpdateEmptyStatus forces the banner text even when 122 violations exist, and
     * needShowAccountVerify asks for the verify layout. A null vehicle stands for a failed load
     * and leads to the network-error texts and status.
     */
    private void updateVehicleUi(Vehicle vehicle,
                                 int newViolationCount,
                                 boolean needUpdateEmptyStatus,
                                 boolean needShowAccountVerify) {
        int barBgNormal = getResources().getColor(R.color.main_blue);
        int barBgAlert = getResources().getColor(R.color.alert_red);
        // The banner is reset to the normal color on every call, so an alert color from an earlier
        // call does not remain.
        bannerText.setBackgroundColor(barBgNormal);

        if (vehicle != null && callback != null) {
            callback.onVehicleInfoRefresh(vehicle);
        }

        // The count comes from the vehicle's 122 unhandled count, not from the list; a null
        // vehicle counts as 0, so the banner branch always runs for it.
        int violationCount = (vehicle != null) ? vehicle.getWeb_122_unhandled_violation_count() : 0;

        // The banner text depends on vehicle_info_ok: 2, 1, 3 and 4 each have a fixed message,
        // with the alert color for 1, 3 and 4. Any other value reports new violations, e.g.
        // newViolationCount 3 gives "注意！您有3条新违章，请及时处理", and 0 gives the congratulation text.
        if (needUpdateEmptyStatus || violationCount == 0) {
            String text = "";// 违章 banner 展示内容
            if (vehicle == null) {
                text = "网络连接失败，请稍后重试";
            } else if (vehicle.getVehicle_info_ok() == 2) {
                text = "暂时无法查询，请稍后";
            } else if (vehicle.getVehicle_info_ok() == 1) {
                bannerText.setBackgroundColor(barBgAlert);
                // For value 1, the fragment's own vehicle (not the parameter) is marked 1 and
                // saved through VehicleManager, and only when a host callback exists.
                if (callback != null && this.vehicle != null) {
                    this.vehicle.setVehicle_info_ok(1);
                    VehicleManager.getInstance().updateVehicle(this.vehicle, false);
                }
                text = "查询失败，车辆信息有误，请更正";
            } else if (vehicle.getVehicle_info_ok() == 3) {
                bannerText.setBackgroundColor(barBgAlert);
                text = "车辆信息不全，请完善";
            } else if (vehicle.getVehicle_info_ok() == 4) {
                bannerText.setBackgroundColor(barBgAlert);
                text = "新能源车辆违章结果可能存在不完整的情况，如果有疑问请联系路安客服";
            } else {
                text = (newViolationCount > 0 ?
                        "注意！您有" + newViolationCount + "条新违章，请及时处理" :
                        "恭喜！您没有新的违章，请继续保持");
            }

            // The text is animated into the banner for 2000 ms, only while attached and only for a
            // non-null vehicle whose vehicle_info_ok is not 5.
            if (getActivity() != null && isVehicleInfoValid(vehicle)) {
                Dialogs.showTextAnimated(getActivity(), bannerText, text, 2000L);
            }
        }

        updateBottomGuide();

        // Shown only when a vehicle exists, the caller asks for it and the 122 unhandled count is
        // not 0.
        boolean showVerifyLayout = vehicle != null && needShowAccountVerify
                && violationCount != 0;

        verifyLayout.setVisibility(showVerifyLayout ? View.VISIBLE : View.GONE);

        if (showVerifyLayout) {
            updateUnhandledText();
            callback.setPayVerifyRequired(true);
            verifyButton.setEnabled(true);
        } else {
            callback.setPayVerifyRequired(false);
        }

        // The empty state is hidden only when the list has rows or the verify layout is shown, and
        // the fragment's vehicle is valid; && binds tighter than ||, so "adapter has rows" is one
        // operand.
        boolean shouldHideEmptyStatus = (adapter != null && adapter.getCount() > 0 || showVerifyLayout)
                && isVehicleInfoValid(this.vehicle);
        if (!shouldHideEmptyStatus) {
            // Maps vehicle_info_ok to updateStatusView codes: null vehicle gives -1, 1 gives 2, 2
            // gives 0, 3 gives 4, 5 gives 5 and anything else, such as 0 or 4, gives 1.
            int status = -1;
            if (vehicle != null) {
                if (vehicle.getVehicle_info_ok() == 1) {
                    status = 2;
                } else if (vehicle.getVehicle_info_ok() == 2) {
                    status = 0;
                } else if (vehicle.getVehicle_info_ok() == 3) {
                    status = 4;
                } else if (vehicle.getVehicle_info_ok() == 5) {
                    status = 5;
                } else {
                    status = 1;
                }
            }

            setEmptyVisible(true);
            updateStatusView(status);
        } else {
            setEmptyVisible(false);
        }
    }

    /**
     * True when the adapter exists and holds at least one violation; false before setupRefresh has
     * created the adapter.
     */
    private boolean hasViolationItems() {
        return adapter != null && adapter.getViolationList() != null &&
                adapter.getViolationList().size() > 0;
    }

    /**
     * The complete-vehicle-info guide takes priority over the remote guidance; both also need
     * OpenPermissionHelper to allow a guide. The mode set here decides what the click does.
     */
    private void updateBottomGuide() {
        if (isNewVehicleGuide() && OpenPermissionHelper.getInstance().shouldShowGuide()) {
            marqueeText.setOnClickListener(this);
            bottomGuideMode = constantOne;
            marqueeText.setVisibility(View.VISIBLE);
            setMarqueeText("完善爱车信息，享受更多个性化定制服务，点我去完善>>");
        } else if (shouldShowGuidance() && OpenPermissionHelper.getInstance().shouldShowGuide()) {
            marqueeText.setOnClickListener(this);
            marqueeText.setVisibility(View.VISIBLE);
            setMarqueeText(guidance.getContent());
            bottomGuideMode = constantTwo;
        } else {
            marqueeText.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the vehicle and the list view. The title becomes the plate number only when the host
     * is ViolationListActivity, and the ad is rebound in case listAd arrived with the vehicle.
     */
    private void updateTitle() {
        if (vehicle == null || listView == null) {
            return;
        }

        Activity activity = getActivity();

        if (activity instanceof ViolationListActivity) {
            activity.setTitle(vehicle.getLicense_plate_num());
        }

        if (listAd != null) {
            bindListAd();
        }
    }

    /**
     * Runs once the vehicle or its id is known, either from _onCreateAndInitialized or after
     * vehicleTask succeeds. It wires the refresh header, builds the PageLoader with this fragment
     * as callback and creates the adapter, so refreshData cannot run before it.
     */
    private void setupRefresh() {
        refreshIndicator.setRefreshText("下拉查询");
        refreshIndicator.setReleaseText("释放开始查询");
        refreshIndicator.setRefreshingText("努力查询中，请耐心等待");

        refreshLayout.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onRefresh() {
                refreshData();
                return true;
            }
        });

        // The header follows the pull offset through a negative top margin: top 30 gives a margin
        // of -30 and a verify layout top padding of -60.
        refreshLayout.setOnScrollListener(new PullRefreshLayout.OnListScrollListener() {
            @Override
            public void onListScroll(int top) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                params.topMargin = -top;
                headerLayout.setLayoutParams(params);
                if (verifyLayout != null) {
                    verifyLayout.setPadding(0, params.topMargin * 2, 0, 0);
                }
            }
        });

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The divider is hidden only when the first row is the first child and sits flush
                // at the top, i.e. the list is scrolled all the way up.
                if (firstVisibleItem == 0 && listView.getChildCount() > 0
                        && listView.getChildAt(0).getTop() == 0) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        });

        PageLoader.PageLoaderBuilder builder = new PageLoader.PageLoaderBuilder();
        builder.setCallback(this);
        builder.setViewHolder(new PageLoaderViewHolder(refreshLayout, listView));
        // The adapter field is created here; until then it is null, which the null checks in
        // hasViolationItems, updateStatusView and showEmptyStatus account for.
        builder.setAdapter(adapter = new ViolationAdapter(violations));

        ListLoadingHelper listHelper = new ListLoadingHelper(getActivity());
        builder.setAdapterHelper(new ListAdapterHelper(listView, listHelper));
        // Auto-load lets the PageLoader ask for the next page through createAppendPageTask on its
        // own.
        builder.setAutoLoad(true);
        listPresenter = builder.build();

        // Uses the vehicle's id when there is one and keeps the argument id otherwise;
        // loadViolations and later VehicleFlagEvent matching use the result.
        vehicleId = vehicle == null ? vehicleId : vehicle.getVehicle_id();

        loadViolations(vehicleId);
    }

    /**
     * Builds the pay popup once, in onCreateView, and returns its natural width, measured with
     * UNSPECIFIED specs, for positioning in showPopupAt. The empty BitmapDrawable background
     * together with outside-touchable lets taps outside the popup dismiss it.
     */
    private int measurePopup() {
        View contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_violation_pay_popup, null);
        contentView.setBackgroundResource(R.drawable.pay_popup_bg);

        TextView textView = contentView.findViewById(R.id.dialog_text_view);
        textView.setText(Html.fromHtml(getActivity().getResources()
                .getString(R.string.pay_popup_tip)));
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        // Tapping the popup logs a different event id from the header entry, opens ticket
        // verification and then dismisses the popup.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.getInstance(AppContext.getContext()).logEvent("1977");
                trackElementClick("违章列表页-处罚决定书入口");

                openTicketVerify();
                popupWindow.dismiss();
            }
        });
        return contentView.getMeasuredWidth();
    }

    /**
     * Fetches the vehicle by id with a progress indicator. On success it runs the same
     * setupRefresh and updateTitle pair as _onCreateAndInitialized. On failure it returns to the
     * main activity's violation tab, clearing activities above it, and finishes the host.
     */
    private void loadVehicle() {
        int cityId = LocationManager2.getInstance().getCity().getId();
        vehicleTask = new ViolationListTask(context, vehicleId, cityId);
        vehicleTask.setCacheFlags(true, false);
        vehicleTask.setShowProgress(true);
        vehicleTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                vehicle = (Vehicle) vehicleTask.getResult();
                setupRefresh();
                updateTitle();
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_VIOLATION.value);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });
        vehicleTask.execute();
    }

    /**
     * A vehicle is usable unless it is null or its vehicle_info_ok is 5; this decides whether rows
     * are filled and whether the empty state can hide.
     */
    private boolean isVehicleInfoValid(Vehicle vehicle) {
        return vehicle != null && vehicle.getVehicle_info_ok() != 5;
    }

    /**
     * All four must hold: vehicle_info_ok 0, no tickets, no vehicle type and a registration time
     * of 0.
     */
    private boolean isNewVehicleGuide() {
        if (vehicle == null) {
            return false;
        }

        return vehicle.getVehicle_info_ok() == 0 && vehicle.getViolation_ticket_count() < 1
                && vehicle.getVehicle_type() == null && vehicle.getRegistration_time() == 0;
    }

    /**
     * Has the side effect of storing the current remote guidance in the field that the click
     * handler reads. The guidance is unread when its id differs from the stored one, where nothing
     * stored reads as -1; vehicle_info_ok 0, no tickets and a valid time window are also required.
     */
    private boolean shouldShowGuidance() {
        guidance = RemoteConfig.getInstance().getConfig().getViolation_list_guidance();
        if (guidance == null) {
            return false;
        }

        boolean notRead = guidance.getGuidance_id()
                != PrefUtils.getInt(context, bottomGuideKey, -1);
        return vehicle.getVehicle_info_ok() == 0 && notRead
                && vehicle.getViolation_ticket_count() < 1 && guidance.isTimeValid();
    }

    /**
     * Opens the online service page in the in-app web view; both states of switchImage lead here.
     */
    private void openOnlineService() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("extra_title", "在线客服");
        intent.putExtra("extra_url", "http://support.example/MP");
        startActivity(intent);
    }

    /**
     * The object's read flag is always set. The repository update, the RESULT_OK for the host, the
     * dispatcher start and the redraw happen only when the repository has not yet recorded this
     * violation as read, so opening it a second time changes nothing more.
     */
    private void markViolationRead(Violation violation, int vehicleId) {
        violation.setIs_read(true);

        if (!ViolationRepo.getInstance().isViolationRead(violation.getViolation_id())) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
            }
            ViolationRepo.getInstance().markViolationRead(violation);
            TaskDispatcher.getInstance(context).start(vehicleId);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sent from updateStatusView each time the no-violation status is shown.
     */
    private void trackNoViolationPage() {
        // appPageBrowsing - 无违章页面
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "查违章频道")
                .putString(AnalyticsEventKeys.Common.pageName, "违章详情-无违章页面")
                .send();
    }

    /**
     * Posted through uiHandler, so the text is applied on a later pass of the main loop;
     * marqueeText is checked when the runnable runs.
     */
    private void setMarqueeText(final String msg) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (marqueeText != null) {
                    marqueeText.setText(msg);
                }
            }
        });
    }

    /**
     * Reads the first page (load count 0) from the API cache, under the same request key that
     * refreshVehicleInfo writes after a reload. Both the error and the next callback end by
     * starting the refresh indicator and calling refreshData, so a live query always follows the
     * cached render.
     */
    private void loadViolations(int vehicleId) {
        ApiRequest request =
                ApiRequests.getVehicleViolationsPage(vehicleId, 0,
                        LocationManager2.getInstance().getCity().getId());
        CacheJob<Vehicle> job = new CacheJob<>(request);
        job.setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(true);
                refreshData();
            }
        });
        job.setOnNext(new Action1<Vehicle>() {
            @Override
            public void call(Vehicle vehicle) {
                // The empty state stays when the cached vehicle, or its violations, are missing or
                // empty, or when rows are already present. Otherwise the cached rows go into the
                // shared list, but only for a valid vehicle.
                if (vehicle == null || vehicle.getViolations() == null
                        || vehicle.getViolations().size() <= 0 || !adapter.isEmpty()) {
                    setEmptyVisible(true);
                } else {
                    if (isVehicleInfoValid(vehicle)) {
                        violations.addAll(vehicle.getViolations());
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }

                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(true);
                refreshData();
            }
        });
        job.execute();
    }

    /**
     * The alarm key is the alarm prefix plus the plate number and is registered before it is read.
     * A time already in the past is reset to 0, both in preferences and in the local value, so the
     * label offers to set a new alarm.
     */
    private void updateAlarmText(Context context) {
        String plateNum = vehicle.getLicense_plate_num();
        String alarmKey = AlarmDialogActivity.KEY_COMPLETE_ALARM_TIME + plateNum;
        PrefKeys.register(alarmKey);
        long targetTime = PrefUtils.getLong(context, alarmKey);
        // Clears an expired alarm in preferences and in the value the label below uses.
        if (targetTime < System.currentTimeMillis()) {
            PreferenceUtils.putLong(alarmKey, 0L);
            targetTime = 0L;
        }

        if (targetTime > 0) {
            reminderText.setText("重置闹钟>>");
        } else {
            reminderText.setText("设置闹钟，提醒我补全信息>>");
        }
    }

    /**
     * Builds the verify layout texts from the 122 unhandled count: 2 gives the "2 unhandled" title
     * and the details button; 0 gives the congratulation title and the history button. When 122 is
     * unavailable, the vehicle's own message replaces the description.
     */
    private void updateUnhandledText() {
        if (vehicle == null) {
            return;
        }

        int count = vehicle.getWeb_122_unhandled_violation_count();

        verifyStatusText.setText(count > 0 ? "您有" + count + "条未处理违章" : "恭喜您！无未处理违章");

        if (vehicle.getWeb_122_available() == Vehicle.WEB_122_AVAILABLE) {
            verifyDescText.setText("如需查看" + (count > 0 ? "详情" : "历史违章") + ",交管局需核实车主信息");
        } else {
            verifyDescText.setText(vehicle.getWeb_122_unavailable());
        }

        verifyButton.setText(count > 0 ? "查看详情" : "查看历史违章");
        verifyButton.setOnClickListener(this);
    }

    /**
     * Writes the vehicle as JSON into the API cache under its page request, with the current time
     * as timestamp, inside a CallbackJob; the job computes null, so nothing is delivered back.
     * Called after a reload, where loadCount is 0, so the key matches what loadViolations reads on
     * the next entry.
     */
    private void refreshVehicleInfo(final Vehicle vehicle, final int loadCount,
                                    final int cityId) {
        new CallbackJob<Vehicle>() {
            @Override
            protected Vehicle compute() {
                // Cache the response for next entry.
                APICache.getInstance()
                        .putWithTimestamp(ApiRequests.getVehicleViolationsPage(
                                        vehicle.getVehicle_id(), loadCount, cityId).getRequest(),
                                JsonUtils2.toJson(vehicle), System.currentTimeMillis());
                return null;
            }
        }.execute();
    }

    /**
     * The page type depends on whether an alarm time is stored for this plate. Request code 108 is
     * the one onActivityResult reacts to by refreshing the alarm label.
     */
    private void openAlarmDialog() {
        Intent intent = new Intent(getActivity(), AlarmDialogActivity.class);
        String alarmKey =
                AlarmDialogActivity.KEY_COMPLETE_ALARM_TIME + vehicle.getLicense_plate_num();
        PrefKeys.register(alarmKey);
        long alarmTime = PreferenceUtils.getLong(alarmKey);
        if (alarmTime > 0) {
            intent.putExtra("extra_page_content",
                    AlarmDialogActivity.PAGE_TYPE.RESET_ALARM);
        } else {
            intent.putExtra("extra_page_content",
                    AlarmDialogActivity.PAGE_TYPE.ALARM_TIP);
        }
        intent.putExtra("extra_complete_license", vehicle.getLicense_plate_num());
        startActivityForResult(intent, 108);
    }

    /**
     * Renders this.vehicle after a reload or a VehicleFlagEvent. If verification is needed and 122
     * is available, it opens the verify dialog, empties the list and asks for the verify layout.
     * Otherwise it caches the vehicle, fills rows, enables the pay button for vehicle_info_ok 0,
     * and requests the verify layout only when there are no violations and, for vehicles not
     * needing verification, only when 122 is unavailable.
     */
    private void refreshVehicleData(final int cityId) {
        List<Violation> violations = this.vehicle.getViolations();
        // The ad is taken from the vehicle only when its violation list is non-null, so a vehicle
        // without a list keeps the previous ad.
        if (violations != null) {
            listAd = this.vehicle.getViolation_list_ad();
            bindListAd();
        }
        boolean supported = VehicleUtils.needs122Verification(this.vehicle);
        boolean need122 = this.vehicle.getWeb_122_available() == Vehicle.WEB_122_AVAILABLE;
        if (supported) {
            if (need122) {
                showAccountVerifyDialog();
                adapter.clearData();
                updateVehicleUi(this.vehicle, this.vehicle.getNew_violation_count(),
                        false, true);
            } else {
                refreshVehicleInfo(this.vehicle, loadCount, cityId);
                fillAdapter(this.vehicle, violations);
                if (this.vehicle.getVehicle_info_ok() == 0) {
                    updatePayButton(true);
                }
                updateVehicleUi(this.vehicle, this.vehicle.getNew_violation_count(),
                        false, (violations == null || violations.size() == 0));
            }

        } else {
            refreshVehicleInfo(this.vehicle, loadCount, cityId);
            fillAdapter(this.vehicle, violations);
            if (this.vehicle.getVehicle_info_ok() == 0) {
                updatePayButton(true);
            }
            if (need122) {
                updateVehicleUi(this.vehicle, this.vehicle.getNew_violation_count(),
                        true, false);
            } else {
                updateVehicleUi(this.vehicle, this.vehicle.getNew_violation_count(),
                        true, (violations == null || violations.size() == 0));
            }
        }
        // Stops the elapsed-time ticker, shows the ad or recall banner for the new state, then
        // moves loadCount on so the next append asks for the following page.
        uiHandler.removeCallbacks(refreshTicker);
        updateAdVisibility();
        loadCount++;
    }

    /**
     * Every status clears the adapter rows first, so showing any empty state also empties the
     * list. Status 3 is the loading look set from onCreateView, 1 also shows the interest panel
     * when it has content and sends the no-violation event, 4 shows the alarm reminder, and any
     * unlisted value leaves the views as they were.
     */
    private void updateStatusView(int status) {
        if (emptyView == null) {
            return;
        }

        ImageView statusImg = emptyView.findViewById(R.id.err_icon);
        TextView statusText = emptyView.findViewById(R.id.status_text);
        TextView detailText = emptyView.findViewById(R.id.detail_text);

        // When the empty layout has no error icon, the empty view is hidden instead.
        if (statusImg == null) {
            setEmptyVisible(false);
            return;
        }

        if (adapter != null) {
            adapter.clearData();
        }

        switch (status) {
            case -1:
                statusImg.setImageResource(R.drawable.status_error);
                statusText.setText(getString(R.string.vio_status_network_error));
                detailText.setVisibility(View.GONE);
                detailText.setText("");
                break;
            case 0:
                statusImg.setImageResource(R.drawable.status_info_error);
                statusText.setText(getString(R.string.vio_status_unavailable));
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(getString(R.string.vio_status_unavailable_detail));
                break;
            case 1:
                statusImg.setImageResource(R.drawable.status_no_violation);
                statusText.setText(getString(R.string.vio_status_none));
                detailText.setVisibility(View.GONE);
                detailText.setText("");

                if (!interestView.isEmpty()) {
                    interestView.getRootView().setVisibility(View.VISIBLE);
                } else {
                    interestView.getRootView().setVisibility(View.GONE);
                }

                trackNoViolationPage();
                break;
            case 2:
                statusImg.setImageResource(R.drawable.status_querying);
                statusText.setText(getString(R.string.vio_status_info_error));
                detailText.setVisibility(View.GONE);
                detailText.setText("");
                break;
            case 3:
                reminderText.setVisibility(View.GONE);
                adEmptyView.setVisibility(View.GONE);
                statusImg.setImageResource(R.drawable.status_loading);
                statusText.setText("");
                detailText.setText("");
                break;
            case 4:
                statusImg.setImageResource(R.drawable.status_unavailable);
                statusText.setText(getString(R.string.vio_status_info_incomplete));
                detailText.setVisibility(View.GONE);
                detailText.setText("");

                reminderText.setVisibility(View.VISIBLE);
                updateAlarmText(AppContext.getContext());
                break;
            case 5:
                statusImg.setImageResource(R.drawable.status_unsupported);
                statusText.setText(getString(R.string.vio_status_unsupported));
                detailText.setVisibility(View.GONE);
                detailText.setText("");
                break;
            default:
                break;
        }

    }

    /**
     * The host's pay button is enabled only when show is true, a vehicle exists, its type supports
     * payment and it has at least one ticket. refreshData passes false while a refresh runs; the
     * load results pass true.
     */
    private void updatePayButton(boolean show) {
        Activity activity = getActivity();
        if (activity != null && (activity instanceof ViolationListActivity)) {
            View accountButton = ((ViolationListActivity) activity).getViolationPayBtn();
            if (accountButton != null) {
                accountButton.setEnabled(show && vehicle != null
                        && vehicle.isVehicleTypeSupportPay()
                        && vehicle.getViolation_ticket_count() > 0);
            }
        }
    }

    /**
     * The boundaries are inclusive: 10000 ms still gets the first hint, 15000 ms the second and
     * 30001 ms the third.
     */
    private void updateRefreshText(long timeElapsed) {
        String text = "";
        if (timeElapsed <= 10 * 1000L) {
            text = "努力查询中，请耐心等待";
        } else if (timeElapsed <= 30 * 1000L) {
            text = "查询需要点时间哦，稍等一下";
        } else {
            text = "服务器高负荷查询中，请稍等";
        }
        refreshIndicator.setRefreshingText(text);
    }

    /**
     * Does nothing while the list has rows. In onCreateView the adapter does not exist yet, so the
     * loading status always shows there.
     */
    private void showEmptyStatus(int status) {
        if (adapter == null || adapter.getCount() <= 0) {
            setEmptyVisible(true);
            updateStatusView(status);
        }
    }

    /**
     * Hiding also hides the interest panel, while showing leaves it to updateStatusView. The pay
     * banner is hidden without a vehicle or without ticket payment. With payment and no 122
     * requirement it follows the empty view; with the 122 requirement it shows only when the
     * vehicle reports no violations at all.
     */
    private void setEmptyVisible(boolean visible) {
        if (emptyView == null) {
            return;
        }

        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (!visible) {
            interestView.getRootView().setVisibility(View.GONE);
        }

        if (vehicle == null) {
            payBanner.setVisibility(View.GONE);
        } else if (vehicle.isTicket_payment_available()) {
            if (!vehicle.isNeed_122()) {
                payBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                // && binds tighter than ||, so this reads "total count above 0, or a non-null and
                // non-empty list".
                if (vehicle.getTotal_violation_count() > 0
                        || vehicle.getViolations() != null
                        && vehicle.getViolations().size() > 0) {
                    payBanner.setVisibility(View.GONE);
                } else {
                    payBanner.setVisibility(View.VISIBLE);
                }
            }
        } else {
            payBanner.setVisibility(View.GONE);
        }
    }

    /**
     * For an invalid vehicle the current rows stay, because updateStatusView is what clears them.
     */
    private void fillAdapter(Vehicle vehicle, List<Violation> violations) {
        if (isVehicleInfoValid(vehicle)) {
            adapter.replaceViolations(violations);
        }
    }

    /**
     * The recall banner comes first when opened after adding a vehicle that has recall info. With
     * an ad, an empty list shows the middle link and a non-empty one the top link, and each call
     * sends a show event again. The vehicle must be non-null whenever fromAddVehicle is true.
     */
    private void updateAdVisibility() {
        if (fromAddVehicle && vehicle.getVehicle_recall_info() != null) {
            showRecallBanner();
            adTopView.setVisibility(View.GONE);
        }

        if (listAd != null) {
            if (adapter.isEmpty()) {
                adTopView.setVisibility(View.GONE);
                adEmptyView.setVisibility(View.VISIBLE);
                trackAdConfigShow(false, listAd.getUrl());
            } else if (!fromAddVehicle || vehicle.getVehicle_recall_info() == null) {
                // The top ad stays hidden while the recall banner is shown.
                adTopView.setVisibility(View.VISIBLE);
                adEmptyView.setVisibility(View.GONE);
                trackAdConfigShow(true, listAd.getUrl());
            }
        }
    }

    /**
     * The popup is shifted left by its width minus 14 dp minus half the anchor width and dropped 5
     * dp below. With a 300 px popup, 14 dp = 42 px and a 60 px anchor, xOff is 228 and the popup
     * opens 228 px left of the anchor. A popup already showing is moved to the new anchor instead
     * of being opened again.
     */
    private void showPopupAt(ImageView anchor) {
        int yOff = ScreenUtils.dpToPx(getActivity(), 5.0F);
        int xOff = popupAnchorX - ScreenUtils.dpToPx(getActivity(), 14.0F)
                - anchor.getMeasuredWidth() / 2;

        if (popupWindow.isShowing()) {
            popupWindow.update(anchor, -xOff, yOff);
        } else {
            popupWindow.showAsDropDown(anchor, -xOff, yOff);
        }
    }

    /**
     * Opens the add-vehicle screen for the current vehicle id with the origin passed in the
     * arguments; only the complete-vehicle-info guide click calls it.
     */
    private void startAddVehicle() {
        AddVehicleActivityNew.start(context, true, vehicle.getVehicle_id(), fromType);
    }

    private void openWebPage(String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);

        startActivity(intent);
    }

    /**
     * Signed-out users go to login on the violation tab. Otherwise it opens SafePointActivity,
     * carrying a recall vehicle built from this vehicle and the result activity class as extras.
     */
    private void openRecallQuery() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            startActivity(RedirectUtils.getLoginWithTabIntent(getActivity(), BaseTabController.TabType.TAB_VIOLATION.value));
        } else {
            Intent intent = new Intent(getActivity(), SafePointActivity.class);
            intent.putExtra("extra_key_query_recall_vehicle",
                    new ReCallVehicle(vehicle));
            intent.putExtra("extra_intent_class",
                    VehicleReCallQueryResultActivity.class);
            intent.putExtra("extra_key_need_check_notifacation", false);
            startActivity(intent);
        }
    }

    /**
     * Requires login like openRecallQuery, then opens the ticket number verification screen.
     */
    private void openTicketVerify() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            startActivity(RedirectUtils.getLoginWithTabIntent(getActivity(), BaseTabController.TabType.TAB_VIOLATION.value));
        } else {
            startActivity(new Intent(context, VerifyTicketNumActivity.class));
        }
    }

    /**
     * Binds the same icon and title to both text links, so updateAdVisibility can switch between
     * them without binding again.
     */
    private void bindListAd() {
        if (listAd != null) {
            ImageLoader.loadUrlInFragment(this, listAd.getIcon_url()).into(adIconTop);
            adTitleTop.setText(listAd.getTitle());
            ImageLoader.loadUrlInFragment(this, listAd.getIcon_url()).into(adIconEmpty);
            adTitleEmpty.setText(listAd.getTitle());
        }
    }


    /**
     * Fetches a fixed ad group and adds its bids to the interest view; a null response adds
     * nothing and no error handler is set.
     */
    public void loadInterestBids() {
        new ApiJob<SatelLinkGroupResponse>(AdApi.getAdGroup("685623802011"))
                .setOnNext(new Action1<SatelLinkGroupResponse>() {
                    @Override
                    public void call(SatelLinkGroupResponse response) {
                        if (response == null) {
                            return;
                        }

                        interestView.addAdGroup(response.getBids());
                    }
                })
                .execute();

    }

    /**
     * The two ad cases hide the tapped link and open the ad URL; they use listAd without a check,
     * which holds because only updateAdVisibility shows those links, and only when listAd is set.
     */
    @Override
    public void onClickSuper(View v) {
        switch (v.getId()) {
            case R.id.ticket_payment_top_entry:
                LogManager.getInstance(AppContext.getContext()).logEvent("1976");
                trackElementClick("违章列表页-处罚决定书入口");
                openTicketVerify();
                break;
            case R.id.verify_button:
                this.showAccountVerifyDialog();
                break;
            case R.id.recall_close_button:
                recallBanner.setVisibility(View.GONE);
                fromAddVehicle = false;
                updateAdVisibility();
                break;
            case R.id.service_diversion:
                v.setVisibility(View.GONE);
                if (getActivity() != null) {
                    RedirectUtils.openUrl(getActivity(), listAd.getUrl());
                }
                trackAdConfigClick(true, listAd.getUrl());
                break;
            case R.id.service_diversion_center:
                v.setVisibility(View.GONE);
                if (getActivity() != null) {
                    RedirectUtils.openUrl(getActivity(), listAd.getUrl());
                }
                trackAdConfigClick(false, listAd.getUrl());
                break;
            // The guide hides itself on tap; only one of the two modes can be set, so at most one
            // action runs.
            case R.id.text_bottom_guide:
                LogManager.getInstance(AppContext.getContext()).logEvent("1210");
                marqueeText.setVisibility(View.GONE);
                if (bottomGuideMode == constantOne) {
                    startAddVehicle();
                }
                if (bottomGuideMode == constantTwo) {
                    openWebPage(guidance.getHead(), guidance.getUrl());
                    // Storing the guidance id makes shouldShowGuidance treat this guidance as
                    // read, so it stops appearing.
                    PrefUtils.putInt(context, bottomGuideKey, guidance.getGuidance_id());
                }
                break;
            case R.id.reminder_text:
                openAlarmDialog();
                break;
            default:
                super.onClickSuper(v);
                break;
        }
    }

    /**
     * Loads the violation repository and the vehicle manager, whose data markViolationRead,
     * refreshData and showAccountVerifyDialog read.
     */
    @Override
    public JobSet _onBuildInitJobSet() {
        return JobSet.create()
                .add(ViolationRepo.getInstance().getLoadJob())
                .add(VehicleManager.getInstance().getLoadJob());
    }

    /**
     * With a vehicle it sets up at once; with only an id it fetches first. With neither, nothing
     * loads and the loading status from onCreateView stays.
     */
    @Override
    public void _onCreateAndInitialized(List<Result> resultList) {
        super._onCreateAndInitialized(resultList);

        if (vehicle == null) {
            if (vehicleId != 0) {
                loadVehicle();
            }
        } else {
            setupRefresh();
            updateTitle();
        }
    }

    /**
     * Removing all uiHandler callbacks stops the ticker and pending marquee posts. listPresenter
     * is null when setupRefresh never ran, hence the check.
     */
    @Override
    public void _onDestroy() {
        super._onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
        TaskUtils.cancelTask(vehicleTask);
        TaskUtils.cancelTask(reloadTask);
        TaskUtils.cancelTask(appendTask);

        if (listPresenter != null) {
            listPresenter.cancelTasks();
        }
    }

    /**
     * If VehicleManager already has a request pending for this vehicle, no reload is started: only
     * the indicator, the ticker and the interest load run. Otherwise the PageLoader reloads
     * through createReloadPageTask, and the pay and verify buttons are disabled until results
     * arrive.
     */
    public void refreshData() {
        if (vehicle != null
                && VehicleManager.getInstance().hasPendingRequest(vehicle.getVehicle_id())) {
            refreshLayout.setRefreshing(true);
            lastLoadTime = System.currentTimeMillis();
            uiHandler.post(refreshTicker);

            int cityId = LocationManager2.getInstance().getCity().getId();
            loadInterest(cityId);
        } else {
            listPresenter.refresh(true);
            lastLoadTime = System.currentTimeMillis();
            uiHandler.post(refreshTicker);
            updatePayButton(false);
            if (verifyLayout.getVisibility() == View.VISIBLE) {
                verifyButton.setEnabled(false);
            }
        }
    }

    /**
     * Requests the page given by loadCount. The returned vehicle and ad replace the fields only
     * when both the increment and the vehicle are present. An empty or missing increment ends
     * paging. Pay re-enabling checks the returned vehicle rather than the field, and failure just
     * stops the ticker and re-enables pay.
     */
    @Override
    public ApiTask createAppendPageTask() {
        int cityId = LocationManager2.getInstance().getCity().getId();
        appendTask = new ViolationListTask(context, vehicle.getVehicle_id(), 0, loadCount, cityId);
        appendTask.setCacheFlags(true, true);
        appendTask.setShowProgress(false);
        appendTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                List<Violation> violationsIncrement = appendTask.getViolations();
                Vehicle vehicle = (Vehicle) appendTask.getResult();
                if (violationsIncrement != null && vehicle != null) {
                    // The local variable shadows the field, so the field is named through the
                    // outer instance.
                    ViolationListFragment.this.vehicle = vehicle;
                    listAd = ViolationListFragment.this.vehicle.getViolation_list_ad();
                    bindListAd();
                }

                if (violationsIncrement != null && !violationsIncrement.isEmpty()) {
                    adapter.appendViolations(violationsIncrement);
                } else {
                    listPresenter.setHasMore(false);
                }

                uiHandler.removeCallbacks(refreshTicker);

                if (vehicle != null && vehicle.getVehicle_info_ok() == 0) {
                    updatePayButton(true);
                }

                updateAdVisibility();

                loadCount++;
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                uiHandler.removeCallbacks(refreshTicker);
                updatePayButton(true);
            }
        });
        return appendTask;
    }

    /**
     * lastId is the id of the first violation (adapter position 1, after the header), or 0 for an
     * empty list; rows [header, 501, 499] give 501. loadCount is reset to 0, and the interest load
     * starts alongside the returned task.
     */
    @Override
    public ApiTask createReloadPageTask() {
        int lastId = (adapter.getCount() > 0) ? ((Violation) adapter.getItem(1)).getViolation_id() :
                0;
        Logger.errorWithTag("ViolationListFragment", "" + lastId);
        final int vehicleId = (vehicle == null) ? ViolationListFragment.this.vehicleId :
                vehicle.getVehicle_id();
        this.loadCount = 0;
        final int cityId = LocationManager2.getInstance().getCity().getId();
        reloadTask = new ViolationListTask(context, vehicleId, lastId, loadCount, cityId);
        reloadTask.setCacheFlags(false, true);
        reloadTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                Vehicle vehicle = (Vehicle) reloadTask.getResult();

                // Results arriving after the fragment has lost its activity, or without a vehicle,
                // are dropped.
                if (getActivity() == null) {
                    return;
                }

                if (vehicle == null) {
                    return;
                }

                // The read time is never earlier than now: an update time of 100 s becomes 100000
                // ms, and the current time wins whenever it is larger.
                long readTime = Math.max(System.currentTimeMillis(),
                        vehicle.getViolation_update_time() * 1000L);
                PreferenceUtils
                        .putLong(VehicleManager.getInstance().buildReadTimeKey(vehicle), readTime);

                String alarmKey =
                        AlarmDialogActivity.KEY_COMPLETE_ALARM_TIME + vehicle.getLicense_plate_num();
                PrefKeys.register(alarmKey);
                long targetTime = PrefUtils.getLong(AppContext.getContext(), alarmKey);
                // An alarm time already in the past is reset to 0, the same rule updateAlarmText
                // applies.
                if (targetTime < System.currentTimeMillis()) {
                    PrefKeys.register(alarmKey);
                    PreferenceUtils.putLong(alarmKey, 0L);
                }

                // The new vehicle is stored in the field and in VehicleManager before
                // refreshVehicleData, which reads this.vehicle.
                ViolationListFragment.this.vehicle = vehicle;
                VehicleManager.getInstance().updateVehicle(vehicle, false);
                refreshVehicleData(cityId);
            }

            @Override
            public void onFail(BaseTask task, Object error) {
                if (getActivity() == null) {
                    return;
                }

                // A null vehicle makes updateVehicleUi show the network-failure banner text and
                // the network-error status, and hide the verify layout.
                updateVehicleUi(null, 0, true, false);
                updatePayButton(true);
                uiHandler.removeCallbacks(refreshTicker);
            }
        });

        loadInterest(cityId);

        return reloadTask;
    }

    /**
     * Request 108 is the alarm dialog; the label is refreshed whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 108) {
            updateAlarmText(getActivity());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registration here pairs with unregistering in onDetach, so VehicleFlagEvents arrive only
     * while attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (ViolationListCallback) activity;

        EventBus.getDefault().register(this);
    }

    /**
     * Arguments are read first; saved state supplies the vehicle only when the arguments did not.
     * The empty-state links and reminder are looked up inside emptyView. The loading status and
     * popup width are set before any data exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_violation_list, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("extra_vehicle")) {
                vehicle = (Vehicle) arguments.getSerializable("extra_vehicle");
            }
            // A missing id defaults to 0, which _onCreateAndInitialized treats as nothing to
            // fetch.
            vehicleId = arguments.getInt("extra_vehicle_id", 0);
            fromAddVehicle = arguments.getBoolean("extra_add_vehicle");
            fromType = (FromType) arguments.getSerializable("extra_from");
        }

        if (vehicle == null && savedInstanceState != null) {
            if (savedInstanceState.containsKey("extra_vehicle")) {
                vehicle = (Vehicle) savedInstanceState.getSerializable("extra_vehicle");
            }
        }

        listAd = (vehicle != null) ? vehicle.getViolation_list_ad() : null;

        bannerText = rootView.findViewById(R.id.banner_text);
        refreshLayout = rootView.findViewById(R.id.vio_refresh_layout);
        refreshIndicator = rootView.findViewById(R.id.refresh_indicator);
        listView = rootView.findViewById(R.id.list_view);
        headerLayout = rootView.findViewById(R.id.header_layout);
        payBanner = rootView.findViewById(R.id.ticket_payment_top_entry);
        emptyView = rootView.findViewById(R.id.empty_view);
        marqueeText = rootView.findViewById(R.id.text_bottom_guide);
        adTopView = rootView.findViewById(R.id.service_diversion);
        adEmptyView = emptyView.findViewById(R.id.service_diversion_center);
        reminderText = emptyView.findViewById(R.id.reminder_text);
        adIconTop = adTopView.findViewById(R.id.tag);
        adIconEmpty = adEmptyView.findViewById(R.id.tag);
        adTitleTop = adTopView.findViewById(R.id.title);
        adTitleEmpty = adEmptyView.findViewById(R.id.title);
        payBanner.setOnClickListener(this);
        adTopView.setOnClickListener(this);
        adEmptyView.setOnClickListener(this);
        reminderText.setOnClickListener(this);
        dividerView = rootView.findViewById(org.android.agoo.huawei.R.id.divider);

        verifyLayout = rootView.findViewById(R.id.verify_layout);
        verifyStatusText = verifyLayout.findViewById(R.id.title_view);
        verifyDescText = verifyLayout.findViewById(R.id.verify_desc_text);
        verifyButton = verifyLayout.findViewById(R.id.verify_button);

        recallBanner = rootView.findViewById(R.id.recall_banner);
        recallIcon = recallBanner.findViewById(R.id.recall_icon);
        recallText = recallBanner.findViewById(R.id.recall_text);
        recallCloseButton = recallBanner.findViewById(R.id.recall_close_button);

        interestView = new ViolationInterestView(getActivity());
        interestView.bindRootViewById(R.id.violation_interest_layout, rootView);

        // The adapter is still null here, so this always shows the loading status.
        showEmptyStatus(3);

        popupAnchorX = measurePopup();

        switchImage = rootView.findViewById(R.id.switch_image);
        switchImage.setOnStateChangeListener(new SwitchableImageView.EmptyStateChangeListener() {
            @Override
            public void onPrimaryClicked() {
                openOnlineService();
            }

            @Override
            public void onSwitchedToSecondary() {
                openOnlineService();
            }
        });

        // When the user starts dragging the list, switchImage switches to its secondary state if
        // it is idle.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    switchImage.switchToSecondaryIfIdle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ListView header views are subtracted first; adapter row 0 is the vehicle, so the instanceof
     * check drops header taps. The detail screen gets the violation and the current vehicle, then
     * the violation is marked read.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listView == null) {
            return;
        }

        position -= listView.getHeaderViewsCount();

        Intent intent = new Intent(context, ViolationDetailActivity.class);
        Object item = adapter.getItem(position);
        if (!(item instanceof Violation)) {
            return;
        }

        // 点击某一条违章
        LogManager.getInstance(AppContext.getContext()).logEvent("1208");
        trackElementClick("违章列表页-单个违章点击");
        Violation violation = (Violation) item;
        intent.putExtra("extra_violation", violation);
        intent.putExtra("extra_vehicle", vehicle);
        startActivity(intent);
        markViolationRead(violation, vehicle.getVehicle_id());
    }

    /**
     * Restored in onCreateView only when the arguments carry no vehicle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_vehicle", vehicle);
    }

    /**
     * Only events for this fragment's vehicleId count. With flag set, the event's vehicle is
     * rendered directly without a network call; otherwise a normal refresh starts.
     */
    @Subscribe
    public void onViolationCountChangeEvent(VehicleFlagEvent vehicleFlagEvent) {
        if (vehicleFlagEvent == null || vehicleFlagEvent.vehicle == null) {
            return;
        }

        if (vehicleFlagEvent.vehicle.getVehicle_id() == vehicleId) {
            if (vehicleFlagEvent.flag) {
                this.vehicle = vehicleFlagEvent.vehicle;
                refreshLayout.startRefreshing(true);
                int cityId = LocationManager2.getInstance().getCity().getId();
                refreshVehicleData(cityId);
            } else {
                refreshData();
            }
        }
    }

    /**
     * Uses VehicleManager's copy of the vehicle, looked up by id, not the local snapshot. Without
     * a bound account but with candidate accounts, the dialog starts at owner selection; otherwise
     * resolveVerifyStep picks the step, and a null step shows nothing. Successful verification
     * reloads the list.
     */
    public void showAccountVerifyDialog() {
        if (vehicle == null) {
            return;
        }

        Vehicle v = VehicleManager.getInstance().findVehicle(vehicle.getVehicle_id());

        DataSourceAccountVerifyDialog dialog = null;
        if (v.getWeb_122_account() == null && v.getAvaliable_web_122_accounts() != null
                && !v.getAvaliable_web_122_accounts().isEmpty()) {
            dialog = new DataSourceAccountVerifyDialog(getActivity(),
                    DataSourceAccountVerifyDialog.VerifyStep.SELECT_OWNER,
                    v.getVehicle_id());
        } else {
            DataSourceAccountVerifyDialog.VerifyStep step = resolveVerifyStep(v);
            if (step != null) {
                dialog = new DataSourceAccountVerifyDialog(getActivity(), step,
                        v.getVehicle_id());
            }
        }

        if (dialog != null) {
            dialog.setSuccessCallback(new DataSourceAccountVerifyDialog.VerifyCallback() {
                @Override
                public void success() {
                    listPresenter.refresh(true);
                }
            });
            dialog.show();
        }
    }
}
