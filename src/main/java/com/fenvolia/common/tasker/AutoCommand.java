/*
 * Holds a received message and the parameters and commands parsed from it around the "=:="
 * separator, and exposes them to Tasker through the annotated getters.
 */
package com.fenvolia.common.tasker;

public class AutoCommand {
	MessageAndCommand mc;
	private String text;
	@TaskerVariable(Label = "The whole message that was received")
	public String getMessage() {
		// Trims lazily and stores the trimmed text back.
		if (text != null)
			text = text.trim();
		return text;
	}

	@TaskerVariable(Label = "Paramaters at the left of =:=", Name="par", Multiple = true)
	public String[] getParamaters() {
		return (mc != null) ? mc.getCommandParams().toArray(
				new String[mc.getCommandParams().size()]) : null;
	}

	@TaskerVariable(Label = "Command at the right of =:=, if there's only 1 =:=", Name="comm")
	public String getCommand() {
		// Gives the first command even when there are several, while getCommands gives null unless
		// there are at least two.
		return (mc != null && mc.getCommand().size() >= 1) ? mc.getCommand()
				.get(0) : null;
	}

	@TaskerVariable(Label = "Commands at the right of =:=, if there's more than 1 =:=", Name="comm", Multiple = true)
	public String[] getCommands() {
		return (mc != null && mc.getCommand().size() > 1) ? mc.getCommand()
				.toArray(new String[mc.getCommand().size()]) : null;
	}

	public AutoCommand(String text) {
		super();
		this.text = text;
		mc = Util.getMessageAndCommand(text);
	}

	/**
	 * Changes only the message; parameters and commands keep the values parsed in the constructor.
	 */
	public void setText(String text) {
		this.text = text;
	}
}
