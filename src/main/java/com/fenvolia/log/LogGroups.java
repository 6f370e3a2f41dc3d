/*
 * Groups Log rows by category name, keeping groups in the order each name first appears and rows
 * in input order. For example, rows in A, B, A become group A holding the first and third rows,
 * then group B holding the second. addLog scans the groups linearly for each row.
 */
package com.fenvolia.log;

import java.util.ArrayList;

public class LogGroups extends ArrayList<LogGroup> {

	public LogGroups() {
		super();
	}

	public LogGroups(Logs logs) {
		super();
		for (Log log : logs) {
			addLog(log);
		}
	}

	public LogGroup addLog(Log log) {
		for (LogGroup logGroup : this) {
			if (logGroup.getName().equals(log.getCategory())) {
				logGroup.add(log);
				return logGroup;
			}
		}
		LogGroup toReturn = new LogGroup(log);
		add(toReturn);
		return toReturn;
	}

	public void addLogs(Log... logs) {
		for (Log log : logs) {
			addLog(log);
		}
	}

	/**
	 * Returns null when no group has the given name.
	 */
	public Logs getByLogCategory(String logCategory) {
		for (LogGroup logGroup : this) {
			if (logCategory.equals(logGroup.getName()))
				return logGroup.getLogs();
		}
		return null;
	}

	private static final long serialVersionUID = -8020418441803946029L;
}
