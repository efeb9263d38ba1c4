/*
 * Builds the pages and the shareable view for a recall share pager, and hands all per-page content
 * to a pluggable style. setRecallMode picks the style: a text style built from a recall detail, or
 * an image style. Until setRecallMode is called there is no style, so the pager has no pages and
 * no share view. On each share, createShareView fills one cached view with the style's title and
 * look for that position, then logs the share. Both styles give three pages.
 */
package app.violation.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.adapter.SharePagerAdapter;
import cn.briletia.martin.servicelog.Event;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.share.ShareCallback;
import cn.briletia.share.ShareChannel;
import cn.briletia.violation.model.beans.recall.ReCallDetail;
import cn.briletia.violation.model.beans.recall.ReCallShareVehicleInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrand;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;

import java.util.List;

public class RecallSharePagerAdapter extends SharePagerAdapter {

    /**
     * Null until setRecallMode runs, and every adapter method checks it first.
     */
    private RecallStyle style;

    /**
     * One share view is inflated lazily and reused for every share, across both styles. Each
     * style's applyStyle sets the visibility of both the image child and the text child, so
     * content left by the other style is hidden.
     */
    private View styleView;
    private TextView title;

    private Activity mActivity;
    private boolean recallMode;

    public RecallSharePagerAdapter(Activity activity, ShareCallback listener) {
        super(activity, listener);
        mActivity = activity;
    }

    @Override
    public View createPageView(int position) {
        return style != null ? style.createView(position) : null;
    }

    @Override
    public int getCount() {
        return style != null ? style.getCount() : 0;
    }

    @Override
    public View createShareView(int position, ShareChannel channel) {
        if (style == null) {
            return null;
        }
        // The view is inflated and the title looked up only once. Later shares refill the same
        // view, so a previously returned view changes too.
        if (styleView == null) {
            styleView = LayoutInflater.from(mActivity).inflate(R.layout.view_recall_share_style, null);
            title = styleView.findViewById(R.id.id_title);
        }
        title.setText(style.getTitle(position));
        style.applyStyle(styleView, position);
        logShareClick(position, channel);
        return styleView;
    }

    /**
     * Every call makes a new style object, even for the same mode, then notifies so the pager
     * rebuilds its pages. The detail is used only in recall mode and may be null, which gives null
     * text pages and empty share text.
     */
    public void setRecallMode(boolean recallMode, ReCallDetail detail) {
        this.recallMode = recallMode;
        this.style = recallMode ? new RecallTextStyle(mActivity, detail) : new RecallImageStyle(mActivity);
        notifyDataSetChanged();
    }

    /**
     * Strategy for one share theme. createView gives the pager page, applyStyle and getTitle fill
     * the shared view, and getCount gives the number of pages.
     */
    protected interface RecallStyle {

        void applyStyle(View shareView, int position);

        String getTitle(int position);

        View createView(int position);

        int getCount();
    }

    protected class RecallImageStyle implements RecallStyle {

        private Context context;

        public RecallImageStyle(Context context) {
            this.context = context;
        }

        /**
         * Hides the text child, shows the image child, and picks the image by position. Positions
         * outside 0 to 2 keep whatever image the view already had.
         */
        @Override
        public void applyStyle(View shareView, int position) {
            shareView.findViewById(R.id.id_text).setVisibility(View.GONE);
            ImageView img = shareView.findViewById(R.id.id_img);
            img.setVisibility(View.VISIBLE);
            switch (position) {
                case 0: {
                    img.setImageResource(R.drawable.ic_share_wallpaper2_img);
                    break;
                }
                case 1: {
                    img.setImageResource(R.drawable.ic_share_wallpaper3_img);
                    break;
                }
                case 2: {
                    img.setImageResource(R.drawable.ic_share_wallpaper4_img);
                    break;
                }
            }
        }

        @Override
        public View createView(int position) {
            // Inflates a fresh image page on each call. A position outside 0 to 2 gets no image
            // set.
            ImageView imgView = (ImageView) LayoutInflater.from(context).inflate(R.layout.page_view_recall_share, null);
            switch (position) {
                case 0: {
                    imgView.setImageResource(R.drawable.share_wallpaper2);
                    break;
                }
                case 1: {
                    imgView.setImageResource(R.drawable.share_wallpaper3);
                    break;
                }
                case 2: {
                    imgView.setImageResource(R.drawable.share_wallpaper4);
                    break;
                }
            }
            return imgView;
        }

