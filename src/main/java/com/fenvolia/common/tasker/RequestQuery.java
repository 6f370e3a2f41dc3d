/*
 * Holds a class and an OK flag, with setters that return this so calls can be chained.
 */
package com.fenvolia.common.tasker;

public class RequestQuery {
	private Class<?> clazz;
	private boolean setOk;
	public Class<?> getClazz() {
		return clazz;
	}
	public RequestQuery setClazz(Class<?> clazz) {
		this.clazz = clazz;
		return this;
	}
	public boolean isSetOk() {
		return setOk;
	}
	public RequestQuery setSetOk(boolean setOk) {
		this.setOk = setOk;
		return this;
	}
}
