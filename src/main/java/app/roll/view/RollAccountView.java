/*
 * Builds the account screen for the roll reminder, which has a logged-out login panel and a
 * logged-in account panel. onViewInflated caches the views, sets the title and the save-button
 * label, and clears backgrounds. Callers then fill the screen with bindCity (logo, title and HTML
 * login info), setNameText and setAccountState. Every public method uses fields that are assigned
 * in onViewInflated, so none of them may run before inflation.
 */
package app.roll.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.violation.model.beans.roll.RollNumCity;

public class RollAccountView extends BaseFrameView {

    private View loginPanel;
    private View accountPanel;

    private EditText nameInput;
    private ImageView logoView;
    private TextView titleView, loginInfoView;

    public RollAccountView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.martin_fragment_roll_account;
    }

    /**
     * Blank info returns early and leaves any earlier text in place. Other text is parsed as HTML,
     * so its markup and links render.
     */
    private void setLoginInfo(String info) {
        if (StringUtils.isBlank(info)) {
            return;
        }

        loginInfoView.setText(Html.fromHtml(info));
    }

    /**
     * A blank name is ignored, so text the user has already typed is not replaced by an empty
     * value.
     */
    public void setNameText(String name) {
        if (StringUtils.isNotBlank(name)) {
            nameInput.setText(name);
        }
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("摇号提醒");
        ((TextView) findViewById2(R.id.save_text)).setText("登录");
        loginPanel = findViewById2(R.id.account_unlogin_panel);
        loginPanel.setBackgroundDrawable(null);
        findViewById2(R.id.content_container).setBackgroundColor(Color.WHITE);

        accountPanel = findViewById2(R.id.account_logined_panel);
        nameInput = findViewById2(R.id.number_input);
        logoView = findViewById2(R.id.logo_view);
        titleView = findViewById2(R.id.city_name);
        loginInfoView = findViewById2(R.id.info_text);
        // LinkMovementMethod makes links inside the HTML login info tappable.
        loginInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        // The padding is in dp scaled by density: 14 on top and 25 at the bottom, which is 42 and
        // 75 px at density 3.
        findViewById2(R.id.logined_panel).setPadding(0,
                (int) (ScreenUtils.getDensity(context) * 14), 0, (int) (ScreenUtils.getDensity(context) * 25));
    }

    /**
     * A null city changes nothing. The logo loads from the city's URL into logoView, and the title
     * is the city name followed by a fixed suffix.
     */
    public void bindCity(RollNumCity city) {
        if (city == null) {
            return;
        }

        ImageLoader.loadUrl(context, city.getLogo_url()).into(logoView);
        titleView.setText(city.getCity_name() + "交通官方账号查询");
        setLoginInfo(city.getLogin_info());
    }

    /**
     * isLogin alone picks the panel, and exactly one panel is shown. Each call creates a delete
     * text view tagged with the delete-button id. It is shown when either flag is true. For
     * example, hasAccount true with isLogin false shows the login panel and also shows delete.
     */
    public void setAccountState(boolean hasAccount, boolean isLogin) {
        loginPanel.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        accountPanel.setVisibility(isLogin ? View.VISIBLE : View.GONE);

        View emptyText = createTextView("删除账户", 0);
        emptyText.setId(R.id.roll_num_delete_button);
        if (isLogin || hasAccount) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }
}
