/*
 * Centred, full-width tip dialog whose action button records an analytics click, opens
 * ViolationQueryTabActivity and closes. The close button and the background both dismiss it, while
 * the content layout absorbs its own clicks. onCreate looks the views up and holds them in fields
 * declared at the end of the class.
 */
package cn.briletia.martin.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.Common;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.violation.mvp.presenter.ViolationQueryTabActivity;

import org.android.agoo.huawei.R;

public class ViolationTipDialog extends Dialog {

    public ViolationTipDialog(Context context) {
        super(context, R.style.center_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_violation_tip);

        closeView = findViewById(R.id.full_view);
        contentLayout = findViewById(R.id.content_layout);
        closeButton = findViewById(R.id.close_button);
        actionView = findViewById(R.id.dialog_edit_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Swallow clicks on the content so they don't reach the dismissing background
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Order of steps: record the click, start the query screen with a null second argument,
        // then dismiss.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("罚单代缴首页-告知单弹窗-违章查询按钮");
                ViolationQueryTabActivity.start(getContext(), null);
                dismiss();
            }
        });

        setupWindow();
    }

    /**
     * Stretches the window to the display width and centres it; skipped when there is no window.
     */
    private void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = window.getWindowManager().getDefaultDisplay().getWidth();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * Builds one appElementClick event with a fixed page name and the given element name as string
     * properties, then sends it.
     */
    private void trackClick(String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(Common.pageName, "罚单代缴首页")
                .putString(Common.elementName, elementName)
                .send();
    }

    private View closeView;
    private View contentLayout;
    private ImageView closeButton;
    private TextView actionView;
}
