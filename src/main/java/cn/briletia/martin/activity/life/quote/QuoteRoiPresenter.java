/*
 * Fills a quote section with up to three vehicle series rows and a panel holding two link buttons
 * and an inquiry entry. It turns taps on these views into activity launches and logged events. The
 * constructor looks up and wires every view once. setData stores the data and the parent type,
 * then calls refresh, which does all the binding, so each new setData fully rebinds. Clicks on the
 * wired views pass through onClick into the DebounceClicker and come back in onDebounceClick. The
 * parent type only chooses which event code is logged for a tap.
 */
package cn.briletia.martin.activity.life.quote;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.rx.DebounceClicker;
import cn.briletia.core.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.mvp.VehicleQuoteInquiryActivity;
import cn.briletia.martin.mvp.quote.InquiryMode;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示车系列表和底部按钮
 */

public class QuoteRoiPresenter implements View.OnClickListener, DebounceClicker.OnDebounceClickListener {
    /**
     * Holds the series rows and the "more" entry; the buttons and their icons and texts are looked
     * up in buttonPanel instead.
     */
    private View rootView;
    private View buttonPanel;
    private TextView emptyView;
    private List<View> vehicleItemViews;
    private View topButtonView;
    private View bottomButtonView;
    private ImageView topButtonIcon;
    private ImageView bottomButtonIcon;
    private TextView topButtonText;
    private TextView bottomButtonText;
    private Context context;
    private View inquiryView;

    /**
     * These fields are set only by setData, so they stay null or zero until the first call.
     */
    private List<CarQuoteVehicleType> vehicleTypes;
    private CarQuoteVehicleType.BottomButton topButton;
    private CarQuoteVehicleType.BottomButton bottomButton;
    private int vehicleTypeId;

    /**
     * Selects the event code logged for a tap; when null, taps still navigate, but only the
     * inquiry tap logs anything.
     */
    private ParentType parentType;
    /**
     * Passed to the inquiry screen; it is separate from the rows in vehicleTypes.
     */
    private CarQuoteVehicleType vehicleType;

    private DebounceClicker clickDebouncer;

    public enum ParentType {
        /**
         * The int codes are only exposed through getType; this class compares the enum constants
         * themselves.
         */
        MODEL(0), DEALER(1);

        private final int type;

        ParentType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * emptyView must be a TextView or the cast throws ClassCastException. rootView must hold the
     * three row ids and the "more" id, and buttonPanel the button ids used in initViews.
     */
    public QuoteRoiPresenter(Context context, View rootView, View buttonPanel, View emptyView) {
        this.rootView = rootView;
        this.context = context;
        this.buttonPanel = buttonPanel;
        this.emptyView = (TextView) emptyView;
        initViews();
        this.clickDebouncer = new DebounceClicker(this);
    }

    /**
     * Looks up each view once; refresh and the click handlers reuse these references. Each
     * listener set here is this presenter, so those taps all reach the debouncer.
     */
    private void initViews() {
        View openVehicleModelsView = rootView.findViewById(R.id.ll_vehicle_series_quote_more);
        openVehicleModelsView.setOnClickListener(this);

        vehicleItemViews = new ArrayList<>();
        // Order matters: the view at index i is bound to vehicleTypes.get(i) in refresh.
        vehicleItemViews.add(rootView.findViewById(R.id.ll_vehicle_item_0));
        vehicleItemViews.add(rootView.findViewById(R.id.ll_vehicle_item_1));
        vehicleItemViews.add(rootView.findViewById(R.id.ll_vehicle_item_2));

        topButtonView = buttonPanel.findViewById(R.id.ll_quote_top_button);
        bottomButtonView = buttonPanel.findViewById(R.id.ll_quote_bottom_button);
        inquiryView = buttonPanel.findViewById(R.id.ll_quote_inquiry);

        topButtonIcon = buttonPanel.findViewById(R.id.iv_quote_top_button_icon);
        bottomButtonIcon = buttonPanel.findViewById(R.id.iv_quote_bottom_button_icon);
        topButtonText = buttonPanel.findViewById(R.id.tv_quote_top_button_text);
        bottomButtonText = buttonPanel.findViewById(R.id.tv_quote_bottom_button_text);

        topButtonText.setTextColor(context.getResources().getColor(R.color.text_color_secondary));
        bottomButtonText.setTextColor(context.getResources().getColor(R.color.text_color_secondary));

        topButtonView.setOnClickListener(this);
        bottomButtonView.setOnClickListener(this);
        inquiryView.setOnClickListener(this);
        // emptyView joins the same id dispatch in onDebounceClick as the buttons.
        emptyView.setOnClickListener(this);
    }

