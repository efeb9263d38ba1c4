/*
 * Edits an ID card number passed in through the extra_id_card extra and returns it to the caller.
 * The field is prefilled, or left empty when the extra is absent, with the cursor at the end.
 * Submit checks first for an empty value and then for validity, showing a toast for each. Only a
 * valid number is returned, with RESULT_OK, before the screen finishes.
 */
package cn.briletia.martin.activity.life;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.util.StringUtils2;

public class IdCardActivity extends BaseActivity3 {

    private EditText idCardInput;

    @Override
    protected int getLayoutId() {
        return R.layout.data_center_idcard;
    }

    @Override
    protected void initViews() {
        setTitle("身份证号");
        String id_card = getIntent().getStringExtra("extra_id_card");
        idCardInput = (EditText) findViewById(R.id.edit_text_idcard);
        idCardInput.setText(id_card == null ? "" : id_card);
        Editable eText = idCardInput.getText();
        Selection.setSelection(eText, eText.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_id_card:
                submitIdCard();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void submitIdCard() {
        String idCard = idCardInput.getText().toString();
        if (StringUtils2.isEmpty(idCard)) {
            ToastUtils.make(this, "身份证号码是必填项哦~").show();
        } else if (!StringUtils2.isValidIdCard(idCard)) {
            ToastUtils.make(this, "请填写正确的《机动车行驶证》所有人的身份证号")
                    .show();
        } else {
            // Uses the same extra key as the input, so the caller reads the result the same way it
            // passed the value in.
            Intent intent = new Intent();
            intent.putExtra("extra_id_card", idCard);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
