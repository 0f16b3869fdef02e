package com.cynoro.virtualticketer.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cynoro.virtualticketer.connector.ticket.dao.HTTPTicketDAOFactory;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.TicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.delegate.TicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.delegate.TicketFacadeDelegateFactory;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;
import com.cynoro.virtualticketer.connector.util.ticket.TicketCommunication;
import com.interoud.swisstv.AuthenticationStub;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.spy.memcached.MemcachedClient;

import org.apache.axis2.AxisFault;
import org.junit.Test;

/**
 * One test a job, as the calling back end runs it.
 */
public class JobsTest {

	/**
	 * Asks the factory afresh on each call; the result is null for a config of no known class, as
	 * ErrorPathsTest shows.
	 */
	static TicketFacadeDelegate delegate(TicketServerConfig config) throws Exception {
		return TicketFacadeDelegateFactory.getDelegate(config);
	}

	/**
	 * Opens a spymemcached client for one lookup and shuts it down in finally, so its I/O thread
	 * does not outlive the call. A missing key gives null; anything stored is parsed as a JSON
	 * object.
	 */
	static JSONObject memcached(String ticket) throws Exception {
		MemcachedClient client = new MemcachedClient(new InetSocketAddress("127.0.0.1", 11211));
		try {
			Object stored = client.get(ticket);
			return (stored == null) ? null : JSONObject.fromObject(stored);
		} finally {
			client.shutdown();
		}
	}

	@Test
	public void vodkaTicketForOneContent() throws Exception {
		TicketTO ticket = delegate(StandIns.vodka()).findTicket(new TicketRequest(1L, "movie1"), "alice", null);
		// A VoDKA ticket is expected to be content/user/ followed by a part that differs on each
		// issue.
		assertTrue(ticket.getTicket(), ticket.getTicket().startsWith("movie1/alice/"));

		// Reserved URL characters in a content id and a user name reach the server as they are
		ticket = delegate(StandIns.vodka()).findTicket(new TicketRequest(14L, "Tom&Jerry"), "ana+tv@example.com", null);
		assertTrue(ticket.getTicket(), ticket.getTicket().startsWith("Tom&Jerry/ana+tv@example.com/"));
	}

	@Test
	public void imagenioTicketIsTheContentUrl() throws Exception {
		TicketTO ticket = delegate(StandIns.imagenio()).findTicket(new TicketRequest(2L, "content9"), "10.0.0.7", null);
		// The ticket is the content URL carrying a 36-character UUID-form ticket and, as userIp,
		// the string passed as the user.
		assertTrue(ticket.getTicket(), ticket.getTicket().matches("rtsp://vod\\.imagenio\\.test/content9\\?ticket=[-0-9a-f]{36}&userIp=10\\.0\\.0\\.7"));
		ticket = delegate(StandIns.imagenio()).findTicket(new TicketRequest(15L, "news&weather"), "10.0.0.7", null);
		// The & in the content id stays literal in the path, not percent-encoded.
		assertTrue(ticket.getTicket(), ticket.getTicket().startsWith("rtsp://vod.imagenio.test/news&weather?"));
	}

	@Test
	public void pirminTicketForOneChannel() throws Exception {
		TicketTO ticket = delegate(StandIns.pirmin()).findTicket(new TicketRequest(3L, "ch1"), "settop1", null);
		// Pirmin tickets begin channel|user|now+3600|. The VoD server fields are
		// StandIns.VOD_SERVER, vod.test:1935, split into host and port.
		assertTrue(ticket.getTicket(), ticket.getTicket().startsWith("ch1|settop1|now+3600|"));
		assertEquals("vod.test", ticket.getVoDServer().getVodServerIp());
		assertEquals(1935, ticket.getVoDServer().getVodServerPort());
		assertEquals("http", ticket.getVoDServer().getVodServerProtocol());
	}

	@Test
	public void pirminOneTicketForSeveralChannels() throws Exception {
		// Both channels share one ticket. Its first field joins them with ';' in request order,
		// and the map returns that same ticket under each content id.
		Map<String, TicketTO> tickets = delegate(StandIns.pirmin()).findTicket(
				Arrays.asList(new TicketRequest(4L, "ch1"), new TicketRequest(5L, "ch2")), "settop2", null);
		assertEquals(2, tickets.size());
		assertTrue(tickets.get("ch1").getTicket(), tickets.get("ch1").getTicket().startsWith("ch1;ch2|settop2|"));
		assertEquals(tickets.get("ch1"), tickets.get("ch2"));
	}

	@Test
	public void swissTVRentsTheMovieForANewAccount() throws Exception {
		// A random user makes the SwissTV account new, so the path that creates an account and
		// rents the movie runs.
		String user = UUID.randomUUID().toString();
		TicketTO ticket = delegate(StandIns.swissTV()).findTicket(new TicketRequest(6L, "movies/1001"), user, new Locale("de"));
		// The account uid is the name UUID of the config's prefix test- plus the user. The movie
		// item is 1001's German one. The device type and serial are the constants the delegate is
		// expected to send.
		assertEquals("http://vod.swisstv.test/hls/1001_de_hls/playlist.m3u8?AccountUID="
				+ UUID.nameUUIDFromBytes(("test-" + user).getBytes())
				+ "&MovieItemUID=0f1d3b7e-1001-4de0-8000-000000000003&DeviceType=0&DeviceSerialNumber=7XCGYQLKC4YZE", ticket.getTicket());
		assertEquals(Collections.singletonList(new Locale("de")), ticket.getLocales());

		// The account's password is not its login
		AuthenticationStub.Guid key = new AuthenticationStub.Guid();
		key.setGuid(StandIns.swissTV().getApplicationKey());
		try {
			// The login is the prefix plus the user; logging in with the login as password must
			// fail, which the stub reports as AxisFault.
			new AuthenticationStub("http://swisstv.test:80/Authentication.svc/xml").authenticateUser(key, "test-" + user, "test-" + user);
			fail("Logged in with the login as password");
		} catch (AxisFault expected) {
		}
	}