    /**
     * Does nothing while vehicleTypes is null, so the rows, the button panel and the empty view
     * all keep their previous state.
     */
    private void refresh() {
        if (vehicleTypes != null && vehicleItemViews != null) {
            // Binds at most three items, one per row view; extra vehicle types are dropped, and
            // rows beyond the list size are hidden and lose their click listener.
            for (int i = 0; i < vehicleItemViews.size(); i++) {
                View itemRoot = vehicleItemViews.get(i);
                // Example: with two vehicle types, rows 0 and 1 are bound and shown, while row 2
                // becomes INVISIBLE and still keeps its layout space.
                if (i >= vehicleTypes.size()) {
                    itemRoot.setVisibility(View.INVISIBLE);
                    itemRoot.setOnClickListener(null);
                    continue;
                }
                itemRoot.setVisibility(View.VISIBLE);
                final CarQuoteVehicleType item = vehicleTypes.get(i);

                ImageView vehicleIcon = itemRoot.findViewById(R.id.iv_vehicle_icon);
                ImageLoader.loadUrl(context, item.getImage_url()).placeholder
                        (R.drawable.icon_vehicle_series_item_default_icon)
                        .error(R.drawable.icon_vehicle_series_item_default_icon).into(vehicleIcon);

                TextView vehicleName = itemRoot.findViewById(R.id.tv_vehicle_name);
                vehicleName.setText(item.getName());

                TextView vehiclePrice = itemRoot.findViewById(R.id.tv_vehicle_price);
                vehiclePrice.setText(MartinStringUtils.formatPriceRange(item.getMin_price(), item.getMax_price()));

                // The listener captures this item, so each setData builds a new one. Row taps use
                // this listener directly and do not pass through the debouncer.
                itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, QuoteModelListActivity.class);
                        intent.putExtra("VEHICLE_TYPE_ID", item.getVehicle_type_id());
                        intent.putExtra("VEHICLE_TYPE_NAME", item.getName());
                        context.startActivity(intent);

                        // A null parentType opens the list without logging.
                        if (parentType == ParentType.MODEL) {
                            LogManager.getInstance(context).logEvent("1148");
                        } else if (parentType == ParentType.DEALER) {
                            LogManager.getInstance(context).logEvent("1155");
                        }
                    }
                });
            }

            // With neither button, the panel is hidden and emptyView is shown. With at least one
            // button, a null button leaves its text and icon as they were.
            if (topButton == null && bottomButton == null) {
                buttonPanel.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                buttonPanel.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                if (topButton != null) {
                    topButtonText.setText(topButton.getTitle());
                    topButtonIcon.setVisibility(View.GONE);
                }
                if (bottomButton != null) {
                    bottomButtonText.setText(bottomButton.getTitle());
                    bottomButtonIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Logs its event whatever the parent type. It passes vehicleType, which is null before
     * setData, as the extra.
     */
    private void openVehicleInquiry() {
        LogManager.getInstance(context).logEvent("1260");
        Intent intent = new Intent(context, VehicleQuoteInquiryActivity.class);
        intent.putExtra("EXTRAS_INJUIRY_MODE", InquiryMode.MODE_VEHICLE_TYPE.getValue());
        intent.putExtra("EXTRAS_VEHICLE_TYPE", vehicleType);
        context.startActivity(intent);
    }

    /**
     * The event is logged even when topButton is null and nothing opens.
     */
    private void openTopButton() {
        if (topButton != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("extra_title", topButton.getTitle());
            intent.putExtra("extra_url", topButton.getUrl());
            context.startActivity(intent);
        }

        if (parentType == ParentType.MODEL) {
            LogManager.getInstance(context).logEvent("1149");
        } else if (parentType == ParentType.DEALER) {
            LogManager.getInstance(context).logEvent("1157");
        }
    }

    /**
     * Sends vehicleTypeId, which is 0 until setData has been called.
     */
    private void openInterestingVehicles() {
        Intent intent = new Intent(context, InterestingVehicleActivity.class);
        intent.putExtra("extra_vehicle_type_id", vehicleTypeId);
        context.startActivity(intent);

        if (parentType == ParentType.MODEL) {
            LogManager.getInstance(context).logEvent("1147");
        } else if (parentType == ParentType.DEALER) {
            LogManager.getInstance(context).logEvent("1156");
        }
    }

    /**
     * Same pattern as openTopButton: the page opens only if bottomButton is set, but the event is
     * logged either way.
     */
    private void openBottomButton() {
        if (bottomButton != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("extra_title", bottomButton.getTitle());
            intent.putExtra("extra_url", bottomButton.getUrl());
            context.startActivity(intent);
        }

        if (parentType == ParentType.MODEL) {
            LogManager.getInstance(context).logEvent("1150");
        } else if (parentType == ParentType.DEALER) {
            LogManager.getInstance(context).logEvent("1158");
        }
    }

    /**
     * Replaces all state and rebinds at once, and may be called again to redraw. The list
     * reference is stored as given, so later changes to it show up on the next refresh.
     */
    public void setData(int vehicleTypeId, CarQuoteVehicleType.BottomButton topButton, CarQuoteVehicleType
            .BottomButton bottomButton, List<CarQuoteVehicleType> vehicleTypes, ParentType parentType,
                           CarQuoteVehicleType vehicleType) {
        this.vehicleTypeId = vehicleTypeId;
        this.vehicleTypes = vehicleTypes;
        this.topButton = topButton;
        this.bottomButton = bottomButton;
        this.parentType = parentType;
        this.vehicleType = vehicleType;

        refresh();
    }

    @Override
    public void onClick(View v) {
        // Each click registered in initViews is handed to the debouncer, which was built with this
        // presenter and calls back onDebounceClick.
        clickDebouncer.dispatchClick(v);
    }

    @Override
    public void onDebounceClick(View v, Object... objs) {
        // Ids without a case fall through silently. The inquiry view and empty_bottom_button share
        // one action.
        switch (v.getId()) {
            case R.id.ll_vehicle_series_quote_more:
                openInterestingVehicles();
                break;
            case R.id.ll_quote_inquiry:
            case R.id.empty_bottom_button:
                openVehicleInquiry();
                break;
            case R.id.ll_quote_top_button:
                openTopButton();
                break;
            case R.id.ll_quote_bottom_button:
                openBottomButton();
                break;
        }
    }
}
