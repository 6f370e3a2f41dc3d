package com.fenvolia.common.tasker;

/**
 * One row of TargetsDB: a target id with its last status (1 matched, 0 not) and last message.
 */
public class Target {
	private String id;
	private int lastStatus;
	private String lastMessage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLastStatus() {
		return lastStatus;
	}

	/**
	 * Meant to be 1 or 0; nothing here checks the value.
	 */
	public void setLastStatus(int lastStatus) {
		this.lastStatus = lastStatus;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
}
