/*
 * Shows a share card built from a serialized ShareDialogData extra, then captures that card as an
 * image and shares it to a chat channel. The card is either a key/value table or, when there are
 * no pairs, a map with markers and optional highlighted roads. initViews binds the views and reads
 * the extra into shareData and pageType, and populateContent fills the card from those fields. The
 * map view calls back into getMapMarkers, getMapCenterType and getMapZoomType to draw itself.
 * shareTo hands a ScreenshotBuilder to ShareScreenshotTask, and finish frees the screenshot bitmap
 * and the share data.
 */
package cn.briletia.martin.activity.violation.vio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.map.model.MapMarker;
import cn.briletia.map.view.AMapView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.model.beans.ShareDialogData;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.model.json.IllegalParkingAddress;
import cn.briletia.martin.model.json.NearbyIllegalParkingInfo;
import cn.briletia.martin.task.ShareScreenshotTask;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.ShareHelper;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.screenshot.ScreenshotBuilder;
import cn.briletia.martin.util.screenshot.ScreenshotFiles;
import cn.briletia.martin.util.screenshot.SnapLayout;
import cn.briletia.martin.widget.StarRatingBar;
import cn.briletia.share.ShareChannel;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogActivity extends BaseActivity implements View.OnClickListener, AMapView.MapViewCallback {
    AMapView mapView;
    /**
     * Placeholder until initViews replaces it with the real screen density; it scales the minimum
     * width of text values.
     */
    private float density = 1.5f;

    private ShareDialogData shareData;
    TableLayout table;
    private ImageView stampView;
    private SnapLayout bottomContainer;
    private ImageView upCloseView;
    private ImageView downCloseView;
    private View roundViewContainer;
    Context context;
    int selectedIndex = -1;
    LoadingDialog loadingDialog;
    /**
     * Int keys mapped to lists of polylines, handed to MapUtils.drawRoads on each route draw.
     */
    private SparseArray<ArrayList<Polyline>> polylineMap = new SparseArray<ArrayList<Polyline>>();
    private TextView emptyText;
    /**
     * Starts true and changes only in setupMapMarkers. In table mode that method is never called,
     * so the flag stays true and shareTo still requests a map screenshot.
     */
    private boolean hasMapMarkers = true;
    ShareDialogData.SharePageType pageType;
    // Stamp drawn onto the screenshot; -1 means no stamp.
    private int stampStyle;
    /**
     * Kept as a field so recycleResources can free the bitmap it produced.
     */
    ScreenshotBuilder screenshotBuilder;

    @Override
    protected void initViews() {
        loadingDialog = new LoadingDialog(this);

        mapView = (AMapView) findViewById(R.id.view_map);
        table = (TableLayout) findViewById(R.id.table);
        stampView = (ImageView) findViewById(R.id.stamp);
        bottomContainer = (SnapLayout) findViewById(R.id.bottom_container);
        upCloseView = (ImageView) findViewById(R.id.up_close);
        downCloseView = (ImageView) findViewById(R.id.down_close);
        roundViewContainer = findViewById(R.id.round_view_container);
        emptyText = (TextView) findViewById(R.id.empty_text);

        findViewById(R.id.whole_container).setOnClickListener(this);
        upCloseView.setOnClickListener(this);
        downCloseView.setOnClickListener(this);
        applyUpCloseVisibility();

        shareData = (ShareDialogData) getIntent().getSerializableExtra("EXTRA_SHAREDIALOG_DATA");
        // The extra must be present, since it is dereferenced at once. prepare runs before
        // pageType is copied out.
        shareData.prepare(this);
        pageType = shareData.mPageType;

        // Screen density in pixels per dp, for example 2.0 on a 320 dpi screen.
        density = ScreenUtils.getDensity(this);

        mapView.setLocateButton(false, R.drawable.ic_locate);
        mapView.setIgnoreCurLocWhenCalZoomLevel(true);
        mapView.setZoomControlsEnabled(false);
        // Registers this activity as the map callback, so refreshMap pulls markers and center and
        // zoom types from the getters below.
        mapView.setRefreshMapCallBack(this);
    }

    private void applyUpCloseVisibility() {
        // Defaults to false, which keeps the close button at the bottom. When true the button
        // moves to the top, and the card gets bottom padding equal to the bottom bar height so it
        // clears that bar.
        boolean data = getIntent().getBooleanExtra("extra_upclose_visible", false);
        if (data) {
            upCloseView.setVisibility(View.VISIBLE);
            downCloseView.setVisibility(View.GONE);
            roundViewContainer.setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.height_of_bottom_bar));
        }
    }

    @SuppressLint("NewApi")
    private void populateContent() {
        if (shareData == null) {
            return;
        }
        setTitleContent(shareData.mTitle, shareData.mTitleIconRes, shareData.mTitleIconUrl);
        applySharePageStyle();

        // Without key/value pairs the map is shown instead of the table.
        List<ShareDialogData.PairContent> pairs = shareData.mPairContents;
        // pairs is assumed non-null; only its emptiness chooses between table mode and map mode.
        if (pairs.isEmpty()) {
            table.setVisibility(View.GONE);
            setupMapMarkers();
            drawRoutes();
        } else {
            for (ShareDialogData.PairContent pair : pairs) {
                TableRow row = createPairRow(pair);
                if (row != null) {
                    table.addView(row);
                }
            }
            // If every pair was null, no rows exist and no layout listener is registered.
            if (table.getChildCount() > 0) {
                table.getViewTreeObserver().addOnGlobalLayoutListener(new TableLayoutListener(this));
            }
        }
    }

    final void setupMapMarkers() {
        // INVISIBLE keeps the map's layout space, and the empty text names the page title.
        // Otherwise refreshMap(true) draws the markers through getMapMarkers.
        if (shareData.mMapMarkers == null || shareData.mMapMarkers.isEmpty()) {
            hasMapMarkers = false;
            mapView.setVisibility(View.INVISIBLE);
            emptyText.setText("暂时无法获取" + shareData.mTitle + "数据");
        } else {
            hasMapMarkers = true;
            mapView.refreshMap(true);
        }
    }

    final void drawRoutes() {
        if (shareData.mMapDatas == null || shareData.mMapDatas.isEmpty()) {
            return;
        }
        // Only the first entry decides whether roads are drawn, and only TICKET pages whose first
        // entry is a NearbyIllegalParkingInfo draw them.
        Object data = shareData.mMapDatas.get(0);
        if (pageType == ShareDialogData.SharePageType.TICKET && data instanceof NearbyIllegalParkingInfo) {
            NearbyIllegalParkingInfo info = (NearbyIllegalParkingInfo) data;
            SparseArray<MapUtils.RoadHighlight> highlights =
                    new SparseArray<MapUtils.RoadHighlight>();
            // An optional second IllegalParkingAddress picks one road to highlight and recentres
            // the camera on that address. For example, with [info, address with road_id 7],
            // highlights holds {7: highlight}, and every road of info is passed to drawRoads.
            if (shareData.mMapDatas.size() > 1) {
                data = shareData.mMapDatas.get(1);
                if (data instanceof IllegalParkingAddress) {
                    IllegalParkingAddress address = (IllegalParkingAddress) data;
                    int roadId = address.getRoad_id();
                    MapUtils.RoadHighlight road = new MapUtils.RoadHighlight();
                    // Maximum z-index so the highlighted road is drawn above the other polylines.
                    road.setColor(MapUtils.HIGHLIGHT_COLOR).setZIndex(Float.MAX_VALUE);
                    highlights.append(roadId, road);

                    mapView.moveToLocation(new LatLng(address.getLatitude(), address.getLongitude()),
                            shareData.mMapZoomType);
                }
            }
            // Uses the context field, which onCreate sets before calling populateContent.
            MapUtils.drawRoads(context, mapView.getMap(), info.getRoads(), polylineMap, highlights);
        }
    }

    private void applySharePageStyle() {
        // stampStyle (0, 1, 2 or -1) is later passed to ScreenshotBuilder.setStampStyle. VIOLATION
        // shares the hot-checkpoint stamp and banner, and the default case leaves the banner
        // unchanged.
        switch (pageType) {
            case TICKET:
            case TICKET_DETAIL:
                stampView.setImageResource(R.drawable.img_stamp_nearby_ticket);
                bottomContainer.setInfillDrawableResId(R.drawable.img_ticket_share_banner);
                stampStyle = 0;
                break;

            case HOT_TICKET:
            case HOT_TICKET_DETAIL:
                stampView.setImageResource(R.drawable.img_stamp_hot_ticket);
                bottomContainer.setInfillDrawableResId(R.drawable.img_ticket_share_banner);
                stampStyle = 1;
                break;

            case HOT_CHECKPOINT:
            case HOT_CHECKPOINT_DETAIL:
                stampView.setImageResource(R.drawable.img_stamp_hot_violation);
                bottomContainer.setInfillDrawableResId(R.drawable.img_violation_share_banner);
                stampStyle = 2;
                break;
            case VIOLATION:
                stampView.setImageResource(R.drawable.img_stamp_hot_violation);
                bottomContainer.setInfillDrawableResId(R.drawable.img_violation_share_banner);
                stampStyle = 2;
                break;
            case CAMERA:
            case CAMERA_DETAIL:
            case POI:
            case POI_DETAIL:
                stampStyle = -1;
                bottomContainer.setInfillDrawableResId(R.drawable.img_poi_share_banner);
                stampView.setVisibility(View.GONE);
                break;
            default:
                stampStyle = -1;
                stampView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for a null pair, and populateContent skips such rows.
     */
    private TableRow createPairRow(ShareDialogData.PairContent pair) {
        if (pair == null) {
            return null;
        }

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, then given a 10 dp top gap between rows.
        View view = inflater.inflate(R.layout.simple_kv_table_row, null);
        view.setPadding(0, ScreenUtils.dpToPx(this, 10f), 0, 0);

        TextView keyText = (TextView) view.findViewById(R.id.key_text);
        // String concatenation turns the key into text, so a null key is shown as "null".
        keyText.setText(pair.mKeyText + "");
        keyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // A negative rate means the value is shown as text instead of stars.
        boolean valueIsText = pair.mValueRate < 0;
        if (valueIsText) {
            TextView valueText = (TextView) view.findViewById(R.id.value_text);
            valueText.setVisibility(View.VISIBLE);
            valueText.setTextColor(pair.mValueTextColor);
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            valueText.setText(pair.mValueText);
            // A minimum width of 100 dp in pixels, for example 200 px at density 2.
            valueText.setMinWidth((int) (100 * density));
        } else {
            StarRatingBar ratingBar = (StarRatingBar) view.findViewById(R.id.value_star);
            ratingBar.setVisibility(View.VISIBLE);
            // The rate is scaled by ten for the bar, so a rate of 3 gives progress 30. A rate of 0
            // still shows stars, because only a negative rate selects text.
            ratingBar.setProgress(pair.mValueRate * 10);
        }
        // The cast requires the root of the row layout to be a TableRow.
        return (TableRow) view;
    }

    private void setTitleContent(String title, int iconRes, String iconUrl) {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title + "");
        ImageView iconView = (ImageView) findViewById(R.id.title_image);
        // A resource icon takes precedence over the URL. The URL is used only if its bitmap is
        // already cached; nothing is downloaded, so an uncached icon keeps its layout default.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        } else if (iconUrl != null) {
            Bitmap cache = ImageLoader.getInstance().getCachedBitmap(iconUrl);
            if (cache != null) {
                iconView.setImageBitmap(cache);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the outer container or any close id ends the dialog. The two share ids capture
        // and share the card.
        switch (v.getId()) {
            case R.id.whole_container:
            case R.id.back:
            case R.id.up_close:
            case R.id.down_close:
                finish();
                break;
            case R.id.friend_circle:
                shareTo(ShareChannel.FRIEND_CIRCLE);
                break;
            case R.id.weixin:
                shareTo(ShareChannel.WEIXIN);
                break;
        }
    }

    final String getShareText() {
        // Picks the share text from pageType, so detail and list pages share the same text.
        // Camera, POI and other types fall back to a fixed default text.
        if (pageType == ShareDialogData.SharePageType.HOT_CHECKPOINT_DETAIL ||
                pageType == ShareDialogData.SharePageType.HOT_CHECKPOINT) {
            return ShareHelper.getHotCheckpointShareText();
        } else if (pageType == ShareDialogData.SharePageType.HOT_TICKET ||
                pageType == ShareDialogData.SharePageType.HOT_TICKET_DETAIL) {
            return ShareHelper.getHotTicketShareText();
        } else if (pageType == ShareDialogData.SharePageType.TICKET ||
                pageType == ShareDialogData.SharePageType.TICKET_DETAIL) {
            return ShareHelper.getNearbyTicketShareText();
        } else if (pageType == ShareDialogData.SharePageType.VIOLATION) {
            return ShareHelper.getViolationShareText();
        }
        return "周边生活信息，尽在微车";
    }

    /**
     * Returns null for every page type not listed here, such as HOT_TICKET, CAMERA and POI.
     */
    final SharePage getSharePage() {
        SharePage page = null;
        switch (pageType) {
            case TICKET:
                page = SharePage.NEARBY_ILLEGAL_PARKING_ADDRESS;
                break;
            case TICKET_DETAIL:
                page = SharePage.NEARBY_ILLEGAL_PARKING_ADDRESS_DETAIL;
                break;

            case HOT_CHECKPOINT:
                page = SharePage.HOT_CHECK_POINT_RANKLIST;
                break;
            case HOT_CHECKPOINT_DETAIL:
                page = SharePage.HOT_CHECK_POINT_DETAIL;
                break;

            case VIOLATION:
                page = SharePage.MY_VIOLATIONS;
                break;

            default:
                break;
        }
        return page;
    }

    private void shareTo(ShareChannel channel) {
        // One timestamp names the file and is also passed to the result callback.
        long time = System.currentTimeMillis();
        String path = ScreenshotFiles.getPath(TimeUtils.formatTime(time) + "_share.jpg");
        // A 30 dp margin and a 10 dp corner radius in pixels, for example 90 px and 30 px at
        // density 3.
        int margin = (int) (30 * ScreenUtils.getDensity(context));
        int radius = (int) (10 * ScreenUtils.getDensity(context));

        screenshotBuilder = new ScreenshotBuilder(findViewById(R.id.round_view),
                path).setQuality(100).setBackgroundColor(0xFF262C2F).setCornerRadius(radius)
                .setMargin(margin).setStampStyle(stampStyle);
        // The map bitmap is requested only when markers were shown; MapScreenshotCallback receives
        // it asynchronously.
        if (hasMapMarkers) {
            AMap amap = mapView.getMap();
            amap.getMapScreenShot(new MapScreenshotCallback(this));
        }

        // The task renders and shares the image with a loading dialog, and ShareResultCallback
        // gets the channel and timestamp.
        ShareScreenshotTask task = new ShareScreenshotTask(this, screenshotBuilder);
        task.setCallback(new ShareResultCallback(this, time, channel));
        task.setShowLoading(true);
        task.execute();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before populateContent, because drawRoutes passes this field to MapUtils.
        context = this;

        // The map view follows the activity lifecycle: it is created here, resumed and paused, its
        // state saved, and destroyed before super.onDestroy.
        if (mapView != null) {
            mapView.create(savedInstanceState);
        }
        populateContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.saveInstanceState(outState);
        }
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.pause();
        }
        super.onPause();
    }

    // The dialog is closed as soon as it leaves the foreground.
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public List<MapMarker> getMapMarkers() {
        if (shareData == null) {
            return null;
        }
        return shareData.mMapMarkers;
    }

    @Override
    public int getMapCenterType() {
        if (shareData == null) {
            // With no data the center type defaults to 0 and the zoom type to 1.
            return 0;
        }
        return shareData.mMapCenterType;
    }

    @Override
    public int getMapZoomType() {
        if (shareData == null) {
            return 1;
        }
        return shareData.mMapZoomType;
    }

    @Override
    public void finish() {
        // A fast fade-out replaces the default close animation.
        overridePendingTransition(0, R.anim.fade_out_fast);
        recycleResources();
        // The guard keeps super.finish from running a second time, for example when onStop calls
        // finish after a close tap already did.
        if (!isFinishing()) {
            super.finish();
        }
    }

    private void recycleResources() {
        // Recycles the rendered screenshot only if shareTo built one and it produced a result.
        if (screenshotBuilder != null && screenshotBuilder.result != null) {
            screenshotBuilder.result.recycle();
        }
        shareData.recycle();
    }
}
