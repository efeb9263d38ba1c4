/*
 * Builds a bottom dialog whose frame carries a title bar. onCreate builds the titled frame in
 * place of the parent's, and the inherited show still pins it full width to the bottom. Title text
 * and alignment take effect only once onCreate has found the title view.
 */
package cn.briletia.martin.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.TextView;

import cn.briletia.martin.R;

public abstract class BaseBottomTitleDialog extends BaseBottomDialog implements
        DialogInterface.OnShowListener {
    private TextView titleView;

    public BaseBottomTitleDialog(Context context) {
        super(context);
        setOnShowListener(this);
    }

    /**
     * 设置dialog的标题
     */
    protected void setTitle(String titleStr) {
        // Before onCreate, titleView is still null, so the call is dropped rather than stored for
        // later.
        if (titleView != null) {
            titleView.setText(titleStr);
        }
    }

    /**
     * 设置标题对齐
     */
    protected void setTitleGravity(int gravity) {
        if (titleView != null) {
            titleView.setGravity(gravity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is not called, so the parent's untitled layout is never set. This method
        // repeats the close-button and stub steps itself.
        setContentView(R.layout.base_sheet_title_dialog);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.close).setOnClickListener(this);
        titleView = findViewById(R.id.title);
        ViewStub contentStub = findViewById(R.id.container);
        contentStub.setLayoutResource(getContentLayoutId());
        contentStub.inflate();
        initContent();
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }
}
