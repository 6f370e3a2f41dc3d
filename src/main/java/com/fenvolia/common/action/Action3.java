/*
 * Callback that takes three arguments and returns nothing.
 */
package com.fenvolia.common.action;

public interface Action3<T, T2, T3> {
	void run(T t, T2 t2, T3 t3);
}
