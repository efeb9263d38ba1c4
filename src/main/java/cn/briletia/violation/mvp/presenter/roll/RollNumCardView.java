/*
 * Builds one card view for a user's roll number record and fills it from the record's account,
 * code and roll statuses. The constructor inflates the card and caches its child views.
 * bindRollNum stores the record, sets the header texts and visibilities, and resolves the matching
 * city into currentCity. It then clears the content container and adds won, lost, new-car,
 * login-tip, share and banner views as the case requires. currentCity is set only in bindRollNum,
 * and the create methods read it and rollNum. Each wired button reports to the single onClick,
 * which logs some events and opens the edit, login, share or web screens.
 */
package cn.briletia.violation.mvp.presenter.roll;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.violation.model.beans.roll.RollBanner;
import cn.briletia.violation.model.beans.roll.RollNumCity;
import cn.briletia.violation.model.beans.roll.RollNumCityList;
import cn.briletia.violation.model.beans.roll.SeeNewCar;
import cn.briletia.violation.model.beans.roll.UserRollNum;

import java.util.Calendar;

/**
 * The card is the listener for every button it wires, so onClick tells them apart by view id.
 */
public class RollNumCardView implements View.OnClickListener {

    private Activity activity;

    private TextView rollCodeText, commentText, energyText, messageText, publishMessageText;
    private View publishView, footerView, filledView, emptyView;

    private ViewGroup contentContainer;
    private View rootView;

    private LayoutInflater inflater;

    private DialogHelper dialog;

    /**
     * Record shown by the card; set by the constructor and replaced on each non-null bindRollNum
     * call, and read by the create and open methods.
     */
    private UserRollNum rollNum;

    private RollNumCityList cityList;
    /**
     * City from cityList whose id matches rollNum's city id; recomputed only in bindRollNum and
     * null when none matches.
     */
    private RollNumCity currentCity;

    private boolean bannerVisible;

    public RollNumCardView(Activity activity, UserRollNum rollNum, RollNumCityList cityList) {
        this.activity = activity;
        this.cityList = cityList;
        this.rollNum = rollNum;

        inflater = LayoutInflater.from(activity);

        // Inflated with no parent, so the card is attached nowhere until the caller adds the view
        // returned by getView.
        rootView = inflater.inflate(R.layout.include_roll_num_card, null);
        rollCodeText = rootView.findViewById(R.id.roll_card_code);
        commentText = rootView.findViewById(R.id.roll_card_alias);
        energyText = rootView.findViewById(R.id.roll_card_energy);
        messageText = rootView.findViewById(R.id.roll_card_message);
        publishView = rootView.findViewById(R.id.roll_num_publish_layout);
        publishMessageText = rootView.findViewById(R.id.roll_card_publish_message);
        contentContainer = rootView.findViewById(R.id.roll_card_content_container);
        View editButton = rootView.findViewById(R.id.roll_card_edit_btn);
        footerView = rootView.findViewById(R.id.roll_card_footer);

        filledView = rootView.findViewById(R.id.filled);
        emptyView = rootView.findViewById(R.id.empty);

        editButton.setOnClickListener(this);
        dialog = new DialogHelper(activity);
        // LinkMovementMethod lets the links in the HTML publish message set by bindRollNum respond
        // to taps.
        publishMessageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Linear search returning the first city whose id equals rollNum's city id; yields null when
     * rollNum, the list or its entries are null, or when nothing matches.
     */
    private RollNumCity findCurrentCity() {
        if (rollNum != null && cityList != null && cityList.getCity_list() != null) {
            for (RollNumCity city : cityList.getCity_list()) {
                if (city.getCity_id() == rollNum.getCity_id()) {
                    return city;
                }
            }
        }

        return null;
    }

    /**
     * Reads the luck roll date as seconds, converts to milliseconds in long arithmetic, then adds
     * six calendar months; January 31 becomes July 31, while August 31 becomes February 28 or 29
     * because Calendar clamps the day.
     */
    private String getExpireDate() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(rollNum.getLuck_roll_date() * 1000L);
        now.add(Calendar.MONTH, 6);
        return TimeUtils3.formatDate(now.getTimeInMillis());
    }

