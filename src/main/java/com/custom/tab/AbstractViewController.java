package com.custom.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One screen of a tab: it inflates its layout and is shown while it is on top of its tab root
 * manager's stack.
 */
public abstract class AbstractViewController {

	private final AbstractTabRootManager tabRootManager;
	private final View view;

	public AbstractViewController(AbstractTabRootManager tabRootManager, int layout) {
		this.tabRootManager = tabRootManager;
		this.view = LayoutInflater.from(tabRootManager.getActivity()).inflate(layout, null);
	}

	public Activity getActivity() {
		return tabRootManager.getActivity();
	}

	public View getView() {
		return view;
	}

	public AbstractTabRootManager getTabRootManager() {
		return tabRootManager;
	}

	public String getString(int resId) {
		return getActivity().getString(resId);
	}

	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	public void pushViewController(AbstractViewController viewController) {
		tabRootManager.pushViewController(viewController);
	}

	public void broadcastMessageReceived(String key, String message) {
	}

	public void onResume() {
	}

	/** Returns whether this screen handled Back; if not, the tab's stack does. */
	public boolean onBackPressed() {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
