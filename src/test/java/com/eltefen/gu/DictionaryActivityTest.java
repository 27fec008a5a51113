package com.eltefen.gu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.inputmethodservice.Keyboard;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bappi.custom.keyboard.LatinKeyboardView;
import com.bappi.items.ListItem;
import com.custom.tab.AbstractTabRootManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {

	private DictionaryActivity activity;
	private AutoCompleteTextView input;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start();
	}

	private void start() {
		activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
		input = activity.findViewById(R.id.input_text_view);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(String text) {
		input.setText(text);
		idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void lookUp(String word) {
		type(word);
		click(R.id.button_translate);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private List<String> suggestions() {
		ListAdapter adapter = input.getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add((String) adapter.getItem(i));
		}
		return items;
	}

	private ExpandableListAdapter details() {
		return ((ExpandableListView) activity.findViewById(R.id.expandable_list_view)).getExpandableListAdapter();
	}

	private ClickableSpan[] links(TextView textView) {
		Spanned spanned = (Spanned) textView.getText();
		return spanned.getSpans(0, spanned.length(), ClickableSpan.class);
	}

	private List<String> historyIds() {
		List<String> ids = new ArrayList<String>();
		Cursor cursor = activity.getDatabaseAccessor().getReadableDatabase()
				.rawQuery("SELECT id FROM history ORDER BY time DESC", null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		return ids;
	}

	private String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startsOnTheWordScreenWithTheDatabaseReady() {
		assertTrue(activity.findViewById(R.id.output_view).isShown());
		assertEquals("", input.getText().toString());
		assertFalse(activity.findViewById(R.id.button_add_to_studyplan).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.button_speech_to_text).getVisibility());
		assertEquals(" G>E ", text(R.id.check_box_input_language));
		assertTrue(activity.getDatabaseAccessor().isEnglishWord("GO"));
	}

	@Test
	public void typingListsEnglishOrGujaratiSuggestions() {
		type("go");
		assertEquals(Arrays.asList("Go", "Goat", "Good"), suggestions());
		type("જ");
		assertEquals(Arrays.asList("જળ", "જવું"), suggestions());
		type("જ\u200D");
		assertEquals(Arrays.asList("જ\u200Dળ", "જ\u200Dવું"), suggestions());
	}

	@Test
	public void translateShowsAnEnglishWordAndRecordsIt() {
		lookUp("go");
		assertEquals("જવું", text(R.id.output_view));
		assertEquals(2, details().getGroupCount());
		assertEquals("Verb", ((ListItem) details().getGroup(0)).getKey());
		assertEquals("Noun", ((ListItem) details().getGroup(1)).getKey());
		assertEquals(Arrays.asList("જવું", "go"), details().getChild(0, 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_share).getVisibility());
		assertTrue(activity.findViewById(R.id.button_add_to_studyplan).isEnabled());
		assertEquals("Add to study plan", text(R.id.button_add_to_studyplan));
		assertTrue(historyIds().contains("1"));

		lookUp("xyz");
		assertEquals("No word found", ShadowToast.getTextOfLatestToast());
		assertEquals(0, details().getGroupCount());

		type("water");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals("પાણી", text(R.id.output_view));
	}

	@Test
	public void historyKeepsOnlyTheNewestEntries() {
		DatabaseAccessor db = activity.getDatabaseAccessor();
		db.addToHistory("1", "go", 1, 2);
		db.addToHistory("2", "good", 2, 2);
		db.addToHistory("3", "goat", 3, 2);
		assertEquals(Arrays.asList("3", "2"), historyIds());
	}

	@Test
	public void aGujaratiWordShowsItsEnglishWordsAsLinks() {
		lookUp("સારું");
		assertEquals("સારું", text(R.id.top_view));
		TextView bottom = activity.findViewById(R.id.bottom_view);
		assertEquals("Good, Fine", bottom.getText().toString());
		links(bottom)[1].onClick(bottom);
		idle();
		assertEquals("Fine", input.getText().toString());
		assertEquals("સારું", text(R.id.output_view));

		type("જ\u200Dળ");
		input.getOnItemClickListener().onItemClick(null, null, 0, 0);
		idle();
		assertEquals("જળ", input.getText().toString());
		assertEquals("Water", text(R.id.bottom_view));

		lookUp("ઘ");
		assertEquals("No word found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLinkInTheDetailListLooksItsWordUp() {
		lookUp("go");
		ViewGroup child = (ViewGroup) details().getChildView(0, 1, false, null, null);
		TextView english = (TextView) child.getChildAt(1);
		links(english)[0].onClick(english);
		idle();
		assertEquals("Walk", input.getText().toString());
		assertEquals("ચાલવું", text(R.id.output_view));
	}

	@Test
	public void theStudyPlanButtonAddsAndRemovesTheWord() {
		lookUp("go");
		click(R.id.button_add_to_studyplan);
		assertEquals("Remove from study plan", text(R.id.button_add_to_studyplan));
		assertTrue(activity.getDatabaseAccessor().getStudyPlan().containsKey("1"));
		assertTrue(activity.getCurrentStudyPlan().containsKey("1"));

		click(R.id.button_add_to_studyplan);
		assertEquals("Add to study plan", text(R.id.button_add_to_studyplan));
		assertTrue(activity.getDatabaseAccessor().getStudyPlan().isEmpty());
		assertTrue(activity.getCurrentStudyPlan().isEmpty());
	}

	@Test
	public void anEmptyFieldGivesAToast() {
		click(R.id.button_translate);
		assertEquals("No text to translate", ShadowToast.getTextOfLatestToast());
		click(R.id.button_add_to_studyplan);
		assertEquals("No text to add to the study plan", ShadowToast.getTextOfLatestToast());
		click(R.id.button_pronunce);
		assertEquals("No text to pronounce", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pronounceSpeaksEnglishOnly() {
		type("go");
		click(R.id.button_pronunce);
		ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("go", tts.getLastSpokenText());
		tts.clearLastSpokenText();

		type("જવું");
		click(R.id.button_pronunce);
		assertEquals("Only English pronunciation is supported now", ShadowToast.getTextOfLatestToast());
		assertEquals(null, tts.getLastSpokenText());
	}

	@Test
	public void speechToTextLooksUpWhatWasSaid() {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(activity.getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_speech_to_text).getVisibility());

		click(R.id.button_speech_to_text);
		ShadowActivity shadowActivity = shadowOf(activity);
		Intent request = shadowActivity.getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("water")));
		shadowActivity.receiveResult(request, Activity.RESULT_OK, result);
		idle();
		assertEquals("Water", input.getText().toString());
		assertEquals("પાણી", text(R.id.output_view));

		shadowActivity.receiveResult(request, RecognizerIntent.RESULT_NO_MATCH, null);
		assertEquals("No result match", latestAlert());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(R.id.button_speech_to_text);
		assertEquals(activity.getString(R.string.go_online_request), latestAlert());
		shadowActivity.clearNextStartedActivities();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowActivity.getNextStartedActivity().getAction());
	}

	@Test
	public void shareSendsAndCopyCopiesTheWordAndItsMeaning() {
		lookUp("go");
		click(R.id.button_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("go: જવું", send.getStringExtra(Intent.EXTRA_TEXT));

		click(R.id.button_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("go: જવું", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void clearEmptiesTheFieldAndEveryResult() {
		lookUp("go");
		click(R.id.button_clear);
		assertEquals("", input.getText().toString());
		assertEquals("", text(R.id.output_view));
		assertEquals(0, details().getGroupCount());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_share).getVisibility());
		assertFalse(activity.findViewById(R.id.button_add_to_studyplan).isEnabled());
	}

	@Test
	public void theBuiltInKeyboardTypesGujaratiAndBackHidesIt() {
		click(R.id.check_box_input_language);
		LatinKeyboardView keyboardView = activity.findViewById(R.id.keyboardview);
		assertEquals(View.VISIBLE, keyboardView.getVisibility());
		for (String label : new String[] { "જ", "ળ", "ક", "Del" }) {
			for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
				if (label.equals(key.label.toString())) {
					long time = SystemClock.uptimeMillis();
					float x = key.x + key.width / 2f;
					float y = key.y + key.height / 2f;
					keyboardView.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
					keyboardView.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
				}
			}
		}
		assertEquals("જળ", input.getText().toString());

		activity.onBackPressed();
		assertEquals(View.GONE, keyboardView.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsReachTheWordScreenAtOnce() {
		float textSize = input.getTextSize();
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		assertTrue(activity.isShowingSettings());
		click(R.id.check_box_auto_search);
		click(R.id.check_box_built_in_keyboard);
		((SeekBar) activity.findViewById(R.id.seek_bar_font_english)).setProgress(15);
		assertTrue(input.getTextSize() > textSize);

		activity.onBackPressed();
		assertFalse(activity.isShowingSettings());
		assertEquals(View.GONE, activity.findViewById(R.id.check_box_input_language).getVisibility());
		type("go");
		assertTrue(suggestions().isEmpty());
	}

	@Test
	public void broadcastsReachTheWordScreen() {
		AbstractTabRootManager tabRootManager = ReflectionHelpers.getField(activity, "tabRootManager");
		tabRootManager.sendBroadcastMessage(WordDetailsViewController.BROADCAST_SEARCH_KEY, " water ");
		idle();
		assertEquals("Water", input.getText().toString());
		assertEquals("પાણી", text(R.id.output_view));

		click(R.id.check_box_input_language);
		LatinKeyboardView keyboardView = activity.findViewById(R.id.keyboardview);
		input.setText("");
		tabRootManager.sendBroadcastMessage(WordDetailsViewController.SYNC_KEYBOARD, null);
		assertEquals(View.VISIBLE, keyboardView.getVisibility());
		input.setText("જ");
		tabRootManager.sendBroadcastMessage(WordDetailsViewController.SYNC_KEYBOARD, null);
		assertEquals(View.GONE, keyboardView.getVisibility());
	}
}
