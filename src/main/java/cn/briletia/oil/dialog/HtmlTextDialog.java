/*
 * Shows the refuel direct-payment hint as formatted HTML in a plain dialog, with an OK button that
 * closes it.
 */
package cn.briletia.oil.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.core.R;

public class HtmlTextDialog extends Dialog {

    public HtmlTextDialog(Context context) {
        super(context, R.style.app_common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_direct_payment_hint);
        TextView contentTextView = findViewById(R.id.dialog_content_text_view);
        // Html.fromHtml turns the markup in the string resource into styled text for the view.
        contentTextView.setText(Html.fromHtml(getContext().getResources().getString(R.string.refuel_direct_payment_hint_content)));
        ((Button) findViewById(R.id.dialog_ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
