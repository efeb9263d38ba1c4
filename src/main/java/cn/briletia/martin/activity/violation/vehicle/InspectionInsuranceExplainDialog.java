/*
 * Dialog that explains one of two documents, chosen by its Type. Tapping the close view or outside
 * the dialog dismisses it. For inspection it shows the inspection image and an extra note under
 * the layout's own title. For insurance it replaces the title and shows the insurance image.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.util.Dialogs;

public class InspectionInsuranceExplainDialog extends Dialog {
    /**
     * The default is inspection. The constructor always overwrites it with the argument.
     */
    private Type type = Type.TYPE_INSPECTION;

    public InspectionInsuranceExplainDialog(Context context, Type type) {
        super(context, R.style.BaseDialog);

        // Touching outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_inspection_insurance_explain);
        Dialogs.applyDialogStyle(this);

        findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView title = findViewById(R.id.title);
        ImageView explainImage = findViewById(R.id.explain_image);
        switch (type) {
            // Inspection keeps the title from the layout and shows the note view.
            case TYPE_INSPECTION:
                explainImage.setImageResource(R.drawable.inspection_explain_image);
                findViewById(R.id.inspection_explain_note).setVisibility(View.VISIBLE);
                break;
            // Insurance sets a new title and leaves the note view in its layout state.
            case TYPE_INSURANCE:
                title.setText("机动车交通事故责任强制保险单");
                explainImage.setImageResource(R.drawable.insurance_explain_image);
                break;
            default:
                break;
        }
    }

    public enum Type {
        TYPE_INSURANCE(0),
        TYPE_INSPECTION(1);
        /**
         * Each constant carries a number: 0 for insurance and 1 for inspection.
         */
        int value;

        Type(int value) {
            this.value = value;
        }
    }
}
