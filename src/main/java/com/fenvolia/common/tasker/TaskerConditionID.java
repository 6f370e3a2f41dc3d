package com.fenvolia.common.tasker;

/**
 * Last message stored for one plugin instance id under one config activity class name.
 */
public class TaskerConditionID {
	private String id;
	private String lastMessage;
	private String configActivity;

	public TaskerConditionID(String id, String lastMessage, Class<?> configActivity) {
		// Only the class's full name is kept, so entries match by that name.
		this(id, lastMessage, configActivity.getName());
	}

	public TaskerConditionID(String id, String lastMessage, String configActivity) {
		this.id = id;
		this.lastMessage = lastMessage;
		this.configActivity = configActivity;
	}

	public String getId() {
		return id;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public String getConfigActivity() {
		return configActivity;
	}
}
