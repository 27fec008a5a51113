/*
 * Runs the dictionary lookup screen. It has an autocomplete input, suggestions drawn from the
 * database accessor, and a result area. That area shows either the English meanings of a word in
 * an expandable list, or the English translations of an other-language word as tappable links.
 * When auto-search is on, each text change runs handleTextChange to fill the dropdown. Buttons,
 * the editor action, dropdown picks, broadcasts, speech results and link taps all end in process,
 * which chooses a path by isEnglishMode and runs the lookup on an AsyncTask. The fields map,
 * wordMapping, hideAutoCompletePopUp and studyPlanMap are shared by these paths. The keyboard
 * choice is re-synced on resume, on broadcast and on preference changes.
 */
package com.eltefen.gu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import com.bappi.custom.keyboard.CustomKeyboard;
import com.bappi.custom.keyboard.LatinKeyboardView;
import com.bappi.items.ListItem;
import com.bappi.utils.LogUtils;
import com.bappi.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.adapters.AutoCompleteAdapter;
import com.eltefen.adapters.WordDetailsExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Controller for the word-details view, built on the word_details layout. The tab framework hands
 * it broadcasts, activity results, back presses and preference changes.
 */
public class WordDetailsViewController extends AbstractViewController {

	/**
	 * Broadcast key that only makes broadcastMessageReceived re-run syncKeyboard; its message is
	 * ignored.
	 */
	public static final String SYNC_KEYBOARD = "SYNC_KEYBOARD";

	/**
	 * Broadcast key whose message is the word to look up, as if the user had typed it and
	 * searched.
	 */
	public static final String BROADCAST_SEARCH_KEY = "BROADCAST_SEARCH_KEY";
	public static final String BROADCAST_SEARCH_KEY_IMMEDIATE = "BROADCAST_SEARCH_KEY_IMMEDIATE";

	/**
	 * Stays null unless the activity reports a built-in keyboard, so every use except the toggle
	 * listener checks for null first.
	 */
	private CustomKeyboard customKeyboard;
	/**
	 * True only while the language toggle is checked and its keyboard listener is installed; the
	 * constructor resets it to false before init runs.
	 */
	private boolean isBuiltInKeyboardEnabled;
	private DictionaryActivity dictionaryActivity;

	/**
	 * find() succeeds if any ASCII letter appears anywhere in the text. So "ab" and mixed input
	 * such as "x1" both count as English when the other script differs from English.
	 */
	private final Pattern pEng = Pattern.compile("[A-Za-z]");

    private AutoCompleteTextView inputField = null;
	private TextView outputField = null;
	private TextView topTextView;
	private TextView bottomTextView;
    private int otherLanguageGravity = Gravity.LEFT;

	/**
	 * Backing list owned by mAdapter. Every change to it is followed by notifyDataSetChanged so
	 * the expandable list redraws.
	 */
	private final List<ListItem> listItems = new ArrayList<ListItem>();

	private String addToStudyPlan;
	private String removeFromStudyPlan;
	/**
	 * The current study plan keyed by word id (detailsInfo[0]), with the time it was added; a
	 * missing key means the word is not in the plan.
	 */
	private Map<String, Long> studyPlanMap;
	/**
	 * Chooses the branch in process and how suggestions are searched; it is recomputed from the
	 * toggle or pEng before each use.
	 */
	private boolean isEnglishMode;

	private Button addToStudyPlanButton;
	private Button shareButton;
	private View speetToTextButton;
	private Button pronunceButton;
	private ToggleButton langCheckBox;

	private View v;
	private ViewAnimator mainViewAnimator;
	private View meaningContainerEng;
	private View meaningContainerOther;

	/**
	 * Sizes in pixels, as passed with COMPLEX_UNIT_PX; English size for input and bottom text,
	 * other size for output and top text.
	 */
	private float englishTextSize = 0;
	private float otherTextSize = 0;

	/**
	 * English suggestion word to database id, filled by handleTextChange. process reads it so that
	 * a picked suggestion is fetched by id rather than by text.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Dropdown display text to the original database word, filled only in the other-language
	 * branch. It is not cleared per keystroke, only after a pick or a button press.
	 */
	private Map<String, String> wordMapping = new HashMap<String, String>();
	/**
	 * English suggestion strings given to the dropdown adapter; cleared at the start of every text
	 * change.
	 */
	private List<String> words = new ArrayList<String>();

    private String packageNameSuffix;
	private WordDetailsExpandableListAdapter mAdapter;

	/**
	 * Request code sent with the speech intent and matched in onActivityResult.
	 */
	private static final int START_SPEECH_TO_TEXT = 10001;