        @Override
        public String getTitle(int position) {
            // Every position gets the same title.
            return "来次汽车缺陷召回查询吧\n安全问题不可小觑呦~";
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    protected class RecallTextStyle implements RecallStyle {

        private Context context;
        private ReCallDetail detail;

        public RecallTextStyle(Context context, ReCallDetail detail) {
            this.context = context;
            this.detail = detail;
        }

        /**
         * Builds two lines: the vehicle models, then the total count. At most two vehicle names
         * are shown, joined by a separator, and a trailing marker is added when there are three or
         * more. For a list of four, items 0 and 1 appear, followed by the marker. A null or empty
         * list leaves only the label on the first line.
         */
        private String buildSummary(ReCallDetail detail) {
            StringBuilder sb = new StringBuilder();
            sb.append("召回车型：");
            List<ReCallShareVehicleInfo> vehicleInfoList = detail.getVehicle_types();
            if (vehicleInfoList != null) {
                int count = vehicleInfoList.size();
                if (count >= 1) {
                    sb.append(buildVehicleName(vehicleInfoList.get(0)));
                }
                if (count >= 2) {
                    sb.append("、").append(buildVehicleName(vehicleInfoList.get(1)));
                }
                if (count >= 3) {
                    sb.append("等");
                }
            }
            sb.append("\n").append("召回数量：").append(detail.getTotal_count()).append("辆");
            return sb.toString();
        }

        /**
         * The brand is prefixed with a two-space gap unless the brand is empty or the type name
         * already begins with it. For brand X and type X 5, the result is X 5. For brand X and
         * type 5, the result is X, two spaces, then 5. A null info or null names become empty
         * strings.
         */
        private String buildVehicleName(ReCallShareVehicleInfo info) {
            VehicleBrand vb = info != null ? info.getVehicle_brand() : null;
            VehicleType vt = info != null ? info.getVehicle_type() : null;
            String brandName = vb != null && vb.getName() != null ? vb.getName() : "";
            String typeName = vt != null && vt.getName() != null ? vt.getName() : "";
            if (brandName.length() > 0 && !typeName.startsWith(brandName)) {
                return brandName + "  " + typeName;
            } else {
                return typeName;
            }
        }

        @Override
        public void applyStyle(View shareView, int position) {
            shareView.findViewById(R.id.id_img).setVisibility(View.GONE);
            TextView text = shareView.findViewById(R.id.id_text);
            text.setVisibility(View.VISIBLE);
            text.setText(detail != null ? buildSummary(detail) : "");
            switch (position) {
                case 0: {
                    text.setBackgroundResource(R.drawable.bg_share_text_style1);
                    break;
                }
                case 1: {
                    text.setBackgroundResource(R.drawable.bg_share_text_style2);
                    break;
                }
                case 2: {
                    text.setBackgroundResource(R.drawable.bg_share_text_style3);
                    break;
                }
            }
        }

        @Override
        public View createView(int position) {
            // Without a detail there is nothing to show, so the pager gets a null page.
            if (detail == null) {
                return null;
            }
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.page_view_recall_share_text, null);
            textView.setText(buildSummary(detail));
            switch (position) {
                case 0: {
                    textView.setBackgroundResource(R.drawable.bg_share_page_text_style1);
                    break;
                }
                case 1: {
                    textView.setBackgroundResource(R.drawable.bg_share_page_text_style2);
                    break;
                }
                case 2: {
                    textView.setBackgroundResource(R.drawable.bg_share_page_text_style3);
                    break;
                }
            }
            return textView;
        }

        @Override
        public String getTitle(int position) {
            // Positions 0 to 2 each have their own title, and any other position gives null.
            switch (position) {
                case 0: {
                    return "汽车缺陷召回查询\n看看你和佛的缘分是否跟我一样深~";
                }
                case 1: {
                    return "来次汽车缺陷召回查询吧\n看你的人生是否会有不一样的经历";
                }
                case 2: {
                    return "来次汽车缺陷召回查询吧\n看看命运之神是不是独宠我一人~";
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    private void logEvent(String eventId) {
        LogManager.getInstance(mActivity).logEvent(eventId);
    }

    /**
     * Sends a channel event whose id depends on the mode and on whether the channel is WEIXIN. In
     * recall mode it also sends the per-position id taken from Event.RECALL_RECALL_IMAGE, so
     * position must be a valid index into that array.
     */
    private void logShareClick(int position, ShareChannel channel) {
        if (recallMode) {
            String shareChannelEventId = channel == ShareChannel.WEIXIN ? "1778" : "1779";
            logEvent(shareChannelEventId);
            String recallEventId = Event.RECALL_RECALL_IMAGE[position];
            logEvent(recallEventId);
        } else {
            String shareChannelEventId = channel == ShareChannel.WEIXIN ? "1776" : "1777";
            logEvent(shareChannelEventId);
        }
    }

}
