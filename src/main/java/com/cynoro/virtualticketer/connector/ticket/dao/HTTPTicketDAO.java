package com.cynoro.virtualticketer.connector.ticket.dao;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.TicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * DAO access to the external Ticketing VoD server over HTTP.
 */
public interface HTTPTicketDAO<T extends TicketServerConfig> {
	
	/**
	 * Gets a ticket for a certain channel.
	 * 
	 * @param ticketServerConfig Ticketing server configuration
	 * @param ticketRequest Ticket content
	 * @param user User identifier (login)
	 * @param period Time slot that the ticket is valid for. 
	 * @param extra Extra information (IP, etc.)
	 * @param session Session time the ticket is valid for (only relative times, eg. seconds)
	 * @param locale Locale of the content in the ticket
	 * @throws InternalErrorException 
	 */
	public TicketTO find(T ticketServerConfig, TicketRequest ticketRequest, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException;
	
	/**
	 * Gets a ticket for several channels.
	 * 
	 * @param ticketServerConfig Ticketing server configuration
	 * @param ticketRequests Ticket contents
	 * @param user User identifier (login)
	 * @param period Time slot that the ticket is valid for. 
	 * @param extra Extra information (IP, etc.)
	 * @param session Session time the ticket is valid for (only relative times, eg. seconds)
	 * @param locale Locale of the content in the ticket
	 * @throws InternalErrorException 
	 */
	public TicketTO find(T ticketServerConfig, Collection<TicketRequest> ticketRequests, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException;
	
	/**
	 * States whether this service supports multiple tickets generation or not.
	 */
	public boolean hasSupportForMultipleTickets();

}
