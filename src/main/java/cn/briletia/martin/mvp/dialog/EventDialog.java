/*
 * Shows a full-screen translucent dialog whose content panel slides in from the top with weather,
 * city, weekday and tail-limit text, plus a swipeable pager of ad images. onCreateView binds the
 * views, sizes the pager and indicator from the ads list, starts the slide-in animation and then
 * fills the text through updateContent. The inner adapter builds each ad page through bindAdItem,
 * which loads the image and sets up exposure and click tracking. Closing goes through dismiss(),
 * which plays a slide-out animation before the fragment is removed; onDismiss then forwards to the
 * optional dismissListener.
 */
package cn.briletia.martin.mvp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.imageloader.AdTracker;
import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.core.R;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.activity.life.TailLimitRemindActivity;
import cn.briletia.martin.listener.AnimationEndListener;
import cn.briletia.martin.model.beans.life.Weather;
import cn.briletia.martin.servicelog.Event;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.CoordinateImageView;
import cn.briletia.martin.widget.viewpager.CirclePageIndicator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class EventDialog extends DialogFragment implements View.OnClickListener {
    private ImageView weatherIcon;
    private TextView temperatureText;
    private TextView weatherTitleText;
    private TextView carWashingText;
    private TextView cityText;
    private TextView limitText;

    /**
     * When null, updateContent skips the weather views, so they keep whatever the layout gives
     * them.
     */
    private Weather weather;
    /**
     * When blank, no limit text is appended, and tapping the limit text only logs the event
     * without opening the reminder screen.
     */
    private String tailLimitInfo;

    /**
     * Read when the view is created to set the page count, indicator and offscreen limit, so it
     * has to be filled before onCreateView runs.
     */
    private ArrayList<SatelLinkAd> ads = new ArrayList<>();
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private EventPagerAdapter adapter;
    /**
     * Positions whose show event has already been logged, so each page is logged at most once for
     * this dialog instance.
     */
    private SparseBooleanArray shownPages = new SparseBooleanArray();
    private View contentView;
    /**
     * Called from onDismiss after the fragment's own dismissal handling.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Needs the views from onCreateView, which calls this as its last step; the weekday text is
     * always set, and the weather and limit parts are conditional.
     */
    private void updateContent() {
        long currentTime = System.currentTimeMillis();
        if (weather != null) {
            ImageLoader.loadUrlInFragment(this, weather.getImage_url()).into(weatherIcon);
            temperatureText.setText(weather.temperature());
            weatherTitleText.setText(weather.getWeather_title());
            carWashingText.setText(weather.carWashingInfo());
        }

        cityText.setText(LocationProvider.INSTANCE.getCity().getName());
        limitText.setText(TimeUtils3.formatWeekday(currentTime, true));

        if (StringUtils.isNotBlank(tailLimitInfo)) {
            // setText replaces the text, so the suffix is added by reading the current weekday
            // text back; the sized span is then appended so that its styling survives.
            limitText.setText(limitText.getText().toString() + "限行");
            SpannableString span = new SpannableString(tailLimitInfo);
            // Converts 15sp to pixels, so a scaledDensity of 3.0 gives 45px; this needs the
            // fragment to be attached, since getActivity() is used.
            int spanHeight = (int) (15 * getActivity().getResources().getDisplayMetrics().scaledDensity);
            span.setSpan(new AbsoluteSizeSpan(spanHeight), 0, tailLimitInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            limitText.append(span);
        }
    }

    /**
     * Binds one pager page: the image fits inside the view, the ad mark follows the ad's flag, and
     * the image loads with a default cover as both placeholder and error image.
     */
    private void bindAdItem(final CoordinateImageView imageView, View icon, final SatelLinkAd ad) {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        AdTracker.trackExposure(imageView, ad); //曝光
        // Only a flag value of 1 shows the mark; any other value removes it from layout with GONE.
        icon.setVisibility(ad.is_show_icon() == 1 ? View.VISIBLE : View.GONE);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.bg_default_cover_ad).error(R.drawable.bg_default_cover_ad);
        Glide.with(this).load(ad.getImageUrl()).apply(options).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the touch-down and touch-up points captured by the CoordinateImageView
                // into the ad before the click is tracked, so the tracker sees this tap's
                // coordinates.
                ad.setPoint(imageView.getDownPoint(), imageView.getUpPoint());
                AdTracker.trackClick(imageView);
            }
        });

    }

    /**
     * Plays the slide-out animation on the content panel and removes the fragment only when the
     * animation ends; contentView must already be set by onCreateView.
     */
    @Override
    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_out_to_top);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the removal until the animation callback has returned;
                // dismissAllowingStateLoss avoids an exception if the activity state has already
                // been saved.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                });
            }
        });

        contentView.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        // The close button runs the animated dismiss; a tap on the limit text always logs, and it
        // opens the reminder screen only when there is tail-limit info.
        int id = view.getId();
        if (id == R.id.bt_close) {
            dismiss();
        } else if (id == R.id.tv_tail_limit) {
            LogManager.getInstance(AppContext.getContext()).logEvent("1370");
            if (StringUtils.isNotBlank(tailLimitInfo))
                startActivity(new Intent(getActivity(), TailLimitRemindActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent, title-less theme lets the dialog cover the whole screen without a
        // frame.
        setStyle(EventDialog.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dims the content behind the dialog to 0.8 under FLAG_DIM_BEHIND; the changed params only
        // take effect through setAttributes.
        params.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(params);
        // Taps outside the panel are ignored, so the close button is the path that runs the
        // animated dismiss.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_event, container);
        view.findViewById(R.id.bt_close).setOnClickListener(this);
        weatherIcon = view.findViewById(R.id.iv_weather_icon);
        temperatureText = view.findViewById(R.id.tv_temperature);
        weatherTitleText = view.findViewById(R.id.tv_weather_title);
        carWashingText = view.findViewById(R.id.tv_car_washing);
        cityText = view.findViewById(R.id.tv_city);
        limitText = view.findViewById(R.id.tv_tail_limit);
        limitText.setOnClickListener(this);

        viewPager = view.findViewById(R.id.view_pager);
        pageIndicator = view.findViewById(R.id.page_indicator);
        // With zero or one ad the indicator is INVISIBLE, so it still keeps its space in the
        // layout; the page count is set either way.
        if (ads.size() < 2) {
            pageIndicator.setVisibility(View.INVISIBLE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
        pageIndicator.setPageCount(ads.size());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only positions inside the event array are logged, and each only once; a position
                // past the end still moves the indicator. For example, with three events, position
                // 3 is not logged.
                if (position >= 0 && position < Event.MAIN_PAGE_EVENT_DIALOG_SHOW.length && !shownPages.get(position, false)) {
                    LogManager.getInstance(AppContext.getContext()).logEvent(Event.MAIN_PAGE_EVENT_DIALOG_SHOW[position]);
                    shownPages.put(position, true);
                }

                pageIndicator.setCurrentPage(position);
            }
        });

        adapter = new EventPagerAdapter();
        viewPager.setAdapter(adapter);
        // Setting the limit to the ad count keeps every page alive once built, so swiping never
        // destroys and rebuilds an ad page.
        viewPager.setOffscreenPageLimit(ads.size());

        Animation animation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_in_from_top);
        contentView = view.findViewById(R.id.content_container);
        // contentView is assigned here, and dismiss() relies on it for the slide-out animation.
        contentView.startAnimation(animation);
        updateContent();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
    }

    /**
     * Each page's key object is its root view, so isViewFromObject compares by identity and
     * destroyItem removes that same view.
     */
    private class EventPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final SatelLinkAd ad = ads.get(position);
            View view = View.inflate(getActivity(), R.layout.layout_cover_item, null);
            View icon = view.findViewById(R.id.iv_ad_icon);
            CoordinateImageView imageView = view.findViewById(com.kwad.sdk.R.id.image);
            bindAdItem(imageView, icon, ad);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
