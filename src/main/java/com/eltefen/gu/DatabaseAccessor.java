package com.eltefen.gu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bappi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The dictionary database: English words with their Gujarati meaning and details, Gujarati words
 * with their English words, the history and the study plan. res/raw/dictionary.sql creates and
 * seeds it on first open.
 */
public class DatabaseAccessor extends SQLiteOpenHelper {

	private final Context context;

	public DatabaseAccessor(Context context) {
		super(context, "dictionary.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.dictionary), "UTF-8");
		String sql = scanner.useDelimiter("\\A").next();
		scanner.close();
		for (String statement : sql.split(";\\s*\n")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Every row of the query, each column as a string. */
	private List<String[]> rows(String sql, String... args) {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			String[] row = new String[cursor.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = cursor.getString(i);
			}
			rows.add(row);
		}
		cursor.close();
		return rows;
	}

	private List<String> column(String sql, String... args) {
		List<String> values = new ArrayList<String>();
		for (String[] row : rows(sql, args)) {
			values.add(row[0]);
		}
		return values;
	}

	public boolean isEnglishWord(String word) {
		return !column("SELECT id FROM english WHERE word = ? COLLATE NOCASE", word).isEmpty();
	}

	public boolean isOtherWord(String word) {
		return !column("SELECT word FROM other WHERE word = ?", word).isEmpty();
	}

	/** Up to limit rows of [id, word as initCap gives it] for English words that start with text. */
	public List<String[]> searchEnglishWords(String text, int limit) {
		List<String[]> rows = rows("SELECT id, word FROM english WHERE word LIKE ? || '%' ORDER BY word LIMIT ?",
				text, String.valueOf(limit));
		for (String[] row : rows) {
			row[1] = Utils.initCap(row[1]);
		}
		return rows;
	}

	public List<String> searchOtherWords(String text, int limit) {
		return searchOtherWords(text, text, limit);
	}

	/** Gujarati words that start with text or with qryText, its normalised form. */
	public List<String> searchOtherWords(String text, String qryText, int limit) {
		return column("SELECT DISTINCT word FROM other WHERE word LIKE ? || '%' OR word LIKE ? || '%'"
				+ " ORDER BY word LIMIT ?", text, qryText, String.valueOf(limit));
	}

	public List<String> searchEnglishFromOtherWords(String word) {
		return column("SELECT english FROM other WHERE word = ? ORDER BY rowid", word);
	}

	/** [id, meaning, details or null] of the word in any case, or null. */
	public String[] getDataFromWord(String word) {
		return getData("word = ? COLLATE NOCASE", word);
	}

	public String[] getDataFromId(String id) {
		return getData("id = ?", id);
	}

	private String[] getData(String where, String arg) {
		List<String[]> rows = rows("SELECT id, meaning, details FROM english WHERE " + where, arg);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Records the word as the newest entry and keeps only the newest max entries. */
	public void addToHistory(String id, String word, long time, int max) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("INSERT OR REPLACE INTO history (id, word, time) VALUES (?, ?, ?)",
				new Object[] { id, word, time });
		db.execSQL("DELETE FROM history WHERE id NOT IN"
				+ " (SELECT id FROM history ORDER BY time DESC, rowid DESC LIMIT ?)", new Object[] { max });
	}

	public void addToStudyPlan(String id, String word, long time) {
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO study_plan (id, word, time) VALUES (?, ?, ?)",
				new Object[] { id, word, time });
	}

	public void removeFromStudyPlan(String id) {
		getWritableDatabase().execSQL("DELETE FROM study_plan WHERE id = ?", new Object[] { id });
	}

	/** The study plan: id to the time the word was added. */
	public Map<String, Long> getStudyPlan() {
		Map<String, Long> studyPlan = new HashMap<String, Long>();
		for (String[] row : rows("SELECT id, time FROM study_plan")) {
			studyPlan.put(row[0], Long.valueOf(row[1]));
		}
		return studyPlan;
	}
}