	@Test
	public void wowzaTicketForTwoStreamsIsStoredInMemcached() throws Exception {
		// The ip entry of extra is expected to be copied into the JSON stored in memcached.
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("ip", "10.1.1.1");
		// Six-argument form: period -1, the extra map and a session of 600 seconds.
		Map<String, TicketTO> tickets = delegate(StandIns.wowza()).findTicket(
				Arrays.asList(new TicketRequest(7L, "s1"), new TicketRequest(8L, "s2")), "bob", -1, extra, 600, null);
		TicketTO ticket = tickets.get("s1");
		// One ticket covers both streams, and memcached holds its data under the ticket string
		// itself.
		assertEquals(ticket, tickets.get("s2"));
		JSONObject stored = memcached(ticket.getTicket());
		assertEquals("bob", stored.getString("userId"));
		assertEquals("10.1.1.1", stored.getString("ip"));
		// validUntil is stored as epoch milliseconds equal to the ticket's Calendar.
		assertEquals(ticket.getValidUntil().getTimeInMillis(), stored.getLong("validUntil"));
		JSONArray media = stored.getJSONArray("media");
		assertEquals(2, media.size());
		assertEquals("s1", media.getJSONObject(0).getString("content"));
		// Media entries keep request order and carry each request's id as well as its content.
		assertEquals(7L, media.getJSONObject(0).getLong("id"));
		assertEquals("s2", media.getJSONObject(1).getString("content"));

		// With no session the ticket has no expiry; a session of over 30 days is sent as a Unix time
		for (int session : new int[] { -1, 31 * 24 * 3600 }) {
			// 31 days is 2,678,400 seconds, past memcached's 30-day limit of 2,592,000, above
			// which an expiry is read as a Unix time rather than an offset. The user differs per
			// loop pass (bob-1, bob2678400), so the userId check tells the two stored entries
			// apart.
			ticket = delegate(StandIns.wowza()).findTicket(new TicketRequest(16L, "s16"), "bob" + session, -1, extra, session, null);
			assertEquals("bob" + session, memcached(ticket.getTicket()).getString("userId"));
		}
	}

	@Test
	public void wowzaAESTicketIsStoredInMemcached() throws Exception {
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("ip", "10.2.2.2");
		// The AES form stores the same ip and media fields, checked here for one stream.
		TicketTO ticket = delegate(StandIns.wowzaAES()).findTicket(new TicketRequest(9L, "s9"), "carol", -1, extra, 600, null);
		JSONObject stored = memcached(ticket.getTicket());
		assertEquals("10.2.2.2", stored.getString("ip"));
		assertEquals("s9", stored.getJSONArray("media").getJSONObject(0).getString("content"));

		// The short form has no session: a ticket with no expiry, which memcached keeps
		TicketTO noSession = delegate(StandIns.wowzaAES()).findTicket(new TicketRequest(10L, "s10"), "carol", null);
		assertNull(noSession.getValidUntil());
		assertEquals("s10", memcached(noSession.getTicket()).getJSONArray("media").getJSONObject(0).getString("content"));

		// A 31-day session crosses memcached's 30-day line here as in the plain Wowza test; the
		// entry must still be readable.
		TicketTO month = delegate(StandIns.wowzaAES()).findTicket(new TicketRequest(17L, "s17"), "carol", -1, extra, 31 * 24 * 3600, null);
		assertEquals("s17", memcached(month.getTicket()).getJSONArray("media").getJSONObject(0).getString("content"));
	}

	@Test
	public void cacheAnswersTheSameRequestUntilRefresh() throws Exception {
		TicketFacadeDelegate delegate = delegate(StandIns.vodka());
		String first = delegate.findTicket(new TicketRequest(11L, "movie11"), "dave", null).getTicket();
		// Each stand-in ticket is new, so the same one again came from the cache
		assertEquals(first, delegate.findTicket(new TicketRequest(11L, "movie11"), "dave", null).getTicket());
		// After refresh the same request must reach the server again and so get a different
		// ticket.
		TicketCommunication.getInstance().refresh();
		assertNotEquals(first, delegate.findTicket(new TicketRequest(11L, "movie11"), "dave", null).getTicket());
	}

	@Test
	public void severalContentsFromAServerOfOneTicketPerContent() throws Exception {
		List<TicketRequest> requests = Arrays.asList(new TicketRequest(12L, "movie12"), new TicketRequest(13L, "movie13"));
		// Calls TicketCommunication directly with the VoDKA DAO, which issues one ticket per
		// content, so two requests yield an entry per content id, each with its own ticket.
		Map<String, TicketTO> tickets = TicketCommunication.getInstance().findTicket(StandIns.vodka(), requests, "erin", -1,
				new HashMap<String, Object>(), -1, null, HTTPTicketDAOFactory.getVoDKADAO());
		assertTrue(tickets.get("movie12").getTicket().startsWith("movie12/erin/"));
		assertTrue(tickets.get("movie13").getTicket().startsWith("movie13/erin/"));
	}

}
