/*
 * Holds the plate number entry field for the recall lookup screen and sets its title once
 * inflated. setPlateText and getPlateText pass straight through to the field, and the getter reads
 * getOriginText rather than getText. Every method needs onViewInflated to have run first.
 */
package violation.recall.view;

import android.content.Context;

import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.AutoInsertSeparatorEditText;

import org.android.agoo.huawei.R;

public class PlateInputView extends BaseFrameView {
    private cn.briletia.martin.widget.AutoInsertSeparatorEditText inputField;

    public PlateInputView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.reca_view_plate_input;
    }

    public void setPlateText(String text) {
        inputField.setText(text);
    }

    public String getPlateText() {
        return inputField.getOriginText();
    }

    /**
     * Hands both the text and the style array to the field's setSeparator.
     */
    public void setPlateTextWithSpacing(String text, int[] plateTextStyleArray) {
        inputField.setSeparator(text, plateTextStyleArray);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("汽车召回查询");
        inputField = findViewById2(R.id.ev_car_number);
    }
}
