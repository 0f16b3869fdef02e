/*
 * Serializable holder of one value, set once through the protected constructor and read back
 * through getData.
 */
package com.cynoro.util.cache;

import java.io.Serializable;

/**
 * A cache entry holding its data.
 */
public class DataTimestampTO<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private T data;

	protected DataTimestampTO(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

}
