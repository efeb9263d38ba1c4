/*
 * Shows a share card built from a ShareDialogData that arrives as a serializable intent extra, and
 * shares a screenshot of that card through a share channel. initContent reads the views and the
 * data that initViews assigns, so initViews must have run before it. initContent sets the title,
 * applies styling for the page type, adds one table row per pair, and sizes the map stub to the
 * table's height once layout settles. A share click saves the card as a timestamped JPEG, then
 * passes the image and a summary chosen by page type to ShareUtils. finish also recycles
 * shareData.
 */
package cn.briletia.violation.activity.vio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.util.ImageUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.map.model.MarkerInfo;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.ShareDialogData;
import cn.briletia.martin.model.beans.ShareDialogData.PairContent;
import cn.briletia.martin.model.beans.ShareDialogData.SharePageType;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.task.DelayedScreenShotTask;
import cn.briletia.martin.task.ScreenShotTask;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.screenshot.ScreenShotConfig;
import cn.briletia.martin.util.screenshot.ScreenShotter;
import cn.briletia.martin.util.screenshot.SnapLayout;
import cn.briletia.martin.widget.StarRatingBar;
import cn.briletia.share.ShareChannel;

import com.kwad.sdk.R;

import java.util.List;

public class ShareDialogActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ShareDialogActivity";
	
    /**
     * Intent extra holding the serialized ShareDialogData; initViews casts it without a null
     * check, so callers must supply it.
     */
    public static final String EXTRA_SHAREDIALOG_DATA = "EXTRA_SHAREDIALOG_DATA";
    public static final String EXTRA_UP_CLOSE_VISIBLE = "extra_upclose_visible";
    public static final String EXTRA_SHARE_CHANNEL = "extra_share_channel";
    public static final String EXTRA_SHARE_RESULT = "extra_share_result";
    /**
     * Action of the local broadcast sent after a successful share; it carries the channel and a
     * true result under the two keys above.
     */
    public static final String ACTION_SHARE_RESULT = "cn.briletia.martin.action_share_result";
	
    private Context context;
    private ImageView upCloseButton;
    private ImageView backButton;
    private TableLayout pairTable;
    private ImageView titleIcon;

    private ShareDialogData shareData;
    private SharePageType pageType;

    private DialogHelper toastHelper;

    /**
     * Height seen on the previous global layout pass; -1 means no pass yet, so the first real
     * height always counts as a change.
     */
    private int lastTableHeight = -1;
    /**
     * Fallback until initViews replaces it with the real screen density; it scales the minimum
     * width of value cells.
     */
    private float density = 1.5f;
    private View contentContainer;
    private TextView emptyHintView;
    private boolean hasMapMarkers = true;
    /**
     * Passed to the screenshot config as its icon type: 0 for tickets, 1 for hot tickets, 2 for
     * violations and checkpoints, -1 for everything else.
     */
    private int shareIconType;
    private SnapLayout snapLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_violation_share_dialog;
    }

    /**
     * Picks the header icon and card background for the current page type and records the matching
     * icon type; it needs titleIcon and snapLayout already bound.
     */
    private void applyPageStyle() {
        switch (pageType) {
            case TICKET:
            case TICKET_DETAIL:
                titleIcon.setImageResource(R.drawable.ic_illegal_parking_white);
                snapLayout.setInfillDrawableResId(R.drawable.bg_share_card_type2);
                shareIconType = 0;
                break;
            case HOT_TICKET:
            case HOT_TICKET_DETAIL:
                titleIcon.setImageResource(R.drawable.ic_hot_ticket_white);
                snapLayout.setInfillDrawableResId(R.drawable.bg_share_card_type2);
                shareIconType = 1;
                break;
            case VIOLATION:
            case HOT_CHECKPOINT:
            case HOT_CHECKPOINT_DETAIL:
                snapLayout.setInfillDrawableResId(R.drawable.bg_share_card_type1);
                titleIcon.setImageResource(R.drawable.ic_hot_checkpoint_white);
                shareIconType = 2;
                break;
            case CAMERA:
            case CAMERA_DETAIL:
            case POI:
            case POI_DETAIL:
                // Camera and POI pages hide the header icon and use a different card background
                // from the other types.
                shareIconType = -1;
                snapLayout.setInfillDrawableResId(R.drawable.bg_btn_blue_store);
                titleIcon.setVisibility(View.GONE);
                break;
            default:
                shareIconType = -1;
                titleIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Prefers the drawable resource; the URL is used only when the resource id is 0, and it shows
     * only a bitmap that ImageLoader returns right away.
     */
    private void setTitleAndIcon(String title, int icon, String iconUrl) {
        ((TextView)findViewById(R.id.title)).setText(title + "");
        ImageView titleIcon = findViewById(R.id.title_icon);
        if (icon != 0) {
            titleIcon.setImageResource(icon);
        } else if (iconUrl != null) {
            Bitmap iconBitmap = ImageLoader.getInstance().getBitmap(iconUrl);
            if (iconBitmap != null) {
                titleIcon.setImageBitmap(iconBitmap);
            }
        }
    }

    @SuppressLint("NewApi")
    private void initContent() {
        // With no data the screen stays unstyled and the table stays empty.
        if (this.shareData == null) return;
        setTitleAndIcon(shareData.mTitle, shareData.mTitleIconRes, shareData.mTitleIconUrl);
        applyPageStyle();
        List<PairContent> pairList = shareData.mPairContents;
        // An empty pair list hides the table and goes straight to the empty-state check, so no
        // layout listener is added.
        if (pairList.isEmpty()) {
            // Data Table
            pairTable.setVisibility(View.GONE);
            updateEmptyState();
            return;
        }

        // Data Table
        for (PairContent pairData : shareData.mPairContents) {
            TableRow row = createPairRow(pairData);
            if (row == null) continue;
            pairTable.addView(row);
        }

        // When every pair was null, no rows exist, so there is no table height to copy onto the
        // map stub.
        if (pairTable.getChildCount() <= 0) return;

        // Calc table view height
        pairTable.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout () {
                        final int height = pairTable.getHeight();

                        // The table counts as measured only when two passes in a row report the
                        // same height. For example, with passes reporting 0, 240 and 240, the
                        // first two only update lastTableHeight and the third applies 240.
                        if (lastTableHeight != height) {
                            lastTableHeight = height;
                        } else {
                            try {
                                // Measure done
                                View mapView = findViewById(R.id.share_path_map_visibility_stub);
                                ViewGroup.LayoutParams mapParams = mapView.getLayoutParams();
                                mapParams.height = height;
                                mapView.setLayoutParams(mapParams);
                                updateEmptyState();

                                // removeOnGlobalLayoutListener exists only from API 16; older
                                // releases use the deprecated name. Removing the listener stops it
                                // from resizing the stub on every later layout.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    pairTable.getViewTreeObserver().
                                            removeOnGlobalLayoutListener(this);
                                } else {
                                    pairTable.getViewTreeObserver().
                                            removeGlobalOnLayoutListener(this);
                                }
                            } catch (Exception ex) {
                                Log.i(TAG, "Init table-stub failed: ", ex);
                            }
                        }
                    }
                });
    }

    /**
     * Inflates one key/value row; a null pair yields null and the caller skips it. The inflated
     * root is cast to TableRow, so the cell layout's root must be one.
     */
    private TableRow createPairRow(PairContent pairData) {
        if (pairData == null) return null;
        View pairRow = getLayoutInflater().inflate(R.layout.item_share_data_pair_cell, null);
        pairRow.setPadding(0, ScreenUtils.dpToPx(this, 10.0f), 0, 0);
        TextView keyTextView = pairRow.findViewById(R.id.key);
        keyTextView.setText(pairData.mKeyText + "");
        keyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // A negative rate marks a plain value cell; zero or more shows a star bar instead.
        boolean isNumValue = pairData.mValueRate < 0;

        if (isNumValue) {
            TextView valueTextView = pairRow.findViewById(R.id.value_num);
            valueTextView.setVisibility(View.VISIBLE);
            valueTextView.setTextColor(pairData.mValueTextColor);
            valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            valueTextView.setText(pairData.mValueText);
            // The minimum width is 100 dp in pixels; at density 3.0 that is 300 px.
            valueTextView.setMinWidth((int)(100 * density));
        } else { // ratebar
            StarRatingBar rateBar = pairRow.findViewById(R.id.value_rate);
            rateBar.setVisibility(View.VISIBLE);
            // The rate is scaled by ten, so a rate of 3.5 sets progress 35.
            rateBar.setProgress(10.0f * pairData.mValueRate);
        }
        return (TableRow) pairRow;
    }

    /**
     * Starts from a fixed default text and replaces it with a ShareUtils text for violation,
     * checkpoint and ticket page types; camera, POI and other types keep the default.
     */
    private String getShareSummary() {
        String summary = "周边生活信息，尽在车行助手";
        switch (pageType) {
            case VIOLATION:
                summary = ShareUtils.violationShareText();
                break;
            case HOT_CHECKPOINT:
            case HOT_CHECKPOINT_DETAIL:
                summary = ShareUtils.hotCheckpointShareText();
                break;
            case HOT_TICKET:
            case HOT_TICKET_DETAIL:
                summary = ShareUtils.hotTicketShareText();
                break;
            case TICKET:
            case TICKET_DETAIL:
                summary = ShareUtils.ticketShareText();
                break;
            default:
                break;
        }
        return summary;
    }

    @Override
    public void onClick(View v) {
        // Dismissal ids break out of the switch and reach finish; share ids return so the dialog
        // stays open until the screenshot and share callbacks end it.
        switch (v.getId()) {
            case R.id.share_cancel:
            case R.id.back_button:
            case R.id.close_button:
            case R.id.share_outside_area:
                break;
            case R.id.share_weixin_button:
                shareTo(ShareChannel.WEIXIN);
                return;
            case R.id.share_weixin_friendcircle_button:
                shareTo(ShareChannel.FRIEND_CIRCLE);
                return;
            default:
                return;
        }
        finish();
    }

    /**
     * When the extra is true, the top close button replaces the back button, and bottom padding
     * equal to the bottom bar height keeps the content clear of that bar.
     */
    private void applyUpCloseVisibility() {
        final Intent intent = getIntent();
        boolean showUpClose = intent.getBooleanExtra(EXTRA_UP_CLOSE_VISIBLE, false);
        if (showUpClose) {
            upCloseButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);

            contentContainer.setPadding(0, 0, 0,
                    getResources().getDimensionPixelSize(R.dimen.bottom_bar_height));
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored context is used later by the screenshot and media-scan calls inside
        // callbacks.
        this.context = this;
        initContent();
    }

    /**
     * Maps page types to share pages; hot ticket, camera, POI and any other type return null, and
     * that null goes into the ShareContent.
     */
    private SharePage getSharePage() {
        switch (pageType) {
            case VIOLATION:
                return SharePage.MY_VIOLATIONS;
            case HOT_CHECKPOINT:
                return SharePage.HOT_CHECK_POINT_RANKLIST;
            case HOT_CHECKPOINT_DETAIL:
                return SharePage.HOT_CHECK_POINT_DETAIL;
            case TICKET:
                return SharePage.NEARBY_ILLEGAL_PARKING_ADDRESS;
            case TICKET_DETAIL:
                return SharePage.NEARBY_ILLEGAL_PARKING_ADDRESS_DETAIL;
            default:
                return null;
        }
    }

    private void shareTo(final ShareChannel channel) {
        // One timestamp serves as both the screenshot file name and the ShareContent id, which
        // ties the saved image to the share record.
        final long shareID = System.currentTimeMillis();
        String shotName = ScreenShotter.getScreenshotPath(TimeUtils3.formatTimestamp(shareID) + "_share.jpg");

        // The sizes scale with density; at density 2.0 the max height is 60 px and the padding 20
        // px.
        int iconOverlayHeight = (int) (ScreenUtils.getDensity(context) * 30);
        int padding = (int) (ScreenUtils.getDensity(context) * 10);
        snapConfig = new ScreenShotConfig(findViewById(R.id.share_shot_content), shotName)
                .setQuality(100).setBackgroundColor(0xFF262C2F)
                .setPadding(padding).setMaxHeight(iconOverlayHeight).setIconType(shareIconType);

        DelayedScreenShotTask shotTask = new DelayedScreenShotTask(this, snapConfig);
        shotTask.setCallback(new ScreenShotTask.ScreenShotCallback() {
            @Override
            public void onError (ScreenShotTask.SnapError error) {
                // A null error closes the dialog without a toast; otherwise a toast appears only
                // when getErrorMessage returns text.
                if (error == null) {
                    finish();
                    return;
                }
                String errorMsg = getErrorMessage(error);
                if (errorMsg != null) {
                    toastHelper.showToast(errorMsg, true);
                }
                finish();
            }

            @Override
            public void onSuccess (ScreenShotConfig[] configs) {
                // With no usable capture, the method returns without finishing, so the dialog
                // stays open.
                if (configs == null || configs.length <= 0) return;
                ScreenShotConfig shot = configs[0];
                if (shot == null || shot.savePath == null) {
                    return;
                }
                SharePage sharePage = getSharePage();
                ShareContent shareContent = new ShareContent(sharePage, shareID);
                shareContent.setSummary(getShareSummary())
                        .setTitle("")
                        .setImageByLocalRes(shot.savePath);
                // Only camera and POI pages attach a link to the shared content.
                if (pageType == SharePageType.CAMERA ||
                        pageType == SharePageType.CAMERA_DETAIL ||
                        pageType == SharePageType.POI ||
                        pageType == SharePageType.POI_DETAIL) {
                    shareContent.setUrl("http://links.example/l3");
                }
                // Registers the saved JPEG with the media store before handing it to the share
                // channel.
                ImageUtils.scanMedia(context, shot.savePath);
                ShareUtils.shareWithLocalImage(ShareDialogActivity.this,
                        shareContent, channel, new ShareUtils.ShareCallbackImpl(ShareDialogActivity.this,
                                null, 0L, false) {
                    @Override
                    public void onSuccess(ShareChannel code, String response) {
                        // Listeners of the local broadcast can tell which channel succeeded; the
                        // channel value is put into the intent as a serializable extra.
                        Intent broadcast = new Intent(ShareDialogActivity.ACTION_SHARE_RESULT);
                        broadcast.putExtra(ShareDialogActivity.EXTRA_SHARE_CHANNEL, channel);
                        broadcast.putExtra(ShareDialogActivity.EXTRA_SHARE_RESULT, true);
                        LocalBroadcastManager.getInstance(ShareDialogActivity.this).sendBroadcast(broadcast);

                        toastHelper.showToast("分享成功", true);
                        finish();
                    }
                });
            }
        });
        shotTask.setShowLoading(true);
        shotTask.execute();
    }
    
    @Override
    public void finish() {
        // The exit animation is set on every call, before the finishing check.
        overridePendingTransition(0,
                R.anim.activity_out_up_down_duration_short);
        recycleResources();
        // The guard stops a second call from finishing again, since onStop, the click handler and
        // the share callbacks can each call finish.
        if (!isFinishing()) {
            super.finish();
        }
    }

    private void recycleResources() {
        shareData.recycle();
    }

    /**
     * Created anew on each share click; it describes which view to capture, where to save it and
     * how to frame it.
     */
    private ScreenShotConfig snapConfig;

    /**
     * Records whether the data has any map markers; with none, the hint reads as "unable to get"
     * followed by the title.
     */
    private void updateEmptyState() {
        List<MarkerInfo> markers = shareData.mMapMarkers;
        if (markers == null
                || markers.isEmpty()) {
            hasMapMarkers = false;
            emptyHintView.setText("暂时无法获取" + shareData.mTitle + "数据");
        } else {
            hasMapMarkers = true;
        }
    }

    @Override
    protected void initViews() {
        this.toastHelper = new DialogHelper(this);
        this.pairTable = this.findViewById(R.id.share_data_info_table);
        this.titleIcon = this.findViewById(R.id.share_type_icon);
        this.snapLayout = this.findViewById(R.id.share_shot_container);
        this.upCloseButton = this.findViewById(R.id.close_button);
        this.backButton = this.findViewById(R.id.back_button);
        this.contentContainer = this.findViewById(R.id.share_content_container);
        this.emptyHintView = this.findViewById(R.id.share_empty_hint_layout);
        findViewById(R.id.share_outside_area).setOnClickListener(this);
        upCloseButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        applyUpCloseVisibility();
        // The extra must be present: prepare and the page type are used right away, and later code
        // relies on shareData being set.
        shareData = (ShareDialogData) getIntent().getSerializableExtra(EXTRA_SHAREDIALOG_DATA);
        shareData.prepare(this);
        pageType = shareData.mPageType;
        density = ScreenUtils.getDensity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop closes the dialog whenever it is no longer visible, so it does not
        // stay in the back stack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
