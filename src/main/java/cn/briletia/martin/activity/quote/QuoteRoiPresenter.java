/*
 * Shows up to three vehicle types and up to two bottom link buttons in views it finds once at
 * construction, and routes their clicks to new activities. Data arrives only through bind, which
 * stores the vehicle type id, both buttons, the type list and the parent type, then redraws
 * through refresh. The click handlers read those stored fields, so they act on whatever the last
 * bind supplied. The parent type picks which analytics event each click logs, and a null parent
 * type logs none.
 */
package cn.briletia.martin.activity.quote;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.WebViewActivity;
import cn.briletia.martin.analytics.Analytics;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType.BottomButton;
import cn.briletia.martin.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the select-car view and both button groups; the vehicle slots
 * get separate listeners of their own.
 */
public class QuoteRoiPresenter implements View.OnClickListener {
    private View containerView;
    private View firstButtonView;
    private View secondButtonView;
    private AsyncImageView firstButtonIcon;
    private AsyncImageView secondButtonIcon;
    private TextView firstButtonTitle;
    private TextView secondButtonTitle;
    private View rootView;
    Context context;
    private List<View> itemViews;
    private List<CarQuoteVehicleType> vehicleTypes;
    private int vehicleTypeId;
    private BottomButton firstButton;
    private BottomButton secondButton;

    public QuoteRoiPresenter(Context context, View rootView, View containerView) {
        this.rootView = rootView;
        this.context = context;
        this.containerView = containerView;
        initViews();
    }

    private void initViews() {
        // The select-car view is looked up in rootView, while the button views all come from
        // containerView.
        rootView.findViewById(R.id.quote_select_car_roi).setOnClickListener(this);
        // Slot order is display order: index i of the bound list fills slot i.
        itemViews = new ArrayList<>();
        itemViews.add(rootView.findViewById(R.id.quote_interesting_car_1));
        itemViews.add(rootView.findViewById(R.id.quote_interesting_car_2));
        itemViews.add(rootView.findViewById(R.id.quote_interesting_car_3));

        firstButtonView = containerView.findViewById(R.id.bottom_left_button_group);
        secondButtonView = containerView.findViewById(R.id.bottom_right_button_group);

        firstButtonIcon = (AsyncImageView) containerView.findViewById(R.id.bottom_left_button_icon);
        secondButtonIcon = (AsyncImageView) containerView.findViewById(R.id.bottom_right_button_icon);

        firstButtonTitle = (TextView) containerView.findViewById(R.id.bottom_left_button_title);
        secondButtonTitle = (TextView) containerView.findViewById(R.id.bottom_right_button_title);

        firstButtonTitle.setTextColor(context.getResources().getColor(R.color.text_orange));
        secondButtonTitle.setTextColor(context.getResources().getColor(R.color.text_orange));

        firstButtonView.setOnClickListener(this);
        secondButtonView.setOnClickListener(this);
    }