    private boolean isAutoSearchEnable;
    private boolean isBuiltinKeyboardButtonVisible;
	private Typeface typeface;
	/**
	 * Input and output of the last successful English lookup, given to the share option; both are
	 * null until one succeeds.
	 */
	private String inputText;
	private String outputText;
	private boolean isOtherLanguageTTSAvailable;
	private boolean isCharsetSimilarToEnglish;
	/**
	 * Set true just before a programmatic setText, so the TextWatcher's handleTextChange skips the
	 * database search. The next non-empty handleTextChange resets it to false.
	 */
	private boolean hideAutoCompletePopUp;

	private ExpandableListView elv = null;

	/**
	 * Reads the typeface, gravity and font sizes from the activity before init, which applies them
	 * to the views; any exception is only logged.
	 */
	public WordDetailsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.word_details);
		try {
			// The host must be a DictionaryActivity; otherwise the cast throws, the catch logs it,
			// and every view field stays null.
			this.dictionaryActivity = (DictionaryActivity) getActivity();
			this.v = getView();

			mAdapter = new WordDetailsExpandableListAdapter(
					dictionaryActivity, listItems, this);

			this.typeface = dictionaryActivity.getTypeFace();
			this.otherLanguageGravity = dictionaryActivity.getGravity();
			this.englishTextSize = dictionaryActivity.getEnglishFontSize();
			this.otherTextSize = dictionaryActivity.getOtherFontSize();

			if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
				customKeyboard = new CustomKeyboard(dictionaryActivity,
						(LatinKeyboardView) dictionaryActivity
								.findViewById(R.id.keyboardview));

			}
			// The custom keyboard starts off; only the language toggle listener turns it on.
			isBuiltInKeyboardEnabled = false;

			init();
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Handles three broadcast keys and ignores the rest. A search message is trimmed, its language
	 * is chosen, the input and toggle are updated, and it is looked up without a toast or a
	 * study-plan change.
	 */
	@Override
	public void broadcastMessageReceived(String key, String message) {
		try {
			if (BROADCAST_SEARCH_KEY.equals(key)) {
				if (inputField != null) {
					// Keeps the setText below from starting a suggestion search through the
					// TextWatcher.
					hideAutoCompletePopUp = true;

					String s = message.trim();
					// When both scripts share letters, the database decides the side. If the word
					// is in neither list, the toggle keeps its current state.
					if (isCharsetSimilarToEnglish) {
						if (dictionaryActivity.getDatabaseAccessor().isEnglishWord(s)) {
							langCheckBox.setChecked(false);
						}else if(dictionaryActivity.getDatabaseAccessor().isOtherWord(s)){
							langCheckBox.setChecked(true);
						}
						isEnglishMode = !langCheckBox.isChecked();
					} else {
						isEnglishMode = pEng.matcher(s).find();
					}

					if (isEnglishMode) {
						// English words are shown with an initial capital. The lookup below still
						// uses the trimmed original, and process applies initCap itself when
						// reading map.
						inputField.setText(Utils.initCap(s));
					} else {
						inputField.setText(s);
					}
					// Keeps the toggle in step with the chosen mode; with a checked toggle meaning
					// other-language input.
					langCheckBox.setChecked(!isEnglishMode);
					inputField.setSelection(inputField.length());

					process(s, false, false);
				}
			} else if (SYNC_KEYBOARD.equals(key)) {
				syncKeyboard();
			} else if ("KEY_SHOW_SETTINGS".equals(key)
					&& !dictionaryActivity.isShowingSettings()) {
				pushViewController(new SettingsViewController(getTabRootManager()));
			}
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}

	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			syncKeyboard();
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * With text present, both keyboards are hidden so the result stays visible. With empty input,
	 * the custom keyboard is shown if it is enabled and its preference is on; otherwise the system
	 * keyboard is shown and the custom one hidden.
	 */
	private void syncKeyboard() {
		try {
			inputField.requestFocus();

			if (inputField.getText().length() > 0) {
				Utils.hideKeyboard(getActivity());
				if (customKeyboard != null) {
					customKeyboard.hideCustomKeyboard();
				}
			} else {
				if (isBuiltInKeyboardEnabled && isBuiltinKeyboardButtonVisible) {
					Utils.hideKeyboard(getActivity());
					if (customKeyboard != null) {
						customKeyboard.showCustomKeyboard(inputField);
					}
				} else {
					Utils.showKeyboard(getActivity());
					if (customKeyboard != null) {
						customKeyboard.hideCustomKeyboard();
					}
				}
			}
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}

	}

	/**
	 * Back first closes a visible custom keyboard and consumes the press; only otherwise does the
	 * base class handle it.
	 */
	@Override
	public boolean onBackPressed() {
		boolean handled = false;

		if (customKeyboard != null && customKeyboard.isCustomKeyboardVisible()) {
			customKeyboard.hideCustomKeyboard();
			handled = true;
		} else {
			handled = super.onBackPressed();
		}
		return handled;
	}

	/**
	 * Runs on each text change while auto-search is on. Empty text clears the whole result.
	 * Otherwise up to five suggestions are fetched for the current language and a fresh adapter is
	 * set on the input.
	 */
	private void handleTextChange() {
		try {
			// Cleared before each search so suggestions for earlier text do not linger in the
			// dropdown or in id lookups.
			map.clear();
			words.clear();

			String text = inputField.getText().toString();

			if (text.length() == 0) {
				outputField.setText("");
				topTextView.setText("");
				bottomTextView.setText("");
				shareButton.setVisibility(View.INVISIBLE);
				listItems.clear();
				addToStudyPlanButton.setEnabled(false);
				mAdapter.notifyDataSetChanged();
			} else {
				// When the flag is set, the search is skipped. The code falls through to the
				// adapter below with the just-cleared words list, which leaves the dropdown empty.
				if (!hideAutoCompletePopUp) {
					if (isCharsetSimilarToEnglish) {
						isEnglishMode = !langCheckBox.isChecked();
					} else {
						isEnglishMode = pEng.matcher(text).find();
					}

					if (!isEnglishMode) {
						// formatInput gives the query form of the typed text. If it differs from
						// the typed text, both forms go to the search; if not, only the text is
						// searched.
						String qryText = dictionaryActivity.formatInput(text);
						List<String> oWords;
						if (text.equals(qryText)) {
							oWords = dictionaryActivity.getDatabaseAccessor()
									.searchOtherWords(text, 5);
						} else {
							oWords = dictionaryActivity.getDatabaseAccessor()
									.searchOtherWords(text, qryText, 5);
						}
						List<String> formattedStrings = new ArrayList<String>();
						List<String> originalStrings = new ArrayList<String>();
						String dropdownText;
						for (int i = 0; i < oWords.size(); i++) {
							String ori = oWords.get(i);
							originalStrings.add(ori);
							dropdownText = ori;
							// Rebuilds a result that does not start with the typed text, so the
							// dropdown line does. Typed "xy" with query form "zw" and result "zwq"
							// gives "xy" plus the tail after two characters, "q", making "xyq".
							if (!dropdownText.startsWith(text)) {
								dropdownText = text
										+ dropdownText.substring(qryText
												.length());
							}
							formattedStrings.add(dropdownText);
							// Remembers which database word lies behind each display line; the
							// item click listener uses this to swap it back.
							wordMapping.put(dropdownText, ori);
						}
						ArrayAdapter<String> adap = new AutoCompleteAdapter(
								dictionaryActivity, inputField,
								android.R.layout.simple_list_item_1,
								formattedStrings, originalStrings, false);
						inputField.setAdapter(adap);
						hideAutoCompletePopUp = false;
						// Returns early so the English adapter below does not replace this one,
						// and resets the flag as the other path does.
						return;
					} else {
						// Each result is a pair of id at index 0 and word at index 1. The word is
						// shown and mapped to its id.
						List<String[]> filteredWords = dictionaryActivity
								.getDatabaseAccessor().searchEnglishWords(text,
										5);

						for (int i = 0; i < filteredWords.size(); i++) {
							words.add(filteredWords.get(i)[1]);
							map.put(filteredWords.get(i)[1],
									filteredWords.get(i)[0]);
						}
					}
				}
				hideAutoCompletePopUp = false;
				ArrayAdapter<String> adap = new AutoCompleteAdapter(
						dictionaryActivity, inputField,
						android.R.layout.simple_list_item_1, words, true);
				inputField.setAdapter(adap);
			}
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Finds the views, applies fonts and sizes, reads preferences and wires every listener. It
	 * needs the layout view v, and the activity fields read in the constructor, to be set already.
	 */
	private void init() throws Exception {
		hideAutoCompletePopUp = false;
		isEnglishMode = true;
		studyPlanMap = dictionaryActivity.getCurrentStudyPlan();
		addToStudyPlan = getString(R.string.add_to_study_plan);
		removeFromStudyPlan = getString(R.string.remove_from_study_plan);

		mainViewAnimator = (ViewAnimator) v
				.findViewById(R.id.main_view_flipper);

		elv = (ExpandableListView) v.findViewById(R.id.expandable_list_view);

		meaningContainerEng = v
				.findViewById(R.id.meaning_container_english);
		meaningContainerOther = v
				.findViewById(R.id.meaning_container_other);

        langCheckBox = (ToggleButton) v.findViewById(R.id.check_box_input_language);
		shareButton = (Button) v.findViewById(R.id.button_share);
		topTextView = (TextView) v.findViewById(R.id.top_view);
		bottomTextView = (TextView) v.findViewById(R.id.bottom_view);

        // Both preferences default to true when unset.
        isBuiltinKeyboardButtonVisible = getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);
        isAutoSearchEnable = getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);

		inputField = (AutoCompleteTextView) v.findViewById(R.id.input_text_view);
		inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
		// A threshold of 1 lets the dropdown open after the first typed character.
		inputField.setThreshold(1);
		inputField.setMaxLines(1);
		if (isBuiltInKeyboardEnabled) {
			customKeyboard.registerEditText(inputField);
		}
		topTextView.setTypeface(typeface);
		topTextView.setGravity(otherLanguageGravity);
		topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
		// ".bn" packages get extra line spacing of 40% of the text size; for example, 40 px text
		// gets 16 px added between lines.
		if(getActivity().getPackageName().endsWith(".bn")) {
			topTextView.setLineSpacing(topTextView.getPaint().getTextSize() * 0.4f, 1.0f);
		}

		bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
		speetToTextButton = v
				.findViewById(R.id.button_speech_to_text);
		addToStudyPlanButton = (Button) v
				.findViewById(R.id.button_add_to_studyplan);
		pronunceButton = (Button) v.findViewById(R.id.button_pronunce);
		outputField = (TextView) v.findViewById(R.id.output_view);
		outputField.setTypeface(typeface);
		outputField.setGravity(otherLanguageGravity);
		outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);

		String packageName = getActivity().getPackageName();
		// The last package segment, e.g. "com.eltefen.gu" gives "gu". Its first letter labels
		// the language toggle.
		packageNameSuffix = packageName.substring(packageName.lastIndexOf('.') + 1);

        if(packageName.endsWith(".bn")) {
	        outputField.setLineSpacing(outputField.getPaint().getTextSize() * 0.4f, 1.0f);
        }

		addToStudyPlanButton.setEnabled(false);

		// Starts the view animator on its child at index 1.
		mainViewAnimator.setDisplayedChild(1);

		isOtherLanguageTTSAvailable = dictionaryActivity
				.isOtherLanguageTTSAvailable();

		isCharsetSimilarToEnglish = dictionaryActivity
				.isCharsetSimilarToEnglish();

		// Must come after packageNameSuffix and isCharsetSimilarToEnglish are set, since both feed
		// the toggle labels and the branch taken.
		handleLanguageButtonVisibility();

		// Looks up the current text with addRemove set. process then adds the word to the study
		// plan, or removes it, depending on whether studyPlanMap already holds its id.
		addToStudyPlanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Utils.hideKeyboard(getActivity());
					if (customKeyboard != null) {
						customKeyboard.hideCustomKeyboard();
					}

					String text = inputField.getText().toString();
					if (text.length() > 0) {
						// Shows a toast if the word is not found, since the user asked for this
						// action explicitly.
						process(text, true, true);
					} else {
						addToStudyPlanButton.setEnabled(false);
						Toast.makeText(
								getActivity(),
								getString(R.string.message_no_text_to_add_to_study_plan),
								Toast.LENGTH_LONG).show();
					}

					wordMapping.clear();

				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}

			}
		});
		// Chooses the language as the lookups do. Other-language text is spoken only when that TTS
		// is available; otherwise a toast says only English is supported.
		pronunceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Utils.hideKeyboard(getActivity());
					if (customKeyboard != null) {
						customKeyboard.hideCustomKeyboard();
					}

					String text = inputField.getText().toString();
					if (text.length() > 0) {
						if (isCharsetSimilarToEnglish) {
							isEnglishMode = !langCheckBox.isChecked();
						} else {
							isEnglishMode = pEng.matcher(text).find();
						}

						if (isEnglishMode || isOtherLanguageTTSAvailable) {
							dictionaryActivity.speak(text, isEnglishMode);
						} else {
							Toast.makeText(
									getActivity(),
									getString(R.string.now_only_english_pronunciation_supported),
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(getActivity(),
								getString(R.string.message_no_text_to_pronounce),
								Toast.LENGTH_LONG).show();
					}
					wordMapping.clear();
				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}
			}
		});
		// Emptying the field also fires the TextWatcher. The process call with "" then clears the
		// result: the English task finds nothing, which disables the study-plan button.
		// syncKeyboard then brings up a keyboard for new input.
		v.findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					inputField.setText("");
					process(inputField.getText().toString(), false, false);
					syncKeyboard();
					wordMapping.clear();

				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}
			}
		});
		// Explicit translate: same lookup as a dropdown pick, but a miss shows a toast and the
		// study plan is left unchanged.
		v.findViewById(R.id.button_translate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Utils.hideKeyboard(getActivity());
					if (customKeyboard != null) {
						customKeyboard.hideCustomKeyboard();
					}

					String text = inputField.getText().toString();
					if (text.length() > 0) {
						process(text, true, false);
					} else {
						addToStudyPlanButton.setEnabled(false);
						Toast.makeText(
								getActivity(),
								getString(R.string.message_no_text_to_translate),
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}
			}
		});

		inputField.addTextChangedListener(textWatcher);

		// The field already holds the picked dropdown line. In other-language mode that line is
		// swapped for the original database word, with the flag set so the setText does not reopen
		// suggestions. English picks are resolved through map inside process.
		inputField.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				try {
					Utils.hideKeyboard(getActivity());
					if (customKeyboard != null) {
						customKeyboard.hideCustomKeyboard();
					}

					String inputText = inputField.getText().toString();
					if (!isEnglishMode) {
						String text = wordMapping.get(inputText);
						wordMapping.clear();
						// Replaces the text only when a mapping exists and differs, such as a
						// rebuilt line like "xyq" whose original word was "zwq".
						if (text != null && !inputText.equals(text)) {
							inputText = text;
							hideAutoCompletePopUp = true;
							inputField.setText(inputText);
							inputField.setSelection(inputField.length());
						}

					}

					process(inputText, false, false);
				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}

			}
		});

		inputField.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// IME actions can arrive with a null event, hence the null check. A hardware Enter
				// counts only on key-down, so one press gives one search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
						inputField.dismissDropDown();
                        Utils.hideKeyboard(getActivity());
                        if (customKeyboard != null) {
                            customKeyboard.hideCustomKeyboard();
                        }
                        process(inputField.getText().toString(), false, false);
						wordMapping.clear();
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
					// Returns true so the IME does not handle the same action again.
					handled = true;
				}
				return handled;
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the last successful English lookup, which may differ from the current
				// input.
				dictionaryActivity.showShareOrCopyOption(inputText, outputText);
			}
		});

		// check to see if a recognition activity is present
		PackageManager pm = getActivity().getPackageManager();
		// The speech button is shown only if some activity can handle a speech-recognition intent.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			speetToTextButton.setVisibility(View.GONE);

		} else {
			speetToTextButton.setVisibility(View.VISIBLE);

			speetToTextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Speech input starts only when the device is online; otherwise a dialog
					// offers wireless settings.
					if (Utils.isDeviceOnline(getActivity())) {
						startSpeechToTextActivity();
					} else {
						showOfflineAlert();
					}
				}
			});
		}
		// A null indicator removes the default expand arrow from the groups.
		elv.setGroupIndicator(null);

		elv.setAdapter(mAdapter);

	}

	/**
	 * Labels the toggle with the suffix's first letter. Suffix "gu" gives " E>G " when checked and
	 * " G>E " when not, so checked means other-language input. With a shared charset the toggle
	 * only picks the lookup language. Otherwise it switches the custom keyboard, and is shown only
	 * when that keyboard exists and its preference is on.
	 */
	private void handleLanguageButtonVisibility() throws Exception {
		if (isCharsetSimilarToEnglish) {
			langCheckBox.setTextOn(" E>"
					+ packageNameSuffix.substring(0, 1).toUpperCase() + " ");
			langCheckBox.setTextOff(" "
					+ packageNameSuffix.substring(0, 1).toUpperCase() + ">E ");
			langCheckBox.setChecked(false);
			langCheckBox.setVisibility(View.VISIBLE);
		} else {
			if (dictionaryActivity.isBuiltInKeyboardAvailble()
					&& isBuiltinKeyboardButtonVisible) {

				langCheckBox.setTextOn(" E>"
						+ packageNameSuffix.substring(0, 1).toUpperCase() + " ");
				langCheckBox.setTextOff(" "
						+ packageNameSuffix.substring(0, 1).toUpperCase()
						+ ">E ");
				// On a later call the listener from an earlier call is still attached. Going from
				// checked to unchecked here therefore unregisters the custom keyboard and
				// re-syncs.
				langCheckBox.setChecked(false);
				langCheckBox.setVisibility(View.VISIBLE);

				langCheckBox
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton cb,
									boolean isChecked) {
								try {
									// Checking the toggle registers the input with the custom
									// keyboard and unchecking unregisters it; the keyboard shown
									// then follows syncKeyboard.
									isBuiltInKeyboardEnabled = isChecked;

									if (isChecked) {
										customKeyboard
												.registerEditText(inputField);
									} else {
										customKeyboard
												.unregisterEditText(inputField);
									}
									syncKeyboard();
								} catch (Exception e) {
									e.printStackTrace();
									LogUtils.log(dictionaryActivity, e);
								}
							}
						});
			} else {
				langCheckBox.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Asks for a single result with the web-search language model. The request goes through the
	 * activity with this controller and START_SPEECH_TO_TEXT, and failures are only logged.
	 */
	private void startSpeechToTextActivity() {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					"Speak what you want to translate");
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			dictionaryActivity
					.startActivityForResult(intent, START_SPEECH_TO_TEXT, this);
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Ignores other request codes. Each speech error code gets its own alert, and a successful
	 * result is put in the field and looked up.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == START_SPEECH_TO_TEXT) {

			switch (resultCode) {
			case RecognizerIntent.RESULT_AUDIO_ERROR:
				try {
					Utils.showAlertMessage(getActivity(), null,
							"Please check audio settings");
				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}
				break;
			case RecognizerIntent.RESULT_CLIENT_ERROR:
				try {
					Utils.showAlertMessage(getActivity(), null,
							"Client Error");
				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}
				break;

			case RecognizerIntent.RESULT_NETWORK_ERROR:
				try {
					Utils.showAlertMessage(getActivity(), null,
							"Please check network status");
				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}
				break;
			case RecognizerIntent.RESULT_NO_MATCH:
				try {
					Utils.showAlertMessage(getActivity(), null,
							"No result match");
				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}
				break;
			case RecognizerIntent.RESULT_SERVER_ERROR:
				try {
					Utils.showAlertMessage(getActivity(), null,
							"Google Server Error");
				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}
				break;
			case Activity.RESULT_OK:
				try {
					ArrayList<String> matches = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

					// An empty match list is shown as "No result match", the same as the
					// recognizer's no-match code.
					if (matches.size() > 0) {
						String text = "";
						for (int i = 0; i < matches.size(); i++) {
							if (i == 0) {
								text = matches.get(i);
							} else {
								text.concat(" " + matches.get(i));
							}
						}
						// Set before setText so the spoken text does not open a suggestion search.
						hideAutoCompletePopUp = true;

						text = Utils.initCap(text);
						inputField.setText(text);
						inputField.setSelection(inputField.length());
						process(inputField.getText().toString(), false, false);
					} else {
						Utils.showAlertMessage(getActivity(), null,
								"No result match");
					}
				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Runs one lookup on an AsyncTask, choosing the path from isEnglishMode. In each task,
	 * doInBackground queries the database, and publishProgress passes control to onProgressUpdate
	 * on the UI thread to draw the result. The history entry is written afterwards in the
	 * background, and only for found words. showToast reports a miss, and addRemove toggles
	 * study-plan membership.
	 */
	private void process(final String newText, final boolean showToast,
			final boolean addRemove) throws Exception {
		if (isEnglishMode) {

			new AsyncTask<String, String, String>() {
				// The record is laid out as id at index 0, meaning text at index 1 and a JSON list
				// of groups at index 2. It stays null when the text is empty or not found.
				private String[] detailsInfo;
				private String foundID;

				@Override
				protected void onPreExecute() {
					try {
						// map keys are suggestion display words, so initCap is applied to
						// match. map changes on this thread as the user types, so it is read here.
						foundID = map.get(Utils.initCap(newText));
						meaningContainerEng.setVisibility(View.VISIBLE);
						meaningContainerOther.setVisibility(View.GONE);
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}

				@Override
				protected void onProgressUpdate(String... s) {
					try {

						// A miss clears the result and disables the study-plan button, since there
						// is no id to add.
						if (detailsInfo == null) {

							addToStudyPlanButton.setEnabled(false);

							if (showToast) {
								Toast.makeText(
										getActivity(),
										getString(R.string.message_no_word_found),
										Toast.LENGTH_LONG).show();
							}

							listItems.clear();
							mAdapter.notifyDataSetChanged();
							outputField.setText("");
							shareButton.setVisibility(View.INVISIBLE);
						} else {
							listItems.clear();
							outputField.setText("");
							shareButton.setVisibility(View.INVISIBLE);

							// Each group is an array whose element 0 is an int key, mapped through
							// getForwordMappingValue, and each later element is an array of
							// strings. For example [[3,["x","","y"]]] gives one item keyed by the
							// mapping of 3, with values [formatted "x", newText, "y"].
							if (detailsInfo[2] != null) {
								JSONArray jListItems = new JSONArray(
										detailsInfo[2]);
								for (int i = 0; i < jListItems.length(); i++) {
									ListItem listItem = new ListItem();

									JSONArray jValues = jListItems
											.getJSONArray(i);

									List<List<String>> vals = new ArrayList<List<String>>();
									for (int j = 1; j < jValues.length(); j++) {
										JSONArray jArray = jValues
												.getJSONArray(j);
										List<String> fArray = new ArrayList<String>();

										if (jArray.length() > 0) {
											fArray.add(dictionaryActivity
													.getFormattedString(jArray
															.getString(0)));
											for (int k = 1; k < jArray
													.length(); k++) {
												String eText = jArray
														.getString(k);
												// An empty string in a group stands for the
												// looked-up word itself, so newText is put in its
												// place.
												if ("".equals(eText)) {
													fArray.add(newText);
												} else {
													fArray.add(eText);
												}
											}
										}
										vals.add(fArray);
									}

									listItem.setKey(dictionaryActivity
											.getForwordMappingValue(jValues
													.getInt(0)));
									listItem.setVals(vals);

									listItems.add(listItem);
								}
							}

                            inputText = newText;
							outputText = detailsInfo[1];
							outputField.setText(dictionaryActivity.getFormattedString(outputText));
							shareButton.setVisibility(View.VISIBLE);

							mAdapter.notifyDataSetChanged();

							// A missing time means the word is not in the plan. With addRemove it
							// is added with the current time, saved and broadcast; without it, the
							// button only offers adding. The else branch mirrors this for removal.
							Long time = studyPlanMap.get(detailsInfo[0]);
							if (time == null) {
								if (addRemove) {

									time = System.currentTimeMillis();
									studyPlanMap.put(detailsInfo[0], time);
									dictionaryActivity.getDatabaseAccessor()
											.addToStudyPlan(detailsInfo[0],
													newText, time);
									// Tells other controllers that the study plan changed, so they
									// can refresh.
									getTabRootManager()
											.sendBroadcastMessage(
													"KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME",
													null);

									addToStudyPlanButton
											.setText(removeFromStudyPlan);

								} else {
									addToStudyPlanButton
											.setText(addToStudyPlan);
								}

							} else {
								if (addRemove) {
									studyPlanMap.remove(detailsInfo[0]);
									dictionaryActivity.getDatabaseAccessor()
											.removeFromStudyPlan(detailsInfo[0]);
									getTabRootManager()
											.sendBroadcastMessage(
													"KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME",
													null);

									addToStudyPlanButton.setText(addToStudyPlan);
								} else {
									addToStudyPlanButton
											.setText(removeFromStudyPlan);
								}
							}
							// The button is enabled only after a found word, because only then is
							// detailsInfo[0] set as the id to add or remove.
							addToStudyPlanButton.setEnabled(true);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}

				@Override
				protected String doInBackground(String... params) {

					try {
						if (newText != null && newText.length() > 0) {
							// A hit is looked up by id, a miss by the text.
							if (foundID == null) {
								detailsInfo = dictionaryActivity
										.getDatabaseAccessor()
										.getDataFromWord(newText);
							} else {
								detailsInfo = dictionaryActivity
										.getDatabaseAccessor().getDataFromId(
												foundID);
							}
						}

						// Draws the result before writing history, so the database write does not
						// delay what the user sees.
						publishProgress();

						// Only found words enter history, capped by the activity's maximum entry
						// count, and the activity is told history changed.
						if (detailsInfo != null) {
							dictionaryActivity.getDatabaseAccessor()
									.addToHistory(
											detailsInfo[0],
											newText,
											System.currentTimeMillis(),
											dictionaryActivity
													.getMaximimNumberOfHistoryEntries());
							dictionaryActivity.setHistoryChanged(true);
						}

					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}

					return null;

				}

			}.execute();
		} else {
			// Other-language lookup: finds English words for the text and shows them as a
			// comma-separated row of links under the original word.
			new AsyncTask<String, String, String>() {
				private List<String> engWordList;
				private String[] detailsInfo;

				@Override
				protected void onPreExecute() {
					try {
						meaningContainerEng.setVisibility(View.GONE);
						meaningContainerOther.setVisibility(View.VISIBLE);
						listItems.clear();
						mAdapter.notifyDataSetChanged();
						outputField.setText("");
						shareButton.setVisibility(View.INVISIBLE);
						topTextView.setText("");
						bottomTextView.setText("");
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}

				@Override
				protected void onProgressUpdate(String... s) {
					try {

						// For ["cat","dog"] the HTML is "<u>Cat</u>, <u>Dog</u>". Each resulting
						// UnderlineSpan gets a ClickableSpan over the same range and flags, so the
						// underlines stay and become links.
						int len = engWordList.size();
						if (len > 0) {
							String string = null;
							for (int i = 0; i < len; i++) {
								if (string == null) {
									string = "<u>"
											+ Utils.initCap(engWordList.get(i))
											+ "</u>";
								} else {
									string += (", <u>"
											+ Utils.initCap(engWordList.get(i)) + "</u>");
								}
							}
							Spanned text = Html.fromHtml(string);
							final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
							UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(),
									UnderlineSpan.class);
							for (final UnderlineSpan span : underlines) {
								final int start = strBuilder.getSpanStart(span);
								final int end = strBuilder.getSpanEnd(span);
								final int flags = strBuilder.getSpanFlags(span);
								ClickableSpan englishWordLink = new ClickableSpan() {

									@Override
									public void onClick(final View view) {

										try {
											// A link tap behaves like a search for that English
											// word. The toggle is forced to English, and the flag
											// keeps setText from opening suggestions.
											hideAutoCompletePopUp = true;

											String message = strBuilder.subSequence(start, end)
													.toString();
											langCheckBox.setChecked(false);
											if (isCharsetSimilarToEnglish) {
												isEnglishMode = !langCheckBox
														.isChecked();
											} else {
												isEnglishMode = pEng.matcher(
														message).find();
											}

											if (isEnglishMode) {
												inputField.setText(Utils.initCap(message));
											} else {
												inputField.setText(message);
											}
											inputField.setSelection(inputField.length());

											process(message, false, false);

										} catch (Exception e) {
											LogUtils.log(dictionaryActivity, e);
										}
									}
								};
								strBuilder.setSpan(englishWordLink, start, end, flags);
							}
							topTextView.setText(dictionaryActivity.getFormattedString(newText));
							bottomTextView.setText(strBuilder);
							// Without LinkMovementMethod the TextView would not pass taps to the
							// ClickableSpans.
							bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
							bottomTextView.setVisibility(View.VISIBLE);
							// Returns so the empty-result clearing below runs only when no English
							// word was found.
							return;
						}
						bottomTextView.setText("");
						topTextView.setText("");
						bottomTextView.setVisibility(View.GONE);

						if (showToast) {
							Toast.makeText(dictionaryActivity,
									getString(R.string.message_no_word_found),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}

				@Override
				protected String doInBackground(String... params) {

					try {
						engWordList = dictionaryActivity
								.getDatabaseAccessor()
								.searchEnglishFromOtherWords(newText);
						if (!engWordList.isEmpty()) {
							// The other-language word is its own history id.
							detailsInfo = new String[] { newText };
						}

						publishProgress();

						if (detailsInfo != null) {
							dictionaryActivity.getDatabaseAccessor()
									.addToHistory(
											detailsInfo[0],
											newText,
											System.currentTimeMillis(),
											dictionaryActivity
													.getMaximimNumberOfHistoryEntries());
							dictionaryActivity.setHistoryChanged(true);
						}

					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}

					return null;

				}
			}.execute();
		}
	}

	/**
	 * Fires on every edit, including programmatic setText calls. With auto-search off it only
	 * disables the study-plan button, leaving suggestions alone.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				if (isAutoSearchEnable) {
					handleTextChange();
				} else {
					addToStudyPlanButton.setEnabled(false);
				}
			} catch (Exception e) {
				LogUtils.log(dictionaryActivity, e);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};



	/**
	 * Auto-search changes reset the dropdown to an empty adapter. Keyboard changes rebuild the
	 * toggle and re-sync the keyboard, and either font key reapplies sizes.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		try {
			if ("KEY_AUTO_SEARCH_ON_OFF".equals(key)) {
				isAutoSearchEnable = getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);
                words.clear();
			    ArrayAdapter<String> adap = new AutoCompleteAdapter(
			    		dictionaryActivity, inputField,
			    		android.R.layout.simple_list_item_1, words, false);
			    inputField.setAdapter(adap);
			} else if ("KEY_BUILT_IN_KEYBOARD_ON_OFF"
					.equals(key)) {

                isBuiltinKeyboardButtonVisible = getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);
				handleLanguageButtonVisibility();
				syncKeyboard();
			} else if ("KEY_FONT_FACTOR_ENGLISH".equals(key)
					|| "KEY_FONT_FACTOR_BENGALI".equals(key)) {
				handleFontSizeChanged();
			}
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}

	}

	/**
	 * Re-reads both sizes from the activity, applies them to all four text views, and notifies the
	 * adapter so the list rows are rebuilt.
	 */
	private void handleFontSizeChanged() {
		try {
			englishTextSize = dictionaryActivity.getEnglishFontSize();
			otherTextSize = dictionaryActivity.getOtherFontSize();

			inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					englishTextSize);
			outputField
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
			bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					englishTextSize);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * A non-cancelable dialog: yes opens the system wireless settings and no just closes it.
	 */
	private void showOfflineAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.go_online_request))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								openWirelessSettings();
							}
						})
				.setNegativeButton(getActivity().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								return;
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void openWirelessSettings() {
		getActivity().startActivity(new Intent(
				Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * Public entry for a tapped word link; mAdapter is given this controller when it is built.
	 * Unlike the search broadcast, it reads the toggle instead of asking the database for the
	 * word's side, then sets the toggle to match the mode.
	 */
	public void textLinkClicked(String message) {
		try {
			hideAutoCompletePopUp = true;

			if (isCharsetSimilarToEnglish) {
				isEnglishMode = !langCheckBox.isChecked();
			} else {
				isEnglishMode = pEng.matcher(message).find();
			}

			if (isEnglishMode) {
				inputField.setText(Utils.initCap(message));
			} else {
				inputField.setText(message);
			}
			langCheckBox.setChecked(!isEnglishMode);
			inputField.setSelection(inputField.length());

			process(message, false, false);

		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

}
