/*
 * Sets up the info edit screen when it is inflated. It sets the title, adds a delete text view,
 * relabels the save button, whitens the search panel and shows the list panel with the hint panel
 * hidden, so the screen always opens in edit form. setInfoText then fills the HTML info text,
 * whose links stay tappable.
 */
package app.roll.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;

public class RollInfoEditView extends BaseFrameView {

    private TextView infoText;

    public RollInfoEditView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.martin_fragment_result_info_edit;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("修改信息");
        View deleteText = createTextView("删除", 0);
        deleteText.setId(R.id.roll_num_delete_button);

        TextView saveText = findViewById2(R.id.save_text);
        View searchPanel = findViewById2(R.id.search_panel);
        searchPanel.setBackgroundDrawable(null);
        searchPanel.setBackgroundColor(Color.WHITE);
        saveText.setText("保存");

        View saveAnchor = findViewById2(R.id.save_anchor);
        saveAnchor.setBackgroundColor(context.getResources().getColor(R.color.divider));

        View listPanel = findViewById2(R.id.list_panel);
        listPanel.setVisibility(View.VISIBLE);
        View hintPanel = findViewById2(R.id.hint_panel);
        hintPanel.setVisibility(View.GONE);

        infoText = findViewById2(R.id.info_text);
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Relies on infoText from onViewInflated. The string is parsed with Html.fromHtml before it is
     * shown.
     */
    public void setInfoText(String html) {
        infoText.setText(Html.fromHtml(html));
    }
}
