/*
 * Rotates through bottom ads in a ViewFlipper, one child view per ad. setBottomAds copies the
 * given list and calls refreshViews. refreshViews stops flipping, rebinds existing children in
 * order through bindAdView, appends children for extra ads and removes leftover ones. It restarts
 * flipping with 3D turn animations only when more than one child remains. bindAdView compares a
 * per-ad value stored through PrefsHelper with the ad's update_time to show or hide the notice
 * marker, then attaches a BottomAdClickListener.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.animation.Rotate3dAnimation;
import cn.briletia.martin.model.json.BottomAd;
import cn.briletia.martin.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部广告的轮播控件
 */
public class BottomAdViewFlipper extends ViewFlipper {

    private LayoutInflater inflater;

    public BottomAdViewFlipper(Context context) {
        super(context);
        initInflater();
    }

    public BottomAdViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflater();
    }

    private List<BottomAd> ads = new ArrayList<BottomAd>();

    /**
     * A null list is ignored and the current ads stay; an empty list clears them, so refreshViews
     * removes every child.
     */
    public void setBottomAds(List<BottomAd> ads) {
        if (ads != null) {
            this.ads.clear();
            this.ads.addAll(ads);
            refreshViews();
        }
    }

    private void initInflater() {
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Children are reused by position: with 3 children and 2 ads, children 0 and 1 are rebound and
     * child 2 is removed. A null ad yields a null view and does not advance nums, so the next ad
     * rebinds the same child.
     */
    private void refreshViews() {
        stopFlipping();
        int nums = 0;
        for (BottomAd ad : this.ads) {
            View view = null;
            if (nums < getChildCount()) {
                view = getChildAt(nums);
            }
            View adView = bindAdView(view, ad);
            if (view != null && adView != null) {
                nums++;
            } else if (adView != null) {
                nums++;
                addView(adView);
            }
        }
        if (nums < getChildCount()) {
            removeViews(nums, getChildCount() - nums);
        }
        // A single child gets no animations and does not flip.
        if (getChildCount() > 1) {
            setFlipAnimations();
            startFlipping();
        }
    }

    private void setFlipAnimations() {
        // Both animations turn around the same pivot: horizontally half the screen width,
        // vertically half of 36 times the density. The outgoing child turns from 0 to 90 degrees
        // and the incoming one from -90 to 0, each over 500 ms.
        float x = ScreenUtils.getScreenWidth(getContext()) / 2.0F;
        float y = 36.0F * ScreenUtils.getDensity(getContext()) / 2.0F;
        Animation rotation = new Rotate3dAnimation(0, 90, x, y);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(rotation);
        rotation = new Rotate3dAnimation(-90, 0, x, y);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        AnimationSet set2 = new AnimationSet(true);
        set2.addAnimation(rotation);
        setOutAnimation(set);
        setInAnimation(set2);
    }

    private View bindAdView(View view, BottomAd ad) {
        if (ad == null) return null;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_bottom_ad, null);
        }

        final View notice = view.findViewById(R.id.bottom_ad_notice);
        // The notice shows when the stored value for this ad id is lower than the ad's
        // update_time. The current time in seconds is taken at bind time and passed to the click
        // listener.
        int lastUpdate = PrefsHelper.getInt(getContext(), "key_ad_update_" + ad.getAd_id());
        final int now = (int) (System.currentTimeMillis() / 1000);

        if (lastUpdate < ad.getUpdate_time()) notice.setVisibility(View.VISIBLE);
        else notice.setVisibility(View.INVISIBLE);

        AsyncImageView image_bottom_ad = (AsyncImageView) view.findViewById(R.id.image_bottom_ad);
        TextView text_bottom_ad = (TextView) view.findViewById(R.id.text_bottom_ad);

        image_bottom_ad.loadImage(ad.getAd_type_image_url());
        text_bottom_ad.setText(ad.getContent());
        view.setOnClickListener(new BottomAdClickListener(this, notice, ad, now));
        return view;
    }

}
