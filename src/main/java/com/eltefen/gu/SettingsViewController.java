package com.eltefen.gu;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.bappi.utils.LogUtils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;

/**
 * Settings, saved in the default shared preferences: suggestions while typing, the built-in
 * keyboard button, and the English and Gujarati font size factors (0.5 to 2, step 0.1).
 */
public class SettingsViewController extends AbstractViewController {

	public SettingsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.settings);
		try {
			bindCheckBox(R.id.check_box_auto_search, "KEY_AUTO_SEARCH_ON_OFF");
			bindCheckBox(R.id.check_box_built_in_keyboard, "KEY_BUILT_IN_KEYBOARD_ON_OFF");
			bindSeekBar(R.id.seek_bar_font_english, "KEY_FONT_FACTOR_ENGLISH");
			bindSeekBar(R.id.seek_bar_font_other, "KEY_FONT_FACTOR_BENGALI");
		} catch (Exception e) {
			LogUtils.log(getActivity(), e);
		}
	}

	private void bindCheckBox(int id, final String key) {
		CheckBox checkBox = (CheckBox) getView().findViewById(id);
		checkBox.setChecked(getSharedPreferences().getBoolean(key, true));
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getSharedPreferences().edit().putBoolean(key, isChecked).apply();
			}
		});
	}

	private void bindSeekBar(int id, final String key) {
		SeekBar seekBar = (SeekBar) getView().findViewById(id);
		seekBar.setProgress(Math.round(getSharedPreferences().getFloat(key, 1) * 10) - 5);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				getSharedPreferences().edit().putFloat(key, (progress + 5) / 10f).apply();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
