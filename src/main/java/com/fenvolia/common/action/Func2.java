/*
 * Function that takes one argument, returns a value and may throw checked exceptions.
 */
package com.fenvolia.common.action;

public interface Func2<T, TReturn> {
	TReturn call(T t) throws Exception;
}
