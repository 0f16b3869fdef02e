package com.cynoro.util.exceptions;

/**
 * Checked exception for a key that holds no instance.
 */
public class InstanceNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstanceNotFoundException(String key) {
		super("Instance not found: " + key);
	}

}
