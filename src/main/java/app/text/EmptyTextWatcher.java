/*
 * Implements every TextWatcher callback as an empty method, so a subclass overrides only the
 * callbacks it needs.
 */
package app.text;

import android.text.Editable;
import android.text.TextWatcher;

public class EmptyTextWatcher implements TextWatcher {
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