    /**
     * Adds a banner only when the current city has one with a non-blank URL; it is appended after
     * whatever bindRollNum already placed in the container.
     */
    private void showBanner() {
        if (currentCity != null && currentCity.getRoll_banner() != null &&
                !StringUtils.isBlank(currentCity.getRoll_banner().getUrl())) {
            final RollBanner banner = currentCity.getRoll_banner();

            View bannerView = inflater.inflate(R.layout.listitem_roll_num_banner, null);
            TextView nameText = bannerView.findViewById(R.id.title);
            TextView summaryText = bannerView.findViewById(R.id.summary);
            ImageView imageView = bannerView.findViewById(R.id.roll_banner_image);

            nameText.setText("" + banner.getTitle());
            summaryText.setText(banner.getSummary());

            ImageLoader.loadUrl(activity, banner.getImage_url()).into(imageView);

            contentContainer.addView(bannerView);

            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = banner.getUrl();

                    // The URL is checked again at tap time, so a blank URL makes the tap do
                    // nothing.
                    if (StringUtils.isBlank(url)) {
                        return;
                    }

                    LogManager.getInstance(activity).
                            logEvent("1694");

                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("extra_url", url);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Matches on the given id rather than on currentCity; true only when the first matching city
     * has is_login equal to 1, and false when nothing matches or the list is null.
     */
    private boolean isLoginRequired(int cityId) {

        if (cityList != null && cityList.getCity_list() != null) {
            for (RollNumCity city : cityList.getCity_list()) {
                if (city.getCity_id() == cityId) {
                    return city.getIs_login() == 1;
                }
            }
        }

        return false;
    }

    /**
     * Account-linked records open the account login screen with the delete flag set, and other
     * records open the code update screen. The two branches store the city under different extra
     * keys. The result returns under REQUEST_UPDATE_ROLL_NUM.
     */
    private void openRollNumEdit(){
        if (rollNum == null) {
            return;
        }

        boolean is_account = rollNum.getIs_account() == 1;
        Intent intent = new Intent();

        if (is_account) {
            intent.putExtra("extra_key_roll_num", rollNum);
            intent.putExtra("extra_key_roll_city", findCurrentCity());
            intent.putExtra("extra_key_delete", true);
            intent.setClass(activity, RollNumAccountLoginActivity.class);
        } else {
            intent.putExtra("extra_key_roll_num", rollNum);
            intent.putExtra("extra_key_roll_num_city", findCurrentCity());
            intent.setClass(activity, RollNumCodeUpdateActivity.class);
        }

        activity.startActivityForResult(intent, RollNumListActivity.REQUEST_UPDATE_ROLL_NUM);
    }

    private void openLogin(){
        Intent intent = new Intent(activity, RollNumAccountLoginActivity.class);
        intent.putExtra("extra_key_roll_city", findCurrentCity());
        activity.startActivityForResult(intent, RollNumListActivity.REQUEST_LOGIN);
    }

    /**
     * Pre-fills the login screen with the record's account and sets the relogin flag; the share
     * view's button reaches this.
     */
    private void openRelogin(){
        Intent intent = new Intent(activity, RollNumAccountLoginActivity.class);
        intent.putExtra("extra_key_roll_num", rollNum);
        intent.putExtra("extra_key_phone", rollNum.getAccount());
        intent.putExtra("extra_key_roll_city", findCurrentCity());
        intent.putExtra("extra_key_relogin", true);
        activity.startActivityForResult(intent, RollNumListActivity.REQUEST_LOGIN);
    }

    /**
     * Returns without doing anything when there is no new-car data or its URL is blank.
     */
    private void openNewCarPage() {
        if (rollNum == null || rollNum.getSee_new_car() == null) {
            return;
        }

        SeeNewCar newCar = rollNum.getSee_new_car();
        if (StringUtils.isBlank(newCar.getUrl())) {
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("extra_url", newCar.getUrl());
        activity.startActivity(intent);
    }

    private void openShare() {
        Intent intent = new Intent(activity, RollNumShareActivity.class);
        intent.putExtra("extra_key_user_roll_num", rollNum);
        activity.startActivity(intent);
    }

    /**
     * The one button wired here carries the relogin id, so a tap on it goes to openRelogin.
     */
    public View createShareView() {
        View shareView = inflater.inflate(R.layout.listitem_roll_num_share, null);
        View button = shareView.findViewById(R.id.roll_num_relogin_btn);
        button.setOnClickListener(this);
        return shareView;
    }

    public View createLoginTipView() {
        View loginView = inflater.inflate(R.layout.listitem_roll_num_login_tip, null);
        View button = loginView.findViewById(R.id.roll_num_login_button);
        TextView tipText = loginView.findViewById(R.id.title);

        tipText.setText(Html.fromHtml("登录后可享<font color='#000000'>到期提醒、一键续期</font>"));

        button.setOnClickListener(this);

        return loginView;
    }

    /**
     * Shows the new-car board only when newCar is non-null, and shows its link only when the URL
     * is non-blank. A positive renew duration on the city yields a renewable-months message.
     * Otherwise the text appends the six-month expiry date from getExpireDate and states that no
     * renewal is possible.
     */
    public View createNewCarView(SeeNewCar newCar) {
        View installView = inflater.inflate(R.layout.listitem_roll_num_new_car, null);
        View newCarBoard = installView.findViewById(R.id.roll_new_car_board);

        TextView renewText = installView.findViewById(R.id.summary);
        TextView newCarLink = installView.findViewById(R.id.roll_new_car);
        TextView availableText = installView.findViewById(R.id.title);
        TextView expiredText = installView.findViewById(R.id.roll_new_car_expired);

        expiredText.setMovementMethod(LinkMovementMethod.getInstance());

        // An absent record gives an empty duration, so the validity text still builds.
        String duration = rollNum == null ? "" : rollNum.getDuration();

        if (newCar != null) {
            newCarBoard.setVisibility(View.VISIBLE);
            newCarLink.setText(newCar.getText());
            newCarLink.setVisibility(StringUtils.isBlank(newCar.getUrl()) ? View.GONE :
                    View.VISIBLE);
            newCarLink.setOnClickListener(this);

        } else {
            newCarBoard.setVisibility(View.GONE);
        }

        if (currentCity != null && currentCity.getRenew_duration() > 0) {
            String text = "指标<font color='#000000'>有效期" + duration + "</font>";
            availableText.setText(Html.fromHtml(text));

            text = "官网可续期" + currentCity.getRenew_duration() + "个月，赶紧去选车";
            renewText.setText(text);
        } else {
            String text = "指标<font color='#000000'>有效期" + duration + "</font>，截止到" + getExpireDate();
            availableText.setText(Html.fromHtml(text));

            text = "不可续期，过期作废，赶紧去选车";
            renewText.setText(text);
        }

        // Strip trailing line breaks produced by the HTML conversion
        Spanned expiredMessage = rollNum.getNext_message() == null ? null :
                Html.fromHtml(rollNum.getNext_message());
        // For example, a converted message "abc\n\n" of length 5 counts two trailing newlines and
        // is cut to its first 3 characters. The length check stops the count at the full length
        // for a message made only of newlines.
        int lineCount = 0;
        while (expiredMessage != null && expiredMessage.length() > lineCount &&
                expiredMessage.charAt(expiredMessage.length() - lineCount - 1) == '\n') {
            lineCount++;
        }
        if (expiredMessage != null) {
            expiredText.setText(expiredMessage.subSequence(0, expiredMessage.length() -
                    lineCount));
            expiredText.setOnClickListener(this);
        }

        return installView;
    }

    public View getView() {
        return rootView;
    }

    /**
     * An account record with a total count of zero reads as a roll in progress; every other record
     * shows its roll date with a not-won label.
     */
    public View createLostView(){
        View lostView = inflater.inflate(R.layout.listitem_roll_num_lost, null);

        View lostButton = lostView.findViewById(R.id.roll_card_share_btn);
        TextView nameText = lostView.findViewById(R.id.title);
        TextView timeText = lostView.findViewById(R.id.summary);

        if(rollNum.getIs_account() == 1 && rollNum.getTotal_count() == 0){
            nameText.setText("本期摇号中");
        } else {
            String text = TimeUtils.formatMonthDay2(rollNum.getRoll_time() * 1000L) + "摇号" +
                    "<font color='#000000'>未中签</font>";
            nameText.setText(Html.fromHtml(text));
        }

        // Account records show the count and odds line only when the total count is positive.
        // Non-account records show the code-validity hint only when currentCity is known;
        // otherwise the summary keeps its layout default.
        if (rollNum.getIs_account() == 1) {
            timeText.setVisibility(rollNum.getTotal_count() > 0 ? View.VISIBLE : View.GONE);
            String text = "摇号<font color='#000000'>" + rollNum.getTotal_count() + "</font>次，" +
                    "中签概率为基准概率的" + "<font color='#000000'>" + rollNum.getTimes() + "</font>倍";
            timeText.setText(Html.fromHtml(text));
        } else if (currentCity != null) {
            timeText.setVisibility(View.VISIBLE);
            // A code duration of 6 inserts "6个月" before the validity wording; zero or less drops
            // the months part entirely.
            String text = "请确认摇号编码通过审核，且处于" + (currentCity.getCode_duration() > 0 ?
                    "" + currentCity.getCode_duration() + "个月" : "") + "有效期内";
            timeText.setText(text);
        }

        lostButton.setOnClickListener(this);

        return lostView;
    }

    public View createWonView(){
        View wonView = inflater.inflate(R.layout.listitem_roll_num_won, null);
        View wonButton = wonView.findViewById(R.id.roll_win_share_btn);
        TextView wonTimeText = wonView.findViewById(R.id.roll_win_time);
        // Uses the luck roll date in seconds, scaled to milliseconds like getExpireDate.
        String text = TimeUtils.formatMonthDay2(rollNum.getLuck_roll_date() * 1000L) + "摇号" +
                "<font color='#000000'>已中签</font>";
        wonTimeText.setText(Html.fromHtml(text));

        wonButton.setOnClickListener(this);

        return wonView;
    }

    /**
     * A null record leaves the card as it was. currentCity must be resolved before any sub-view is
     * created, since the create methods and showBanner read it. removeAllViews must also run
     * first, so rebinding does not stack old views.
     */
    public void bindRollNum(UserRollNum rollNum, boolean bannerVisible) {
        if (rollNum == null) {
            return;
        }

        this.bannerVisible = bannerVisible;

        this.rollNum = rollNum;
        rollCodeText.setText(rollNum.getRoll_code());
        commentText.setText(rollNum.getComment());
        energyText.setVisibility(rollNum.getEnergy_type() == 1 ? View.VISIBLE : View.GONE);

        // The empty state is shown only when both the code and the comment are blank.
        boolean isBlank = StringUtils.isBlank(rollNum.getRoll_code()) &&
                StringUtils.isBlank(rollNum.getComment());

        filledView.setVisibility(isBlank ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isBlank ? View.VISIBLE : View.GONE);

        messageText.setText(rollNum.getMessage());
        // A roll status of 1 colors the message red and any other status gray.
        messageText.setTextColor(rollNum.getRoll_status() == 1 ? activity.getResources().getColor
                (R.color.red_normal) : activity.getResources().getColor(R.color.gray_666666));

        boolean hasPublishMessage = !StringUtils.isBlank(rollNum.getPublish_message());
        // The publish view shows only for account records with a non-blank publish message whose
        // code status is not 4.
        publishView.setVisibility(rollNum.getIs_account() != 0 && hasPublishMessage &&
                this.rollNum.getCode_status() != 4 ? View.VISIBLE : View.GONE);

        // The footer and the banner are mutually exclusive.
        footerView.setVisibility(bannerVisible ? View.GONE : View.VISIBLE);
        currentCity = findCurrentCity();

        contentContainer.removeAllViews();
        SeeNewCar newCar = rollNum.getSee_new_car();
        // Non-account records get a won view, plus the new-car view when newCar or a next message
        // exists, or a lost view plus a login tip when the city requires login. Account records
        // with code status 4 get the same won or lost views without a login tip. Other account
        // records only get the publish text. Any account record with account status 1 also gets
        // the share view.
        if (rollNum.getIs_account() == 0) {
            if (rollNum.getRoll_status() == 1) {
                contentContainer.addView(createWonView());
                if (newCar != null || StringUtils.isNotBlank(this.rollNum.getNext_message())) {
                    contentContainer.addView(createNewCarView(newCar));
                }
            } else {
                contentContainer.addView(createLostView());
                boolean isLoginRequired = isLoginRequired(rollNum.getCity_id());
                if (isLoginRequired) {
                    contentContainer.addView(createLoginTipView());
                }
            }
        } else {
            if (rollNum.getCode_status() == 4) {
                if (rollNum.getRoll_status() == 1) {
                    contentContainer.addView(createWonView());
                    if (newCar != null || StringUtils.isNotBlank(this.rollNum.getNext_message())) {
                        contentContainer.addView(createNewCarView(newCar));
                    }
                } else {
                    contentContainer.addView(createLostView());
                }
            } else {
                // Html.fromHtml is called with the raw publish message unless it is null. The
                // publish view is hidden when it is blank.
                publishMessageText.setText(rollNum.getPublish_message() == null ? "" :
                        Html.fromHtml(rollNum.getPublish_message()));
            }
            if (this.rollNum.getAccount_status() == 1) {
                contentContainer.addView(createShareView());
            }
        }

        // The banner is added last, so it sits below the status views.
        if (bannerVisible) {
            showBanner();
        }
    }

    /**
     * The two share buttons log different event codes for account and non-account records before
     * opening the share screen; a null record counts as non-account.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.roll_card_edit_btn:
                openRollNumEdit();
                break;
            case R.id.roll_card_share_btn:
                String event = rollNum != null && rollNum.getIs_account() == 1 ?
                        "1697" : "1707";
                LogManager.getInstance(activity).logEvent(event);

                openShare();
                break;
            case R.id.roll_win_share_btn:
                event = rollNum != null && rollNum.getIs_account() == 1 ?
                        "1698" : "1708";
                LogManager.getInstance(activity).logEvent(event);

                openShare();
                break;
            case R.id.roll_num_login_button:
                openLogin();
                break;
            case R.id.roll_num_relogin_btn:
                openRelogin();
                break;
            case R.id.roll_new_car:
                LogManager.getInstance(activity).logEvent("1695");
                openNewCarPage();
                break;
        }
    }
}
