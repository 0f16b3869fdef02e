/*
 * Checks MapCache's three outcomes for get: an entry within its timeout comes back as stored, a
 * later read throws ExpiredDataTimestampException still holding the entry, and a key never stored
 * or pushed out by the entry limit throws InstanceNotFoundException.
 */
package com.cynoro.util.cache;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.cynoro.util.exceptions.InstanceNotFoundException;

import org.junit.Test;

public class MapCacheTest {

	@Test
	public void anEntryPastItsTimeoutIsExpiredAndCarriesTheEntry() throws Exception {
		MapCache<String> cache = new MapCache<String>("test", 10, 50);
		DummyTimestampTO<String> entry = new DummyTimestampTO<String>("data");
		cache.put("key", entry);
		assertSame(entry, cache.get("key"));
		// Sleeping 100 ms, twice the timeout of 50 given above, leaves a margin so the entry is
		// surely past it.
		Thread.sleep(100);
		try {
			cache.get("key");
			fail("Not expired");
		} catch (ExpiredDataTimestampException e) {
			assertSame(entry, e.getData());
		}
	}

	@Test(expected = InstanceNotFoundException.class)
	public void aMissingKeyIsNotFound() throws Exception {
		new MapCache<String>("test", 10, 1000).get("missing");
	}

	@Test
	public void pastMaxEntriesTheOldestGoes() throws Exception {
		MapCache<String> cache = new MapCache<String>("test", 2, 60000);
		cache.put("a", new DummyTimestampTO<String>("a"));
		cache.put("b", new DummyTimestampTO<String>("b"));
		cache.put("c", new DummyTimestampTO<String>("c"));
		// With a limit of 2, adding c must push out a, the oldest; b and c are read first to show
		// they stayed.
		cache.get("b");
		cache.get("c");
		try {
			cache.get("a");
			fail("The oldest entry stayed");
		} catch (InstanceNotFoundException e) {
		}
	}

}
