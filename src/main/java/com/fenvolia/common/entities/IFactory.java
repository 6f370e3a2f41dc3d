/*
 * Generic factory contract whose create method produces a value of type T.
 */
package com.fenvolia.common.entities;

public interface IFactory<T> {	
	T create();
}
