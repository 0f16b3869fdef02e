package com.cynoro.virtualticketer.connector.util.ticket;

import com.cynoro.util.cache.DataTimestampTO;
import com.cynoro.util.cache.DummyTimestampTO;
import com.cynoro.util.cache.ExpiredDataTimestampException;
import com.cynoro.util.cache.MapCache;
import com.cynoro.util.exceptions.InstanceNotFoundException;
import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.util.utils.CalendarUtils;
import com.cynoro.virtualticketer.connector.ticket.dao.HTTPTicketDAO;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.TicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Class to handle ticket communications with external applications
 * 
 * 
 */
public class TicketCommunication {

	private static TicketCommunication instance = null;
	private MapCache<Collection<TicketTO>> ticketsMap;

	/**
	 * Class Constructor
	 */
	private TicketCommunication() {
		super();
		init();
	}

    /**
     * This method initializes this class
     *
     */
    private void init() {
        // Entries are held under a 60 * 60 * 1000 = 3,600,000 ms (one hour) timeout, shared by
        // every user and server configuration.
        this.ticketsMap = new MapCache<Collection<TicketTO>>("TicketCommunication [all users]", 1000, 60l * 60l * 1000l);
    }

	/**
	 * Singleton accessor
	 * 
	 * @return The only instance of this class
	 */
	public static synchronized TicketCommunication getInstance() {
		if (instance == null)
			instance = new TicketCommunication();
		return instance;
	}
	
	/**
     * Gets the ticket for one managed object
     * 
     * @param ticketServerConfig The ticket server configuration
     * @param ticketRequest The ticket request managed object
     * @param user The application user
     * @param period The ticket required validity period (seconds)
     * @param extra Aditional parameters sent to the external apllication
     * @param session The ticket required validity session (seconds)
     * @param locale The ticket required locale
     * @param httpTicketDAO The API to manage ticket over HTTP
     *
     * @return TicketTO The generated ticket
     *
     * @throws InternalErrorException On error
     */
	public <T extends TicketServerConfig> TicketTO findTicket(T ticketServerConfig, TicketRequest ticketRequest, String user, int period, Map<String, Object> extra, int session, Locale locale, HTTPTicketDAO<T> httpTicketDAO) throws InternalErrorException {
		// Look in cache
		String key = getKey(ticketServerConfig, user, extra);
		TicketCacheInfo ticketCacheInfo = this.getTicketFromCache(key, period, session);
		boolean cache = ticketCacheInfo.getCache();
		boolean renewData = ticketCacheInfo.getRenewData();
		if (cache && (!renewData)) {
			// There is ticket in cache, so use it
			TicketTO result = this.getTicketFromCache(ticketCacheInfo, ticketRequest, locale);
			if (result != null)
				return result;
			
			// There is no ticket in cache, so get ticket from remote server
		}
		
		// Ticket not found in cache, get it from remote server
		try {
			TicketTO ticketTO = httpTicketDAO.find(ticketServerConfig, ticketRequest, user, period, extra, session, locale);
			if (!cache)
				return ticketTO;
			this.renewData(ticketCacheInfo, ticketTO, key);
		} catch (Exception e) {
			// Any failure from the remote call or the cache update is wrapped.
			throw new InternalErrorException(e);
		}
		
		// We add the new ticket to cache and return it
		TicketTO result = this.getTicketFromCache(ticketCacheInfo, ticketRequest, locale);
		if (result != null)
			return result;
		
		// If something was wrong, we send an ampty ticket
		return new TicketTO("", ticketRequest, CalendarUtils.getCalendar(), CalendarUtils.getCalendar(), null, null);
	}
	
