package com.fenvolia.common;

/**
 * Work that reports its outcome by running one of the two callbacks.
 */
public interface CallableWithCallbacks {
	/**
	 * A thrown exception is separate from onFailure, so callers have to handle both.
	 */
	void call(Runnable onSuccess, Runnable onFailure) throws Exception;
}
