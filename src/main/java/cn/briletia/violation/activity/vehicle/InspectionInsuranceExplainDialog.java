/*
 * Shows a dialog that closes on an outside tap or the close view and explains either the
 * inspection document or the compulsory traffic insurance policy. The Type given to the
 * constructor chooses which, and onCreate applies it.
 */
package cn.briletia.violation.activity.vehicle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.util.Dialogs;

import com.kwad.sdk.R;

public class InspectionInsuranceExplainDialog extends Dialog{

    public enum Type {
        TYPE_INSURANCE(0),
        TYPE_INSPECTION(1);

        int value;

        Type(int value) {
            this.value = value;
        }
    }

    /**
     * The constructor always overwrites this default, so the caller's Type decides the content. It
     * must not be null, because switching on a null enum throws NullPointerException in onCreate.
     */
    private Type type = Type.TYPE_INSPECTION;

    public InspectionInsuranceExplainDialog(Context context, Type type) {
        super(context, R.style.translucent_dialog);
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

        TextView title =  findViewById(R.id.title);
        ImageView image = findViewById(R.id.explain_image);

        // Inspection keeps the layout's title and reveals the extra note. Insurance replaces the
        // title with the insurance policy name, swaps the image and leaves the note as laid out.
        switch (type){
            case TYPE_INSPECTION:
                image.setImageResource(R.drawable.inspection_explain_image);
                findViewById(R.id.inspection_explain_note).setVisibility(View.VISIBLE);
                break;
            case TYPE_INSURANCE:
                title.setText("机动车交通事故责任强制保险单");
                image.setImageResource(R.drawable.insurance_explain_image);
                break;
        }
    }

}
