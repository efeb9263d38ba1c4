/*
 * Collects an ID card number and hands it back to the caller. The caller may prefill it through
 * EXTRA_ID_CARD, and the user edits it. The submit button validates it and returns it in the
 * RESULT_OK data under that same key.
 */
package cn.briletia.violation.activity.vehicle;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.util.MartinStringUtils;

public class IdCardActivity extends BaseFrameActivity {
    public static final String EXTRA_ID_CARD = "extra_id_card";
    private EditText cardInput;

    /**
     * Blank input is checked first, so an empty field gets the required-field toast rather than
     * the format toast. Only input that passes MartinStringUtils.isValidIdCard is returned, and
     * the activity then finishes.
     */
    private void submitIdCard() {
        String input = cardInput.getText().toString();
        if (StringUtils.isBlank(input)) {
            ToastUtils.makeText(this, "身份证号码是必填项哦~").show();
        } else if (!MartinStringUtils.isValidIdCard(input)) {
            ToastUtils.makeText(this, "请填写正确的《机动车行驶证》所有人的身份证号").show();
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_ID_CARD, input);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_id_card;
    }

    @Override
    protected void initViews() {
        setTitle("身份证号");
        String origin = getIntent().getStringExtra(EXTRA_ID_CARD);
        cardInput = findViewById(R.id.card_input);
        cardInput.setText(origin == null ? "" : origin);

        // Moves the cursor to the end of the prefilled text so typing appends to it.
        Editable etext = cardInput.getText();
        Selection.setSelection(etext, etext.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_id_card_button:
                submitIdCard();
                break;
            default:
                super.onClick(v);
        }
    }
}
