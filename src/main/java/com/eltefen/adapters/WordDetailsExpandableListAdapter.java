package com.eltefen.adapters;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bappi.items.ListItem;
import com.eltefen.gu.DictionaryActivity;
import com.eltefen.gu.WordDetailsViewController;

import java.util.List;

/**
 * The word's detail list: a group per ListItem, titled by its key, and a child per meaning: its
 * Gujarati text, then its English words as links that the screen looks up.
 */
public class WordDetailsExpandableListAdapter extends BaseExpandableListAdapter {

	private final DictionaryActivity dictionaryActivity;
	private final List<ListItem> listItems;
	private final WordDetailsViewController wordDetailsViewController;

	public WordDetailsExpandableListAdapter(DictionaryActivity dictionaryActivity, List<ListItem> listItems,
			WordDetailsViewController wordDetailsViewController) {
		this.dictionaryActivity = dictionaryActivity;
		this.listItems = listItems;
		this.wordDetailsViewController = wordDetailsViewController;
	}

	@Override
	public int getGroupCount() {
		return listItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listItems.get(groupPosition).getVals().size();
	}

	@Override
	public ListItem getGroup(int groupPosition) {
		return listItems.get(groupPosition);
	}

	@Override
	public List<String> getChild(int groupPosition, int childPosition) {
		return listItems.get(groupPosition).getVals().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView = convertView == null ? new TextView(dictionaryActivity) : (TextView) convertView;
		textView.setText(getGroup(groupPosition).getKey());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		LinearLayout layout = (LinearLayout) convertView;
		if (layout == null) {
			layout = new LinearLayout(dictionaryActivity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(new TextView(dictionaryActivity));
			TextView englishView = new TextView(dictionaryActivity);
			englishView.setMovementMethod(LinkMovementMethod.getInstance());
			layout.addView(englishView);
		}
		TextView otherView = (TextView) layout.getChildAt(0);
		TextView englishView = (TextView) layout.getChildAt(1);
		List<String> child = getChild(groupPosition, childPosition);

		otherView.setText(child.isEmpty() ? "" : child.get(0));
		otherView.setTypeface(dictionaryActivity.getTypeFace());
		otherView.setGravity(dictionaryActivity.getGravity());
		otherView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getOtherFontSize());

		SpannableStringBuilder links = new SpannableStringBuilder();
		for (int i = 1; i < child.size(); i++) {
			final String word = child.get(i);
			if (links.length() > 0) {
				links.append(", ");
			}
			links.append(word, new ClickableSpan() {

				@Override
				public void onClick(View view) {
					wordDetailsViewController.textLinkClicked(word);
				}
			}, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		englishView.setText(links);
		englishView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
		return layout;
	}
}
