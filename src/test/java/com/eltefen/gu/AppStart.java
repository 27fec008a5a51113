package com.eltefen.gu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bappi.items.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, types each word of -Dwords (default "go"),
 * presses Translate and prints what the word screen shows. The plain test run skips this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
		AutoCompleteTextView input = activity.findViewById(R.id.input_text_view);
		for (String word : System.getProperty("words", "go").trim().split("\\s+")) {
			ShadowToast.reset();
			input.setText(word);
			activity.findViewById(R.id.button_translate).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("input:  " + input.getText());
			print(activity, "output: ", R.id.output_view);
			print(activity, "top:    ", R.id.top_view);
			print(activity, "bottom: ", R.id.bottom_view);
			ExpandableListAdapter details = ((ExpandableListView) activity.findViewById(R.id.expandable_list_view))
					.getExpandableListAdapter();
			for (int i = 0; i < details.getGroupCount(); i++) {
				System.out.println("group:  " + ((ListItem) details.getGroup(i)).getKey() + " "
						+ ((ListItem) details.getGroup(i)).getVals());
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast:  " + ShadowToast.getTextOfLatestToast());
			}
			System.out.println();
		}
	}

	/** Prints the view's text when the screen shows that view. */
	private static void print(DictionaryActivity activity, String label, int id) {
		TextView view = activity.findViewById(id);
		if (view.isShown()) {
			System.out.println(label + view.getText());
		}
	}
}
