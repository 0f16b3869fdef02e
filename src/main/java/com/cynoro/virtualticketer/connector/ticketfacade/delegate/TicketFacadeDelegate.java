package com.cynoro.virtualticketer.connector.ticketfacade.delegate;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Looks up tickets for a single request or for a batch; batch results come back in a map keyed by
 * String.
 */
public interface TicketFacadeDelegate {

	public abstract TicketTO findTicket(TicketRequest ticketRequest, String orgId, Locale locale) throws InternalErrorException;
	
	public abstract Map<String, TicketTO> findTicket(Collection<TicketRequest> ticketRequests, String orgId, Locale locale) throws InternalErrorException;

	/**
	 * Overloads that also take a content type, extras and an int validUntil.
	 */
	public TicketTO findTicket(TicketRequest ticketRequest, String orgId, int contentType, Map<String, Object> extras, int validUntil, Locale locale) throws InternalErrorException;

	public Map<String, TicketTO> findTicket(Collection<TicketRequest> ticketRequests, String orgId, int contentType, Map<String, Object> extras, int validUntil, Locale locale) throws InternalErrorException;

}
