/*
 * Callback that takes one argument and returns nothing.
 */
package com.fenvolia.common.action;

public interface Action<T> {
	void run(T t);
}
