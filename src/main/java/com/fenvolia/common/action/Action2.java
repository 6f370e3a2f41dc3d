/*
 * Callback that takes two arguments and returns nothing.
 */
package com.fenvolia.common.action;

public interface Action2<T, T2> {
	void run(T t, T2 t2);
}
