/*
 * Callable that takes no arguments, returns a value and may throw checked exceptions.
 */
package com.fenvolia.common.action;

public interface Func<TReturn> {
	TReturn call() throws Exception;
}
