/*
 * Presents share channels in a bottom dialog. The Builder gathers an optional title, message and
 * image plus a list of channels, and build() hands itself to the private constructor. initContent
 * then reads the kept builder, showing each optional part only when it is set, and adds one
 * tappable icon-and-label view per channel in the order the channels were added.
 */
package cn.briletia.martin.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import cn.briletia.common.util.Logger;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.core.R;

import java.util.ArrayList;
import java.util.List;

public class BottomShareDialog extends BaseBottomDialog {

    /**
     * Immutable record of one channel: icon resource, label, and the click listener attached to
     * its view.
     */
    private static class ShareChannel2 {
        private final int iconRes;
        private final CharSequence text;
        private final View.OnClickListener listener;

        public ShareChannel2(int iconRes, CharSequence text, View.OnClickListener listener) {
            this.iconRes = iconRes;
            this.text = text;
            this.listener = listener;
        }
    }

    public static class Builder {

        private Context context;
        private CharSequence title;
        private CharSequence message;
        private int customLayoutRes;
        private int imageRes;
        /**
         * Channels in insertion order; the dialog renders them in this order.
         */
        private final List<ShareChannel2> channels = new ArrayList<>(2);

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addChannel(@DrawableRes int iconRes, CharSequence text, View.OnClickListener listener) {
            channels.add(new ShareChannel2(iconRes, text, listener));
            return this;
        }

        /**
         * An empty channel list only logs a warning; the dialog is still built, with an empty
         * channel panel.
         */
        public BottomShareDialog build() {
            if (channels.size() <= 0) {
                Logger.warnWithTag("BottomShareDialog", "shareChannel.size<=0，是否忘记添加分享渠道了");
            }
            return new BottomShareDialog(this);
        }

        public Builder setImageRes(@DrawableRes int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }
    }

    private Builder builder;

    private BottomShareDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    /**
     * Builds one channel cell as a TextView with the icon drawn above the label. It has 5dp
     * between icon and text, 20dp padding on every side, and 12sp centred text in the secondary
     * text colour. The channel's listener goes straight onto the view, so a tap closes the dialog
     * only if that listener does.
     */
    private View createChannelView(ShareChannel2 channel) {
        TextView textView = new TextView(getContext());
        textView.setCompoundDrawablePadding(ScreenUtils.dpToPx(getContext(), 5.0F));
        int p = ScreenUtils.dpToPx(getContext(), 20.0F);
        textView.setPadding(p, p, p, p);
        textView.setText(channel.text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12f);
        textView.setTextColor(getContext().getResources().getColor(cn.briletia.core.R.color.text_color_secondary));
        Drawable iconDrawable = getContext().getResources().getDrawable(channel.iconRes);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
        textView.setOnClickListener(channel.listener);
        return textView;
    }

    @Override
    protected void initContent() {
        // A positive layout resource is inflated into the customPanel ViewStub. A ViewStub
        // inflates only once, so this step can run once per dialog.
        if (builder.customLayoutRes > 0) {
            ViewStub viewStub = findViewById(com.kwad.sdk.R.id.customPanel);
            viewStub.setLayoutResource(builder.customLayoutRes);
            viewStub.inflate();
        }
        // An image resource of 0 means no image; otherwise the resource is set and the image view
        // made visible.
        if (builder.imageRes > 0) {
            ImageView imageView = findViewById(com.kwad.sdk.R.id.image);
            imageView.setImageResource(builder.imageRes);
            imageView.setVisibility(View.VISIBLE);
        }
        // The title and message views are filled and made visible only for non-empty text.
        if (!TextUtils.isEmpty(builder.title)) {
            ((TextView) findViewById(R.id.share_dialog_title)).setText(builder.title);
            findViewById(R.id.share_dialog_title).setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(builder.message)) {
            ((TextView) findViewById(R.id.share_dialog_message)).setText(builder.message);
            findViewById(R.id.share_dialog_message).setVisibility(View.VISIBLE);
        }

        ViewGroup channelPanel = findViewById(R.id.channelPanel);
        for (ShareChannel2 channel : builder.channels) {
            View channelView = createChannelView(channel);
            channelPanel.addView(channelView);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.dialog_bottom_share;
    }

}
