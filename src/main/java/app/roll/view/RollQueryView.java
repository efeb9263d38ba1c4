/*
 * Builds the roll query screen. It has a two-tab RadioGroup, a result panel with a footer, an
 * empty panel, a loading overlay, and a main and an alternate container that each hold at most one
 * child. The tab listener is stored when it is set, so the select methods can run it again. Every
 * method depends on views cached in onViewInflated.
 */
package app.roll.view;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.DrawableLeftCenterRadioButton;
import cn.briletia.martin.widget.LoadingFrameLayout;

public class RollQueryView extends BaseFrameView {

    private ViewGroup mainContainer, alternateContainer;
    private DrawableLeftCenterRadioButton leftRadio;
    private RadioGroup tabGroup;
    private TextView resultText, infoText;
    /**
     * Holds the listener passed to setTabListener so that selectFirstTab and selectSecondTab can
     * call it directly.
     */
    private RadioGroup.OnCheckedChangeListener checkListener;
    private LoadingFrameLayout loadingLayout;
    private View resultPanel, footerPanel, emptyPanel;

    public RollQueryView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.martin_fragment_roll_query;
    }

    /**
     * RadioGroup.check on the id that is already checked fires no change callback. So when the
     * second tab is already checked, the stored listener is invoked by hand, and every call
     * reloads that tab's content.
     */
    public void selectSecondTab() {
        int id = tabGroup.getCheckedRadioButtonId();
        if (id == R.id.second_radio) {
            if (checkListener != null) {
                checkListener.onCheckedChanged(tabGroup, id);
            }
        } else {
            tabGroup.check(R.id.second_radio);
        }
    }

    public TextView getResultText() {
        return resultText;
    }

    /**
     * Stops the loading animation, then removes the layout from view, in the reverse order of
     * showLoading.
     */
    public void hideLoading() {
        loadingLayout.hideLoading();
        loadingLayout.setVisibility(View.GONE);
    }

    public void setEmptyVisible(boolean visible) {
        emptyPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener is stored even when resId is not a RadioGroup. The select methods always use
     * tabGroup, whatever resId was.
     */
    public void setTabListener(int resId, RadioGroup.OnCheckedChangeListener listener) {
        checkListener = listener;
        View targetView = findViewById2(resId);

        if (targetView instanceof RadioGroup) {
            ((RadioGroup) targetView).setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Both containers are emptied first, so only the given view remains on screen. addView throws
     * if the view already has a parent.
     */
    public void setAlternateView(View view) {
        mainContainer.removeAllViews();
        alternateContainer.removeAllViews();
        alternateContainer.addView(view);
    }

    /**
     * This mirrors setAlternateView: the alternate container is cleared and the view goes into the
     * main container.
     */
    public void setMainView(View view) {
        alternateContainer.removeAllViews();
        mainContainer.removeAllViews();
        mainContainer.addView(view);
    }

    /**
     * The result panel and footer share one visibility, and the alternate container always gets
     * the opposite.
     */
    public void setResultVisible(boolean visible) {
        resultPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        alternateContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        footerPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setInfoHtml(String data) {
        if (data != null) {
            // Newlines are stripped before parsing; null is shown as empty text.
            data = data.replace("\n", "");
        }
        infoText.setText(data == null ? "" : Html.fromHtml(data));
    }

    /**
     * Makes the layout visible before starting its loading state.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoading();
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("摇号查询");
        footerPanel = findViewById2(R.id.footer_panel);
        alternateContainer = findViewById2(R.id.alternate_container);
        mainContainer = findViewById2(R.id.main_container);

        tabGroup = findViewById2(R.id.tab_group);
        resultPanel = findViewById2(R.id.result_panel);
        loadingLayout = findViewById2(R.id.loading_layout);
        infoText = findViewById2(R.id.info_text);
        emptyPanel = findViewById2(R.id.empty_panel);
        leftRadio = findViewById2(R.id.first_radio);
        resultText = findViewById2(R.id.title_text);
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The name goes straight to the radio button's drawable setter.
     */
    public void setLeftDrawable(String name) {
        leftRadio.setDrawableLeft(name);
    }

    /**
     * Mirrors selectSecondTab: if the first tab is already checked, the stored listener is re-run
     * instead of calling check.
     */
    public void selectFirstTab() {
        int id = tabGroup.getCheckedRadioButtonId();
        if (id == R.id.first_radio) {
            if (checkListener != null) {
                checkListener.onCheckedChanged(tabGroup, id);
            }
        } else {
            tabGroup.check(R.id.first_radio);
        }
    }
}
