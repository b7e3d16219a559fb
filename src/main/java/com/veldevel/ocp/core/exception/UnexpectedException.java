/*
 * Unchecked wrapper that carries a checked exception as its cause, as JsonUtils uses it.
 */
package com.veldevel.ocp.core.exception;

public class UnexpectedException extends RuntimeException {

    public UnexpectedException(Throwable cause) {
        super(cause);
    }
}
