package com.bappi.items;

import java.util.List;

/** A detail group: its label, and per meaning the Gujarati text followed by its English words. */
public class ListItem {

	private String key;
	private List<List<String>> vals;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<List<String>> getVals() {
		return vals;
	}

	public void setVals(List<List<String>> vals) {
		this.vals = vals;
	}
}