	/**
     * Gets the ticket for a group of managed objects
     * 
     * @param ticketServerConfig The ticket server configuration
     * @param ticketRequests The list of ticket requests
     * @param user The application user
     * @param period The ticket required validity period (seconds)
     * @param extra Aditional parameters sent to the external application
     * @param session The ticket required validity session (seconds)
     * @param locale The ticket required locale
     * @param httpTicketDAO The API to manage ticket over HTTP
     *
     * @return Map(TicketRequest moExternalId, TicketTO) The generated ticket, or an empty map if there is no ticket
     *
     * @throws InternalErrorException On error
     */
	public <T extends TicketServerConfig> Map<String, TicketTO> findTicket(T ticketServerConfig, Collection<TicketRequest> ticketRequests, String user, int period, Map<String, Object> extra, int session, Locale locale, HTTPTicketDAO<T> httpTicketDAO) throws InternalErrorException {
		
		if (httpTicketDAO.hasSupportForMultipleTickets()) { // New mechanism
			// Look in cache, we take a ticket for each module. If we find a ticket for each module, we send it
			String key = getKey(ticketServerConfig, user, extra);
			TicketCacheInfo ticketCacheInfo = this.getTicketFromCache(key, period, session);
			boolean cache = ticketCacheInfo.getCache();
			boolean renewData = ticketCacheInfo.getRenewData();
            // External ids are collected up front so that the uncached path can map each one to
            // the shared ticket.
            Collection<String> mos = new ArrayList<String>();
            for (TicketRequest ticketRequest : ticketRequests)
                mos.add(ticketRequest.getExternalId());
			if (cache && (!renewData)) {
				// All modules are in cache, so use it
				Map<String, TicketTO> result = this.getTicketFromCache(ticketCacheInfo, ticketRequests, locale);
				if (result != null)
					return result;
                // All modules are not in cache, so get ticket for all of them from remote server
            }
            
			// Ticket not found in cache, get the ticket from remote server
			try {
				// One remote call covers all requests and returns a single ticket shared by every
				// external id.
				TicketTO ticketTO = httpTicketDAO.find(ticketServerConfig, ticketRequests, user, period, extra, session, locale);
				if (!cache) {
				    Map<String, TicketTO> result = new HashMap<String, TicketTO>();
                    for (String mo : mos)
                        result.put(mo, ticketTO);
				    return result;
                }
				this.renewData(ticketCacheInfo, ticketTO, key);
			} catch (Exception e) {
				throw new InternalErrorException(e);
			}
			
			// We add the new ticket to cache and return it
			Map<String, TicketTO> result = this.getTicketFromCache(ticketCacheInfo, ticketRequests, locale);
			if (result != null)
				return result;
			
			// If something was wrong, we send an ampty ticket
			return new HashMap<String, TicketTO>();
		} else { // Old mechanism
            Map<String, TicketTO> result = new HashMap<String, TicketTO>();
            for (TicketRequest ticketRequest : ticketRequests) {
                // Each request goes through the single-ticket path and its cache separately.
                // Requests with the same external id overwrite each other in the result.
                TicketTO ticketTO = this.findTicket(ticketServerConfig, ticketRequest, user, period, extra, session, locale, httpTicketDAO);
                result.put(ticketRequest.getExternalId(), ticketTO);
            }
            return result;
		}
	}
	
	private String getKey(TicketServerConfig ticketServerConfig, String user, Map<String, Object> extra) {
		// The key is the server configuration key, "<+>", the user, then "|name=value" for each
		// extra entry. It depends on the iteration order of extra, so maps with equal contents
		// that iterate differently produce separate cache entries. With no extra, only the
		// configuration and user make up the key.
		StringBuffer result = new StringBuffer(ticketServerConfig.getKey() + "<+>" + user);
		if (extra != null) {
			Set<String> keys = extra.keySet();
			for (String k : keys)
				result.append("|" + k + "=" + extra.get(k));
		}
		return result.toString();
	}
	
	/**
	 * This method forces refreshes cache's data
	 */
	public void refresh() {
		// After clearing, every lookup misses and goes to the remote server until entries are
		// stored again.
		ticketsMap.clear();
	}
	
	/**
	 * Obtaines a superset of tickets, that are elements of ticketsMap, for given key
	 * @param key The ticket key
	 * @param period The ticket required validity period (seconds)
	 * @param session The ticket required validity session (seconds)
	 * @return The superset of tickets elements of ticketsMap for given key
	 */
	private TicketCacheInfo getTicketFromCache(String key, int period, int session) {
		DummyTimestampTO<Collection<TicketTO>> ticketTimestampTO = null;
		
		// Let's see if the map has a ticket
		boolean cache = true;
		boolean renewData = false;
		try {
			// A missing key and an expired entry both set renewData. The caller then always
			// fetches remotely, and renewData replaces the entry instead of merging into it.
			ticketTimestampTO = (DummyTimestampTO<Collection<TicketTO>>)ticketsMap.get(key);
			renewData = false;
		} catch (InstanceNotFoundException infe) {
			renewData = true;
		} catch (ExpiredDataTimestampException edte) {
			// The expired entry's tickets are still kept here, but the renew path discards them.
			ticketTimestampTO = (DummyTimestampTO<Collection<TicketTO>>)edte.getData();
			renewData = true;
		}
		
		// Removes tickets which doesn't match, but keeps them in the superset
		Collection<TicketTO> filteredTicketTOs = new ArrayList<TicketTO>(); 
		if (ticketTimestampTO != null) {
			Calendar now = CalendarUtils.getCalendar();
			Collection<TicketTO> ticketTOs = ticketTimestampTO.getData();
			for (TicketTO ticketTO : ticketTOs) {
				// Tickets without an expiry are never filtered out by time.
				if (ticketTO.getValidUntil() == null)
					filteredTicketTOs.add(ticketTO);
				else
					if (matchTicket(ticketTO, now, period, session)) filteredTicketTOs.add(ticketTO);
			}
		}
		
		// Returns the ticket
		return new TicketCacheInfo(filteredTicketTOs, cache, renewData, ticketTimestampTO);
	}
	
