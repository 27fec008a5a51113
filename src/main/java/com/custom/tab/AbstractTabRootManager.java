package com.custom.tab;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a tab's stack of view controllers and shows the top one in its container. A concrete
 * manager names the root screen.
 */
public abstract class AbstractTabRootManager {

	private final Activity activity;
	private final ViewGroup container;
	private final List<AbstractViewController> viewControllers = new ArrayList<AbstractViewController>();

	public AbstractTabRootManager(Activity activity, ViewGroup container) {
		this.activity = activity;
		this.container = container;
	}

	protected abstract AbstractViewController createRootViewController();

	public void start() {
		pushViewController(createRootViewController());
	}

	public Activity getActivity() {
		return activity;
	}

	public AbstractViewController getTopViewController() {
		return viewControllers.get(viewControllers.size() - 1);
	}

	public void pushViewController(AbstractViewController viewController) {
		viewControllers.add(viewController);
		showTop();
	}

	private void showTop() {
		container.removeAllViews();
		container.addView(getTopViewController().getView());
	}

	/** Sends the message to every screen of the stack; a screen may push another meanwhile. */
	public void sendBroadcastMessage(String key, String message) {
		for (AbstractViewController viewController : new ArrayList<AbstractViewController>(viewControllers)) {
			viewController.broadcastMessageReceived(key, message);
		}
	}

	/** The top screen handles Back first, then the stack pops; false when only the root is left. */
	public boolean onBackPressed() {
		if (getTopViewController().onBackPressed()) {
			return true;
		}
		if (viewControllers.size() > 1) {
			viewControllers.remove(viewControllers.size() - 1);
			showTop();
			getTopViewController().onResume();
			return true;
		}
		return false;
	}

	public void onResume() {
		getTopViewController().onResume();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		for (AbstractViewController viewController : viewControllers) {
			viewController.onSharedPreferenceChanged(sharedPreferences, key);
		}
	}
}
