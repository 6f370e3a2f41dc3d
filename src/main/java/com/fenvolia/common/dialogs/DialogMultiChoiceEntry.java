package com.fenvolia.common.dialogs;

/**
 * One checkbox for DialogMultiChoice: the name shown and whether it is ticked, which the dialog
 * updates as the user taps.
 */
public class DialogMultiChoiceEntry {
	/**
	 * The name is fixed at construction; only the tick changes after that.
	 */
	private String name;
	private boolean selected;

	public DialogMultiChoiceEntry(String name, boolean selected) {
		this.name = name;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