	/**
	 * Auxiliary method to compute a margin time in MS
	 * @param validSince The ticket validity since
	 * @param validUntil The ticket validity until
	 * @return The margin time in MS
	 */
	private int getMarginTime(Calendar validSince, Calendar validUntil) {
		// The margin is one tenth of the ticket's validity span. For example, a ticket valid from
		// 10:00 to 11:00 spans 3,600,000 ms, giving a margin of 360,000 ms (6 minutes).
		return Math.round((float)(validUntil.getTimeInMillis() - validSince.getTimeInMillis())/10f);
	}
	
	/**
	 * Auxiliary method to compute a ticket valid until from current time and a session (in seconds)
	 * @param now Current time
	 * @param session The ticket session (seconds)
	 * @return A ticket valid until
	 */
	private Calendar getValidUntil(Calendar now, int session) {
		return CalendarUtils.getCalendar(now.getTimeInMillis() + (session*1000L));
	}
	
	/**
	 * Detemines if a ticket match with requested for this class
	 * @param ticketTO The given ticket
	 * @param now The current time 
	 * @param period The ticket required validity period (seconds)
	 * @param session The ticket required validity session (seconds)
	 * @return true if given ticket match with requested for this class, or fals otherwise
	 */
	private boolean matchTicket(TicketTO ticketTO, Calendar now, int period, int session) {
		int marginTime = getMarginTime(ticketTO.getValidSince(), ticketTO.getValidUntil());
		long validUntil = ticketTO.getValidUntil().getTimeInMillis();
		// The larger of period and session decides how long the requested ticket must last.
		long newValidUntil = getValidUntil(now, Math.max(period, session)).getTimeInMillis();
		// A cached ticket matches when the requested expiry lies within plus or minus the margin
		// of its own expiry. With the 10:00 to 11:00 ticket, a request at 10:05 for 3600 s wants
		// 11:05, which is inside 10:54 to 11:06, so it matches.
		return (newValidUntil >= (validUntil - marginTime)) && (newValidUntil <= (validUntil + marginTime));
	}
	
	/**
     * From a superset of tickets get a valid ticket for this request
     * 
     * @param ticketCacheInfo All ticket information associated to this key
     * @param ticketRequests The list of ticket requests
     * @param locale The ticket required locale
     *
     * @return Map(TicketRequest moExternalId, TicketTO) The generated ticket, or null if there is no ticket
     */
	private Map<String, TicketTO> getTicketFromCache(TicketCacheInfo ticketCacheInfo,
			Collection<TicketRequest> ticketRequests, Locale locale) {
		Collection<TicketTO> ticketTOs = ticketCacheInfo.getTicketTOs();
		Map<String, TicketTO> result = new HashMap<String, TicketTO>();
		
		if (ticketTOs != null) {
    		for (TicketRequest ticketRequest : ticketRequests) {
    			for (TicketTO ticketTO : ticketTOs) {
    				// Both the request and the locale must match. A null requested locale, or a
    				// ticket with no locales, matches any locale. When several tickets match, the
    				// last one wins.
    				if (ticketTO.getTicketRequests().contains(ticketRequest) &&
    						((locale == null) || (ticketTO.getLocales() == null) || (ticketTO.getLocales().contains(locale))))
    					result.put(ticketRequest.getExternalId(), ticketTO);
    			}
    		}
		}
		
		for (TicketRequest ticketRequest : ticketRequests) {
			// The whole result is null unless every request is covered. An empty request
			// collection gives an empty, non-null map.
			if (!result.containsKey(ticketRequest.getExternalId())) return null;
		}
		
		return result;
	}
	
