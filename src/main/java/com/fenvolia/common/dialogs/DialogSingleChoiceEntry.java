package com.fenvolia.common.dialogs;

/**
 * One choice for DialogSingleChoice: the name shown and the id handed back when it is picked.
 */
public class DialogSingleChoiceEntry {
	private String id;
	private String name;

	/**
	 * Both values are fixed once the entry is built; there are no setters.
	 */
	public DialogSingleChoiceEntry(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
