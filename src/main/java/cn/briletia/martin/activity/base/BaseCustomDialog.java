package cn.briletia.martin.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.briletia.martin.R;

/**
 * Centered dialog: a title, the subclass layout inflated in the middle and a bottom bar with a
 * cancel button, which subclasses that end with their own buttons can hide.
 */
public abstract class BaseCustomDialog extends Dialog {
    private TextView titleView;
    private View bottomBar;
    private CharSequence title;

    public BaseCustomDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    protected abstract int getLayoutId();

    // 子类在此查找自己布局中的控件，此时布局已加载
    protected void initViews() {

    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setBottomVisibility(int visibility) {
        if (bottomBar != null) {
            bottomBar.setVisibility(visibility);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_custom_dialog);
        titleView = findViewById(R.id.title);
        bottomBar = findViewById(R.id.bottom_bar);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        ViewStub contentStub = findViewById(R.id.container);
        contentStub.setLayoutResource(getLayoutId());
        contentStub.inflate();
        if (title != null) {
            titleView.setText(title);
        }
        initViews();
    }
}
