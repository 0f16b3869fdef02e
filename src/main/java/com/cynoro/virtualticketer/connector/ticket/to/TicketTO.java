/*
 * Serializable carrier that pairs a ticket string with the requests it answers, its validity
 * window, the VoD server endpoint and a list of locales. Both constructors set every field and
 * there are no setters, so state changes only through the objects passed in. The getters return
 * the stored references themselves, and toString joins all fields with " | " for logging.
 */
package com.cynoro.virtualticketer.connector.ticket.to;

import com.cynoro.util.utils.DateUtils;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class TicketTO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String ticket;
	private Collection<TicketRequest> ticketRequests;
	private Calendar validSince;
	private Calendar validUntil;
	private TicketVoDServerTO vodServer;
	private List<Locale> locales;
	
	public TicketTO(String ticket, Collection<TicketRequest> ticketRequests, Calendar validSince, Calendar validUntil, TicketVoDServerTO vodServer, List<Locale> locales) {
		super();
		this.ticket = ticket;
		this.ticketRequests = ticketRequests;
		this.validSince = validSince;
		this.validUntil = validUntil;
		this.vodServer = vodServer;
		this.locales = locales;
	}
	
	/**
	 * Wraps the single request in a new ArrayList, so getTicketRequests returns a collection of
	 * size one, and a null argument becomes a single null element.
	 */
	public TicketTO(String ticket, TicketRequest ticketRequest, Calendar validSince, Calendar validUntil, TicketVoDServerTO vodServer, List<Locale> locales) {
		super();
		this.ticket = ticket;
		this.ticketRequests = new ArrayList<TicketRequest>();
		this.ticketRequests.add(ticketRequest);
		this.validSince = validSince;
		this.validUntil = validUntil;
		this.vodServer = vodServer;
		this.locales = locales;
	}

	public String getTicket() {
		return ticket;
	}

	public Collection<TicketRequest> getTicketRequests() {
		return ticketRequests;
	}
	
	public Calendar getValidSince() {
		return validSince;
	}

	public Calendar getValidUntil() {
		return validUntil;
	}

	public TicketVoDServerTO getVoDServer() {
		return vodServer;
	}
	
	public List<Locale> getLocales() {
		return this.locales;
	}

	@Override
	public String toString() {
		// The two Calendars are formatted through DateUtils.toString, while the requests, server
		// and locales use their own toString output.
		return new StringBuilder()
				.append("Ticket = ").append(ticket)
				.append(" | ").append("ticketRequests = ").append(ticketRequests)
				.append(" | ").append("validSince = ").append(DateUtils.toString(validSince))
				.append(" | ").append("validUntil = ").append(DateUtils.toString(validUntil))
				.append(" | ").append("vodServer = ").append(vodServer)
				.append(" | ").append("locales = ").append(locales)
				.toString();
	}
	
}
