/*
 * Function that takes two arguments, returns a value and may throw checked exceptions.
 */
package com.fenvolia.common.action;

public interface Func3<T, T1, TReturn> {
	TReturn call(T t, T1 t1) throws Exception;
}
