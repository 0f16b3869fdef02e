/*
 * Checks when TicketCommunication's cache hands back a stored ticket. It calls the VoDKA delegate
 * with varied user, period, extra and locale and compares ticket strings. Each test uses its own
 * user, so entries from other tests do not interfere.
 */
package com.cynoro.virtualticketer.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cynoro.virtualticketer.connector.ticketfacade.delegate.TicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/**
 * The rules of TicketCommunication's cache, through the VoDKA delegate: each stand-in ticket is
 * new, so an equal ticket came from the cache.
 */
public class TicketCacheRulesTest {

	private final TicketRequest request = new TicketRequest(21L, "movie21");

	private String ticket(String user, int period, Map<String, Object> extra, Locale locale) throws Exception {
		TicketFacadeDelegate delegate = JobsTest.delegate(StandIns.vodka());
		// The session is always -1; only the period, extra and locale vary.
		return delegate.findTicket(request, user, period, extra, -1, locale).getTicket();
	}

	@Test
	public void reusedOnlyWhileTheRequestedExpiryIsWithinATenthOfTheSpan() throws Exception {
		Map<String, Object> extra = new HashMap<String, Object>();
		String first = ticket("margin", 1000, extra, null);
		// 1080 and 920 are 80 from 1000, within a tenth of it (100), so the cached ticket returns;
		// 1200 is 200 away and gets a new one.
		assertEquals(first, ticket("margin", 1080, extra, null));
		assertEquals(first, ticket("margin", 920, extra, null));
		assertNotEquals(first, ticket("margin", 1200, extra, null));
	}

	@Test
	public void aTicketInAnotherLocaleReplacesTheOldOne() throws Exception {
		Map<String, Object> extra = new HashMap<String, Object>();
		String german = ticket("locale", -1, extra, new Locale("de"));
		assertEquals(german, ticket("locale", -1, extra, new Locale("de")));
		String english = ticket("locale", -1, extra, new Locale("en"));
		assertNotEquals(german, english);
		// The English ticket replaced the German entry, so asking for German again gives a new
		// ticket.
		assertNotEquals(german, ticket("locale", -1, extra, new Locale("de")));
	}

	@Test
	public void anotherExtraIsAnotherEntry() throws Exception {
		Map<String, Object> a = Collections.<String, Object>singletonMap("ip", "10.0.0.1");
		Map<String, Object> b = Collections.<String, Object>singletonMap("ip", "10.0.0.2");
		String first = ticket("extra", -1, a, null);
		assertNotEquals(first, ticket("extra", -1, b, null));
		// Entries are kept per extra map: the ticket for b did not displace the one for a.
		assertEquals(first, ticket("extra", -1, a, null));
	}

}
