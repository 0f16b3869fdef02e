package com.cynoro.util.cache;

/**
 * Checked exception for a cache entry older than the cache's timeout; it carries that entry.
 */
public class ExpiredDataTimestampException extends Exception {

	private static final long serialVersionUID = 1L;

	private DataTimestampTO<?> data;

	public ExpiredDataTimestampException(String key, DataTimestampTO<?> data) {
		super("Expired data: " + key);
		this.data = data;
	}

	public DataTimestampTO<?> getData() {
		return data;
	}

}