    private void refresh() {
        // A bind with a null list returns here before the button area is touched, so the buttons
        // keep whatever the previous bind set.
        if (vehicleTypes == null || itemViews == null) {
            return;
        }

        // Fills only as many slots as both lists allow: with two vehicle types the third slot
        // is hidden and loses its click target, and extra types beyond three are ignored.
        for (int i = 0; i < itemViews.size(); i++) {
            View item = itemViews.get(i);
            if (i >= vehicleTypes.size()) {
                item.setVisibility(View.INVISIBLE);
                item.setOnClickListener(null);
                continue;
            }
            item.setVisibility(View.VISIBLE);
            CarQuoteVehicleType vehicleType = vehicleTypes.get(i);
            AsyncImageView carPic = (AsyncImageView) item.findViewById(R.id.car_pic);
            carPic.setImageUrlAndLoad(vehicleType.getImage_url());

            TextView carTitle = (TextView) item.findViewById(R.id.car_title);
            carTitle.setText(vehicleType.getName());

            TextView carPrice = (TextView) item.findViewById(R.id.car_price);
            carPrice.setText(StringUtils2.formatPriceRange(vehicleType.getMin_price(), vehicleType.getMax_price()));
            // Each refresh makes a fresh listener holding this presenter and the slot's current
            // type, replacing the one from the previous bind.
            item.setOnClickListener(new VehicleTypeClickListener(this, vehicleType));
        }

        // The container is hidden when no button is bound and shown again when a later bind
        // brings a button back.
        if ((firstButton == null) && (secondButton == null)) {
            containerView.setVisibility(View.GONE);
        } else {
            containerView.setVisibility(View.VISIBLE);
            // Each button is filled only when present; when just one is bound, the other group
            // keeps the title and icon it had before.
            if (firstButton != null) {
                firstButtonTitle.setText(firstButton.getTitle());
                firstButtonIcon.setImageUrlAndLoad(firstButton.getIcon_url());
            }

            if (secondButton != null) {
                secondButtonTitle.setText(secondButton.getTitle());
                secondButtonIcon.setImageUrlAndLoad(secondButton.getIcon_url());
            }
        }
    }

    /**
     * MODEL and DEALER carry the integer codes 0 and 1; the open methods compare the enum
     * constants themselves, not these codes.
     */
    public enum ParentType {
        MODEL(0), DEALER(1);

        private final int type;
        ParentType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }


    ParentType parentType;
    /**
     * vehicleTypeId is the value from the last bind, or 0 if bind has never run. The activity is
     * started before the event is logged.
     */
    private void openInterestingVehicle() {
        Intent intent = new Intent(context, InterestingVehicleActivity.class);
        intent.putExtra("extra_vehicle_type_id", vehicleTypeId);
        context.startActivity(intent);
        if (parentType == ParentType.MODEL) {
            Analytics.getInstance(context).logEvent("1147");
        } else if (parentType  == ParentType.DEALER) {
            Analytics.getInstance(context).logEvent("1156");
        }
    }

    /**
     * The page opens only when a second button is bound, yet the analytics event is logged either
     * way.
     */
    private void openSecondButtonPage() {
        if (secondButton != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("extra_title", secondButton.getTitle());
            intent.putExtra("extra_url", secondButton.getUrl());
            context.startActivity(intent);
        }
        if (parentType == ParentType.MODEL) {
            Analytics.getInstance(context).logEvent("1150");
        } else if (parentType  == ParentType.DEALER) {
            Analytics.getInstance(context).logEvent("1158");
        }
    }

    /**
     * Like the second button: title and URL go to the web view, and the event is logged even when
     * no first button is bound.
     */
    private void openFirstButtonPage() {
        if (firstButton != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("extra_title", firstButton.getTitle());
            intent.putExtra("extra_url", firstButton.getUrl());
            context.startActivity(intent);
        }

        if (parentType == ParentType.MODEL) {
            Analytics.getInstance(context).logEvent("1149");
        } else if (parentType  == ParentType.DEALER) {
            Analytics.getInstance(context).logEvent("1157");
        }
    }

    /**
     * Replaces all shown data at once; the list reference is stored as given, not copied.
     */
    protected void bind(int vehicleTypeId, BottomButton firstButton, BottomButton secondButton, List<CarQuoteVehicleType> vehicleTypes, ParentType parentType) {
        this.vehicleTypeId = vehicleTypeId;
        this.vehicleTypes = vehicleTypes;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.parentType = parentType;
        refresh();
    }

    @Override
    public void onClick(View v) {
        // Only these three ids are handled; any other view falls through the switch with no
        // effect.
        switch (v.getId()) {
            case R.id.quote_select_car_roi:
                openInterestingVehicle();
                break;

            case R.id.bottom_left_button_group:
                openFirstButtonPage();
                break;

            case R.id.bottom_right_button_group:
                openSecondButtonPage();
                break;
        }
    }
}
