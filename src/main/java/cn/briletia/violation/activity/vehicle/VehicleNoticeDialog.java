/*
 * Dialog that fills a title and a message from HTML-marked string resources and can be closed by
 * tapping outside.
 */
package cn.briletia.violation.activity.vehicle;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.martin.activity.base.BaseDialog;

import com.kwad.sdk.R;

public class VehicleNoticeDialog extends BaseDialog{
    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_vehicle_notice;
    }

    public VehicleNoticeDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onContentCreated() {
        TextView mTitle = findViewById(R.id.text_small_vehicle_tips);
        TextView mContent = findViewById(R.id.content);

        Context context = AppContext.getContext();
        // The strings are read through the application context's resources, and Html.fromHtml
        // turns their markup into styled text for both views.
        mTitle.setText(Html.fromHtml(context.getResources().getString(R.string.plate_rule_invalid_dialog_title)));
        mContent.setText(Html.fromHtml(context.getResources().getString(R.string.plate_rule_invalid_dialog_message)));
    }
}