	/**
	 * From a superset of tickets get a valid ticket for this request
	 * 
	 * @param ticketCacheInfo All ticket information associated to this key
	 * @param ticketRequest The ticket request managed object
	 * @param locale The ticket required locale
	 *
	 * @return TicketTO The generated ticket, or null if there is no ticket
	 */
	private TicketTO getTicketFromCache(TicketCacheInfo ticketCacheInfo,
			TicketRequest ticketRequest, Locale locale) {
		Collection<TicketTO> ticketTOs = ticketCacheInfo.getTicketTOs();
		
		if (ticketTOs != null) {
    		for (TicketTO ticketTO : ticketTOs) {
    			// Same matching rule as the multi-request lookup, but the first matching ticket is
    			// returned.
    			if (ticketTO.getTicketRequests().contains(ticketRequest) &&
    					((locale == null) || (ticketTO.getLocales() == null) || (ticketTO.getLocales().contains(locale))))
    				return ticketTO;
    		}
		}
		return null;
	}
	
	/**
     * This method renews cache's data
     *
     * @param ticketCacheInfo All ticket information associated to this key
     * @param ticketTO The ticket
     *
     * @param key The ticket key
     */
	private void renewData(TicketCacheInfo ticketCacheInfo, TicketTO ticketTO,
			String key) {
		if (!ticketCacheInfo.getRenewData()) {
			// Remove from de superset of tickets the old ticket gone out
			Collection<TicketTO> ticketTOs = new ArrayList<TicketTO>();
			for (TicketTO t : ticketCacheInfo.getTicketTOs()) {
				// Old tickets with same requests and no shared locale, remove it
				boolean containsAnyLocale = containsAny(t.getLocales(), ticketTO.getLocales());
				boolean containsAnyExternalId = containsAny(t.getTicketRequests(), ticketTO.getTicketRequests());
				// An old ticket is dropped only when it shares a request with the new one and
				// shares no locale. A null locale list on either side counts as no shared locale.
				if ((!containsAnyLocale) && (containsAnyExternalId))
					continue;
				ticketTOs.add(t);
			}
			ticketTOs.add(ticketTO);
			
			// Update cache info with new superset of tickets
			ticketCacheInfo.setTicketTOs(ticketTOs);
			(ticketCacheInfo.getCacheData().getData()).clear();
			(ticketCacheInfo.getCacheData().getData()).addAll(ticketTOs);
		} else {
			Collection<TicketTO> ticketTOs = new ArrayList<TicketTO>();
			ticketTOs.add(ticketTO);
			ticketCacheInfo.setTicketTOs(ticketTOs);
			DummyTimestampTO<Collection<TicketTO>> ticketTimestampTO = new DummyTimestampTO<Collection<TicketTO>>(ticketTOs);
			ticketsMap.put(key, ticketTimestampTO);
		}
	}
	
	private <T> boolean containsAny(Collection<T> list1, Collection<T> list2) {
		// Returns false when either collection is null.
		if ((list1 != null) && (list2 != null)) {
			for (T o1 : list1)
				if (list2.contains(o1)) return true;
		}
		return false;
	}

	/**
	 * Internal class, contains all ticket info to perform the request
	 * 
	 */
	private class TicketCacheInfo {
		/**
		 * These are the tickets left after time filtering, or after a cache update the merged
		 * list. They are not always the same object as the collection held in cacheData.
		 */
		private Collection<TicketTO> ticketTOs;
		private boolean cache;
		private boolean renewData;
		private DataTimestampTO<Collection<TicketTO>> cacheData;
		
		/**
		 * Constructor for a superset of tickets cache information 
		 * @param ticketTOs The tickets to store
		 * @param cache If ticket is in cache
		 * @param renewData If ticket has to renew data
		 * @param cacheData The ticket stored in cache
		 */
		public TicketCacheInfo(Collection<TicketTO> ticketTOs, boolean cache, boolean renewData, DataTimestampTO<Collection<TicketTO>> cacheData) {
			super();
			this.ticketTOs = ticketTOs;
			this.cache = cache;
			this.renewData = renewData;
			this.cacheData = cacheData;
		}
		
		/**
		 * Gets the superset of tickets
		 * @return The superset of tickets
		 */
		public Collection<TicketTO> getTicketTOs() {
			return ticketTOs;
		}
		
		/**
		* Set the superset of tickets
		* @param ticketTOs Superset of tickets
		*/
		public void setTicketTOs(Collection<TicketTO> ticketTOs) {
			this.ticketTOs = ticketTOs;
		}
		
		/**
		* Gets cache
		* @return cache
		*/
		public boolean getCache() {
			return cache;
		}
		
		/**
		* Gets renewData
		* @return renewData
		*/
		public boolean getRenewData() {
			return renewData;
		}
		
		/**
		* Gets cacheData
		* @return cacheData
		*/
		public DataTimestampTO<Collection<TicketTO>> getCacheData() {
			return cacheData;
		}
	}

}
