/*
 * Edits an ID card number passed in as "extra_id_card" and returns it under the same key. On open,
 * the stored value is shown with the cursor at its end. Confirm rejects an empty or invalid number
 * with a toast. Otherwise it sets RESULT_OK and finishes.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity3;
import cn.briletia.martin.util.StringUtils2;

public class IdCardActivity extends BaseActivity3 {

    private EditText idCardInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_id_card;
    }

    @Override
    protected void initViews() {
        setTitle("身份证号");
        String extraId = getIntent().getStringExtra("extra_id_card");
        idCardInput = (EditText) findViewById(R.id.et_id_card);
        // A missing extra shows as empty text.
        idCardInput.setText(extraId == null ? "" : extraId);
        Editable etext = idCardInput.getText();
        // Puts the cursor after the last character, so the user can keep typing.
        Selection.setSelection(etext, etext.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                submitIdCard();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Emptiness is checked before format, so an empty field gets the "required" message rather
     * than the "invalid" one.
     */
    private void submitIdCard() {
        String id = idCardInput.getText().toString();
        if (StringUtils2.isEmpty(id)) {
            ToastUtils.makeText(this, "身份证号码是必填项哦~").show();
        } else if (!StringUtils2.isValidIdCard(id)) {
            ToastUtils.makeText(this, "请填写正确的《机动车行驶证》所有人的身份证号").show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_id_card", id);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
