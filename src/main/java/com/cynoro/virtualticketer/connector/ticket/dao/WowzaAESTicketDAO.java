/*
 * Issues a Wowza ticket by generating a random UUID and storing a JSON description of it in
 * memcached under that key, so the returned ticket string is only a lookup key. Each call opens
 * its own memcached client to the configured server and port and shuts it down in finally.
 * Validity comes from session in seconds; period and locale play no part. After storing, the value
 * is read back and compared, and a mismatch fails the call. Only single requests are served.
 */
package com.cynoro.virtualticketer.connector.ticket.dao;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.util.utils.CalendarUtils;
import com.cynoro.util.utils.DateUtils;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.WowzaAESTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONSerializer;
import net.spy.memcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP ticket DAO implementation for the Wowza server, with support for AES encryption.
 * 
 * This DAO stores the information of the ticket to Memcached.
 */
public class WowzaAESTicketDAO implements HTTPTicketDAO<WowzaAESTicketServerConfig> {

    private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 2,592,000 seconds (30 days), the largest expiry memcached treats as relative to now.
	 */
	private static final int MAX_RELATIVE_EXPIRY = 60 * 60 * 24 * 30;
    
	
	public TicketTO find(WowzaAESTicketServerConfig ticketServerConfig, TicketRequest ticketRequest, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {

		String server = ticketServerConfig.getServer();
		int port = ticketServerConfig.getPort();
		MemcachedClient c = null;
		
		try {
			
			c = new MemcachedClient(new InetSocketAddress[] { new InetSocketAddress(server, port) });

			Calendar validSince = CalendarUtils.getCalendar();
			Calendar validUntil = null;
			// Example: session 600 gives validUntil 600,000 ms after validSince; a negative
			// session leaves it null, so no validUntil key is stored.
			if (session >= 0) {
				validUntil = CalendarUtils.getCalendar(validSince.getTimeInMillis() + (session * 1000L));
			}
			
			String ticket = createTicket();

			Map<String, Object> ticketInfo = new HashMap<String, Object>();
			// extra must be non-null; a missing "ip" stores null, and a non-String value fails the
			// cast.
			String ip = (String)extra.get("ip");
			ticketInfo.put("userId", user);
			List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
			Map<String, Object> content = new HashMap<String, Object>();
			content.put("id", ticketRequest.getInternalId());
			content.put("content", ticketRequest.getExternalId());
			contents.add(content);
			ticketInfo.put("media", contents);
			ticketInfo.put("ip", ip);
			if (validUntil != null) {
				ticketInfo.put("validUntil", validUntil.getTimeInMillis());
			}
			
			// Yields an object with userId, media (a list with one entry holding id and content),
			// ip and, when set, validUntil in epoch milliseconds.
			String ticketInfoToStore = JSONSerializer.toJSON(ticketInfo).toString();
			// No session stores the ticket with no expiry (0). memcached reads an expiry of over 30 days
			// as a Unix time, so a longer session is sent as one.
			c.set(ticket, session < 0 ? 0 : (session > MAX_RELATIVE_EXPIRY ? (int) (validUntil.getTimeInMillis() / 1000) : session), ticketInfoToStore);
			
			// Check the ticket was correctly stored in Memcached
			if (!ticketInfoToStore.equals(c.get(ticket))) {
				// Also reached when get returns null because the key is absent.
				logger.error("WowzaAES: The ticket '" + ticket + "' was not stored correctly in Memcached");
				throw new InternalErrorException(new Exception("The ticket '" + ticket + "' was not stored correctly in Memcached"));
			}
			
			logger.info("WowzaAES: Generating new ticket '" + ticket + "' for IP '{}' [{}, {}]", new String[] { ip, DateUtils.toString(validSince), DateUtils.toString(validUntil) });
			
			// Server and locales are left null, so the caller receives only the key and the
			// validity window.
			return new TicketTO(ticket, ticketRequest, validSince, validUntil, null, null);
			
		} catch (IOException ioe) {
			
			logger.error("WowzaAES: Error generating a ticket for Wowza server: {}", ioe);
			throw new InternalErrorException(ioe);
			
		} finally {
			
			if (c != null) {
				c.shutdown();
			}
			
		}		
	}
	

	public TicketTO find(WowzaAESTicketServerConfig ticketServerConfig, Collection<TicketRequest> ticketRequests, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
		// Always throws, in line with hasSupportForMultipleTickets returning false.
		throw new InternalErrorException(new Exception("Not implemented. Each ticket must be different for each channel"));
	}


	public boolean hasSupportForMultipleTickets() {
		return false;
	}
	

	/**
	 * A random UUID string, 36 characters, used directly as the memcached key.
	 */
	private String createTicket() throws InternalErrorException {
		return UUID.randomUUID().toString();
	}

}
