package com.lenovo.lenovoim.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing, so a listener overrides only the callbacks it needs.
 */
public class TextWatcherImpl implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Values come in the interface's order (start, before, count), whatever the parameter names
	 * below say.
	 */
	@Override
	public void onTextChanged(CharSequence s, int before, int start, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
