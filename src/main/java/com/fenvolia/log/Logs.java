/*
 * A list of Log rows. groupByCategory builds LogGroups from it the same way the LogGroups(Logs)
 * constructor does.
 */
package com.fenvolia.log;

import java.util.ArrayList;

public class Logs extends ArrayList<Log> {
	private static final long serialVersionUID = 6476065849420620924L;

	public LogGroups groupByCategory() {
		LogGroups toReturn = new LogGroups();
		for (Log log : this) {
			toReturn.addLog(log);
		}
		return toReturn;
	}
}
