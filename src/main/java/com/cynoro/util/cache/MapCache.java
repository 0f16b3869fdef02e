package com.cynoro.util.cache;

import com.cynoro.util.exceptions.InstanceNotFoundException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache of at most maxEntries entries, each valid for timeoutMillis after its put.
 * Past maxEntries the oldest entry goes. get returns the very entry that was put.
 */
public class MapCache<T> {

	private String name;
	private long timeoutMillis;
	private Map<String, Stored<T>> entries;

	/**
	 * An entry with the time of its put.
	 */
	private static class Stored<T> {
		private final DataTimestampTO<T> entry;
		private final long putTime = System.currentTimeMillis();

		private Stored(DataTimestampTO<T> entry) {
			this.entry = entry;
		}
	}

	public MapCache(String name, final int maxEntries, long timeoutMillis) {
		this.name = name;
		this.timeoutMillis = timeoutMillis;
		this.entries = new LinkedHashMap<String, Stored<T>>() {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Stored<T>> eldest) {
				return size() > maxEntries;
			}
		};
	}

	public synchronized DataTimestampTO<T> get(String key) throws InstanceNotFoundException, ExpiredDataTimestampException {
		Stored<T> stored = entries.get(key);
		if (stored == null)
			throw new InstanceNotFoundException(name + ": " + key);
		if (System.currentTimeMillis() - stored.putTime > timeoutMillis)
			throw new ExpiredDataTimestampException(name + ": " + key, stored.entry);
		return stored.entry;
	}

	public synchronized void put(String key, DataTimestampTO<T> entry) {
		// Removed first so that a put again makes the entry the newest one
		entries.remove(key);
		entries.put(key, new Stored<T>(entry));
	}

	public synchronized void clear() {
		entries.clear();
	}

}
