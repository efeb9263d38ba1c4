/*
 * Shows a screen for typing a plate number below an image sized from the screen width, and holds
 * the input to text matching MartinStringUtils.alnumPattern. The text watcher saves the text
 * before each change. If the new text is non-blank and fails the pattern, it puts the saved text
 * back and moves the cursor to the end.
 */
package app.license.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.MartinStringUtils;

public class PlateNumberInputView extends BaseFrameView {
    private ImageView plateImage;
    private EditText plateInput;
    private Button confirmButton;

    /**
     * Text saved just before the latest edit; it starts empty, so a first rejected edit reverts to
     * an empty field.
     */
    private String previousText = "";

    public PlateNumberInputView(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.activity_plate_number_input;
    }

    public String getPlateNumber() {
        return plateInput.getText().toString();
    }

    /**
     * Text set here passes through the same watcher, so a value that fails the pattern is replaced
     * by the previously saved text.
     */
    public void setPlateNumber(String input) {
        plateInput.setText(input);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        setTitle(context.getString(R.string.license_your_license_plate));

        plateImage = findViewById2(R.id.image_plate);
        plateInput = findViewById2(R.id.edit_plate);
        confirmButton = findViewById2(R.id.btn_confirm);

        int width = ScreenUtils.getScreenWidth(context);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) plateImage.getLayoutParams();
        // The width is set to the screen width; the height below is also taken from the
        // screen width.
        params.width = width;
        // On a 1080-pixel-wide screen this gives 1067 pixels, since 1067.04 is truncated by the
        // int cast.
        params.height = (int) (width * 0.988);
        plateImage.setLayoutParams(params);

        // Reverts the input to its previous text when it no longer matches the allowed pattern
        plateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change, including the revert made in onTextChanged, so it
                // holds the text from just before the current edit.
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = plateInput.getText().toString();
                // The whole text is checked, not only the inserted characters; blank text is
                // accepted, so clearing the field is never reverted.
                if (!StringUtils.isBlank(input) && !input.matches(MartinStringUtils.alnumPattern)) {
                    plateInput.setText(previousText);
                    plateInput.setSelection(plateInput.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
