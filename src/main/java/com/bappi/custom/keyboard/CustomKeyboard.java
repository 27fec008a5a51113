package com.bappi.custom.keyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.bappi.utils.Utils;
import com.eltefen.gu.R;

/**
 * The built-in Gujarati keyboard. A registered field opens it instead of the system keyboard; a
 * key types its letter at the field's cursor, and delete removes the letter before it.
 */
public class CustomKeyboard {

	private final Activity activity;
	private final LatinKeyboardView keyboardView;
	private EditText editText;

	public CustomKeyboard(Activity activity, LatinKeyboardView keyboardView) {
		this.activity = activity;
		this.keyboardView = keyboardView;
		keyboardView.setKeyboard(new Keyboard(activity, R.xml.gujarati_keyboard));
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
	}

	private final KeyboardView.OnKeyboardActionListener onKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			if (editText == null) {
				return;
			}
			Editable editable = editText.getText();
			int start = Math.max(editText.getSelectionStart(), 0);
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else {
				editable.insert(start, String.valueOf((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	public void registerEditText(EditText editText) {
		this.editText = editText;
		editText.setShowSoftInputOnFocus(false);
		editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCustomKeyboard(v);
			}
		});
	}

	public void unregisterEditText(EditText editText) {
		editText.setShowSoftInputOnFocus(true);
		editText.setOnClickListener(null);
		this.editText = null;
	}

	public void showCustomKeyboard(View v) {
		Utils.hideKeyboard(activity);
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setEnabled(true);
	}

	public void hideCustomKeyboard() {
		keyboardView.setVisibility(View.GONE);
		keyboardView.setEnabled(false);
	}

	public boolean isCustomKeyboardVisible() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}
}
