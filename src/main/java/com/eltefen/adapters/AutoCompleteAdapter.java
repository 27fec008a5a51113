package com.eltefen.adapters;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.eltefen.gu.DictionaryActivity;

import java.util.List;

/**
 * The input field's suggestions: English rows in the field's own text size, Gujarati rows in the
 * activity's typeface and Gujarati font size.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

	private final DictionaryActivity dictionaryActivity;
	private final AutoCompleteTextView inputField;
	private final boolean isEnglish;

	public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView inputField,
			int resource, List<String> words, boolean isEnglish) {
		super(dictionaryActivity, resource, words);
		this.dictionaryActivity = dictionaryActivity;
		this.inputField = inputField;
		this.isEnglish = isEnglish;
	}

	/** Shows the formatted strings; the screen maps a picked one back to its original itself. */
	public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView inputField,
			int resource, List<String> formattedStrings, List<String> originalStrings, boolean isEnglish) {
		this(dictionaryActivity, inputField, resource, formattedStrings, isEnglish);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getView(position, convertView, parent);
		if (isEnglish) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputField.getTextSize());
		} else {
			textView.setTypeface(dictionaryActivity.getTypeFace());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getOtherFontSize());
		}
		return textView;
	}
}
