/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package com.fenvolia.common.tasker;

/**
 * Holds a Tasker error message
 *
 */
public class TaskerIntentException extends RuntimeException {

    private static final long serialVersionUID = -2090905608610107238L;

    public TaskerIntentException(String string) {
        super(string);
    }
}
