/*
 * Pull-up footer that inflates its own layout into itself and sets its title text from the refresh
 * state. One prompt shows while the user pulls up and another once releasing would load. All other
 * states keep whatever text was last set.
 */
package cn.briletia.martin.widget.smartpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.briletia.core.R;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class MainDianPingJumpFooter extends SimpleComponent implements RefreshFooter {

    private TextView titleView;

    public MainDianPingJumpFooter(Context context) {
        this(context, null);
    }

    public MainDianPingJumpFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both public constructors end here, passing null attributes and a zero default style when
     * these are not given.
     */
    protected MainDianPingJumpFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_main_dian_ping_jump_footer, this);
        titleView = findViewById(R.id.footer_title);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState state) {
        switch (state) {
            case PullUpToLoad:
                titleView.setText("继续上拉查看更多");
                break;
            case ReleaseToLoad:
                titleView.setText("松手查看更多");
                break;
        }
    }
}
