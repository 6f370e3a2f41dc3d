/*
 * Function that takes three arguments, returns a value and may throw checked exceptions.
 */
package com.fenvolia.common.action;

public interface Func4<T,T1,T2, TReturn> {
	TReturn call(T t,T1 t1,T2 t2) throws Exception;
}
