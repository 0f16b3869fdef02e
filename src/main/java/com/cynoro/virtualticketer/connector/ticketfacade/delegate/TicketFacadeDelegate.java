/*
 * Contract shared by the ticket delegates that TicketFacadeDelegateFactory creates, one per server
 * type. Each lookup comes as a single-request form returning one TicketTO and a collection form
 * returning a map of TicketTOs keyed by String. Each form exists with and without the period,
 * extra and session arguments.
 */
package com.cynoro.virtualticketer.connector.ticketfacade.delegate;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public interface TicketFacadeDelegate {

	public abstract TicketTO findTicket(TicketRequest ticketRequest, String user, Locale locale) throws InternalErrorException;
	
	/**
	 * Batch form of the lookup above; how the map keys relate to the requests is left to each
	 * implementation.
	 */
	public abstract Map<String, TicketTO> findTicket(Collection<TicketRequest> ticketRequests, String user, Locale locale) throws InternalErrorException;

	/**
	 * Overloads that also take the period and session (seconds, -1 for none) and extra information.
	 */
	public TicketTO findTicket(TicketRequest ticketRequest, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException;

	public Map<String, TicketTO> findTicket(Collection<TicketRequest> ticketRequests, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException;

}
