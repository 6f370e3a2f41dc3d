/*
 * Function that takes four arguments, returns a value and may throw checked exceptions.
 */
package com.fenvolia.common.action;

public interface Func5<T, T1, T2, T3, TReturn> {
	TReturn call(T t, T1 t1, T2 t2, T3 t3) throws Exception;
}
