package com.cynoro.util.cache;

import com.cynoro.util.exceptions.InstanceNotFoundException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache of at most maxEntries entries, each valid for timeoutMillis after its put.
 * Past maxEntries the oldest entry goes. get returns the very entry that was put.
 */
public class MapCache<T> {

	private String name;
	private long timeoutMillis;
	private Map<String, DataTimestampTO<T>> entries;
	private Map<String, Long> putTimes = new HashMap<String, Long>();

	public MapCache(String name, final int maxEntries, long timeoutMillis) {
		this.name = name;
		this.timeoutMillis = timeoutMillis;
		this.entries = new LinkedHashMap<String, DataTimestampTO<T>>() {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, DataTimestampTO<T>> eldest) {
				if (size() <= maxEntries)
					return false;
				putTimes.remove(eldest.getKey());
				return true;
			}
		};
	}

	public synchronized DataTimestampTO<T> get(String key) throws InstanceNotFoundException, ExpiredDataTimestampException {
		DataTimestampTO<T> entry = entries.get(key);
		if (entry == null)
			throw new InstanceNotFoundException(name + ": " + key);
		if (System.currentTimeMillis() - putTimes.get(key).longValue() > timeoutMillis)
			throw new ExpiredDataTimestampException(name + ": " + key, entry);
		return entry;
	}

	public synchronized void put(String key, DataTimestampTO<T> entry) {
		// Removed first so that a put again makes the entry the newest one
		entries.remove(key);
		putTimes.put(key, Long.valueOf(System.currentTimeMillis()));
		entries.put(key, entry);
	}

	public synchronized void clear() {
		entries.clear();
		putTimes.clear();
	}

}
