package com.fenvolia.log;

import com.fenvolia.common.entities.ArrayListAdapterItem;

/**
 * One log row: its date text (yyyy-MM-dd HH:mm:ss.SSS), message and category.
 */
public class Log extends ArrayListAdapterItem<Logs, Log, LogControl> {
	/**
	 * Kept as the text shown in the class comment; nothing here parses it.
	 */
	private String date;
	private String message;
	private String category;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Rows have no id column, so date, category and message together identify one.
	 */
	@Override
	public Object getAdapterItemId() {
		// A null field joins as the text "null". Rows equal in all three fields get the same id.
		return date + "|" + category + "|" + message;
	}
}
