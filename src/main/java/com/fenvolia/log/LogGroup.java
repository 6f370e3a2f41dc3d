/*
 * Holds one category name and the Log rows filed under it. The Log constructor starts a group
 * named after that row's category with the row already inside. Equality compares names only.
 */
package com.fenvolia.log;

public class LogGroup {
	private String name;
	private Logs logs;

	public LogGroup(String name) {
		this.name = name;
		this.logs = new Logs();
	}

	public LogGroup(Log log) {
		this(log.getCategory());
		add(log);
	}

	@Override
	public boolean equals(Object o) {
		return ((LogGroup) o).getName().equals(getName());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Logs getLogs() {
		return logs;
	}

	public void setLogs(Logs logs) {
		this.logs = logs;
	}

	public void add(Log log) {
		getLogs().add(log);
	}


}
