package com.cynoro.util.exceptions;

/**
 * Checked exception for any internal failure; the original exception is kept as its cause.
 */
public class InternalErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public InternalErrorException(Exception exception) {
		super(exception);
	}

}
