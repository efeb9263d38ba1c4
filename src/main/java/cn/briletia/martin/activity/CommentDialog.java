/*
 * Hosts a comment editor that hands its text and an anonymity flag back to the caller through the
 * activity result. onCreate inflates the layout, wires the views in initViews, then applies the
 * draft text and anonymity flag from the launching intent. Each edit refreshes a counter of
 * characters left out of 140 and clears any error. Submit checks the text in a fixed order and
 * returns RESULT_OK. Cancel, back and taps on the input panel return RESULT_CANCELED with the
 * unsent text. Closing goes through finish(), which plays the hide animation until the finishing
 * flag is set.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.profile.LoginActivity;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.util.StringUtils2;

public class CommentDialog extends BaseActivity2 implements TextWatcher, View.OnClickListener {

	/**
	 * Seeded from the launching intent in onCreate and written into both the OK and the canceled
	 * result intents.
	 */
	boolean anonymous = false;

	/**
	 * Last text given to setContent, kept so it can be applied again once the input view exists.
	 */
	private String content;

	private CheckBox anonymityBox;
	private EditText contentInput;
	private TextView errorView;
	private TextView countView;
	/**
	 * Set by updateCount to 140 minus the text length; submit refuses to send while it is
	 * negative.
	 */
	private int remainingCount;

	/**
	 * Raw length reported by onTextChanged, whitespace included; submit uses it to tell an empty
	 * input from a whitespace-only one.
	 */
	private int textLength;

	/**
	 * Installed in initViews as the input's only filter, since setFilters replaces whatever
	 * filters the layout declared.
	 */
	private InputFilter lengthFilter = new LocationCallback(this);

	private View inputPanel;
	private View bottomPanel;

	// Used by the input filter to detect a trailing line break.
	private boolean endsWithNewline(CharSequence cs) {
		return (cs != null) && (cs.length() > 0)
				&& (cs.charAt(cs.length() - 1) == '\n');
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Any edit resets the error line to black and empty, so a message from a failed submit
		// disappears as soon as the user types.
		errorView.setTextColor(getResources().getColor(R.color.black));
		errorView.setText("");
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	/**
	 * While false, finish() plays the hide animation instead of closing; only once it is true does
	 * finish() pass through to the real close.
	 */
	boolean finishing;

	@Override
	public void finish() {
		if (finishing) {
			super.finish();
		} else {
			// Routes every close, including the one in submit, through the hide animation and
			// keyboard dismissal.
			hidePanels();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_comment_dialog;
	}

	@Override
	protected void initViews() {
		final View cancelButton = findViewById(R.id.cancel_button);
		final View submitButton = findViewById(R.id.submit_button);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		errorView = (TextView) findViewById(R.id.error_message);
		countView = (TextView) findViewById(R.id.remaining_count);
		contentInput = (EditText) findViewById(R.id.content_input);
		anonymityBox = (CheckBox) findViewById(R.id.anonymity_box);

		bottomPanel = findViewById(R.id.bottom_panel);
		inputPanel = findViewById(R.id.input_panel);

		// The filter must be in place before setContent below, so restored text passes through it
		// too.
		contentInput.setFilters(new InputFilter[] { lengthFilter });
		contentInput.addTextChangedListener(this);
		// When reached from onCreate, content has not yet been read from the intent, so this
		// normally leaves the input untouched; onCreate calls setContent again after reading the
		// extra.
		setContent(content);
		contentInput.requestFocus();

		anonymityBox.setOnCheckedChangeListener(new DateHandler(this));
		anonymityBox.setChecked(anonymous);

		// Panels slide in each time the views are initialised; hidePanels plays the reverse.
		showPanels();
	}

	@Override
	public void onBackPressed() {
		// Back never submits; it hands the current draft back as a canceled result.
		returnResult();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
		// A tap on the input panel counts as a cancel, the same as the cancel button.
		case R.id.input_panel:
			returnResult();
			break;
		case R.id.submit_button:
			submit();
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initViews();

		final Intent intent = getIntent();

		anonymous = intent.getBooleanExtra("extra_comment_anonymity", false);
		// Applied again here because initViews ran before the extra was read and checked the box
		// with the default false.
		anonymityBox.setChecked(anonymous);

		content = intent.getStringExtra("extra_comment_content");
		setContent(content);
	}

	private void returnResult() {
		// Reads the live text, not the content field, so edits made since launch are included in
		// the canceled result.
		final String content = contentInput.getText().toString();
		final Intent intent = new Intent();
		intent.putExtra("extra_comment_content", content);
		intent.putExtra("extra_comment_anonymity", anonymous);
		// The result code is canceled, yet the extras still carry the unsent text and the
		// anonymity flag.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Does nothing to the view when the input is not yet bound or the content is null; otherwise
	 * it replaces the text and puts the cursor at its end, which also triggers onTextChanged and
	 * the counter update.
	 */
	public void setContent(final String content) {
		this.content = content;
		if ((contentInput != null) && (this.content != null)) {
			contentInput.setText(this.content);
			contentInput.setSelection(this.content.length());
		}
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
		if (s != null) {
			// A null sequence keeps the previous length; the counter is refreshed either way.
			textLength = s.length();
		}
		updateCount();
	}

	/**
	 * Checks run in order: empty input shows a red, empty error; whitespace-only input gets the
	 * invalid-content message; more than 140 characters gets the over-limit message; a logged-out
	 * user is sent to login and the dialog stays open; otherwise the text is returned with
	 * RESULT_OK.
	 */
	private void submit() {
		final String inputString = contentInput.getText().toString();
		if (StringUtils2.isBlank(inputString) && (textLength == 0)) {
			errorView.setTextColor(Color.RED);
			errorView.setText("");
		} else if (StringUtils2.isBlank(inputString) && (textLength > 0)) {
			errorView.setTextColor(Color.RED);
			errorView.setText("您输入的内容不合法");
		} else if (remainingCount < 0) {
			errorView.setTextColor(Color.RED);
			errorView.setText("超出字数了喔");
		} else if (!(UserManager.getInstance().isLoggedIn())) {
			final Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			this.startActivity(i);
			this.overridePendingTransition(R.anim.zoom_out, 0);
		} else {
			final Intent intent = new Intent();
			intent.putExtra("extra_comment_content", inputString);
			intent.putExtra("extra_comment_anonymity", anonymous);
			setResult(RESULT_OK, intent);
			finish();
			// finish() above only starts the hide animation while finishing is false, so the input
			// is cleared while the dialog is still on screen.
			contentInput.setText("");
		}
	}

	private void showPanels() {
		Animation a = AnimationUtils.loadAnimation(this,
				R.anim.translate_from_right_to_center_fit_padding);
		// Keeps the input panel at its end position after the slide-in rather than snapping back.
		a.setFillAfter(true);
		inputPanel.startAnimation(a);

		a = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
		bottomPanel.startAnimation(a);
	}

	private void hidePanels() {
		// Guards against starting the hide animation twice once the final close is under way.
		if (!finishing) {
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Dismisses the soft keyboard before the panels animate out.
			imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);

			Animation a = AnimationUtils.loadAnimation(this,
					R.anim.album_out_to_right);
			a.setFillAfter(true);
			inputPanel.startAnimation(a);

			a = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
			// The listener built with this activity is attached only to the bottom panel's
			// animation.
			a.setAnimationListener(new SummaryRunnable(this));
			// If the bottom panel is missing or not visible, that animation and its listener are
			// never started.
			if ((bottomPanel != null) && (bottomPanel.getVisibility() == View.VISIBLE)) {
				bottomPanel.startAnimation(a);
			}
		}
	}

	private void updateCount() {
		final String s = contentInput.getText().toString();
		// Blank text counts as zero, so three spaces leave 140; a 150-character text gives -10,
		// which turns the counter red and blocks submit.
		remainingCount = 140 - (StringUtils2.isBlank(s) ? 0 : s.length());
		if (remainingCount < 0) {
			countView.setTextColor(Color.RED);
		} else {
			countView.setTextColor(getResources().getColor(R.color.gray));
		}
		countView.setText("您还可以输入" + remainingCount + "");
	}
}
