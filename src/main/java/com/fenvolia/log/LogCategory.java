/*
 * Pairs a tab's category name with the page fragment showing it. Both setters return this, so the
 * calls can be chained when an entry is built.
 */
package com.fenvolia.log;

import com.fenvolia.log.ActivityLogTabs.DummySectionFragment;

public class LogCategory {
	private String name;
	private DummySectionFragment fragment;

	public String getName() {
		return name;
	}

	public LogCategory setName(String name) {
		this.name = name;
		return this;
	}

	public DummySectionFragment getFragment() {
		return fragment;
	}

	public LogCategory setFragment(DummySectionFragment fragment) {
		this.fragment = fragment;
		return this;
	}
}
