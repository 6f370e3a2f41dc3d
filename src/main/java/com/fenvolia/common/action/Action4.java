/*
 * Callback that takes four arguments and returns nothing.
 */
package com.fenvolia.common.action;

public interface Action4<T, T2, T3, T4> {
	void run(T t, T2 t2, T3 t3, T4 t4);
}
