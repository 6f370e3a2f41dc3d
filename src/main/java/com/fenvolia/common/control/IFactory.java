/*
 * A factory with no arguments that produces a T.
 */
package com.fenvolia.common.control;

public interface IFactory<T> {
	public T create();
}
