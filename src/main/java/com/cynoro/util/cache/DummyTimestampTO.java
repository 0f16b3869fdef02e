package com.cynoro.util.cache;

/**
 * A cache entry made from its data alone; the cache keeps the time it was put.
 */
public class DummyTimestampTO<T> extends DataTimestampTO<T> {

	private static final long serialVersionUID = 1L;

	public DummyTimestampTO(T data) {
		super(data);
	}

}
