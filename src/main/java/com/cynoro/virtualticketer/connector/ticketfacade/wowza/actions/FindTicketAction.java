/*
 * Collects what is needed to look up tickets for one or more contents on a Wowza ticket server. On
 * execute it passes every request in one call, with the Wowza DAO from HTTPTicketDAOFactory, to
 * the shared TicketCommunication instance and returns its map of TicketTO by String key. Four
 * constructors cover one request or a collection, each with or without period, extra and session;
 * nothing is sent before execute.
 */
package com.cynoro.virtualticketer.connector.ticketfacade.wowza.actions;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.virtualticketer.connector.ticket.dao.HTTPTicketDAO;
import com.cynoro.virtualticketer.connector.ticket.dao.HTTPTicketDAOFactory;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.WowzaTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;
import com.cynoro.virtualticketer.connector.util.ticket.TicketCommunication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class process the find ticket actions in the Wowza Server.
 */
public class FindTicketAction {
    private WowzaTicketServerConfig ticketServerConfig;
    /**
     * Always a collection, even for one content, so execute makes the same single call whichever
     * constructor was used.
     */
    private Collection<TicketRequest> ticketRequests;
    private String user;
    private int period;
    private Map<String, Object> extra;
    private int session;
    private Locale locale;

    public FindTicketAction(WowzaTicketServerConfig ticketServerConfig, TicketRequest ticketRequest, String user, Locale locale) {
        this.ticketServerConfig = ticketServerConfig;
        // The single request is wrapped in a new one-element list; a null request gives a list
        // holding null, not an empty list.
        this.ticketRequests = new ArrayList<TicketRequest>();
        this.ticketRequests.add(ticketRequest);
        this.user = user;
        this.period = -1;
        this.extra = new HashMap<String, Object>();
        this.session = -1;
        this.locale = locale;
    }
    
    public FindTicketAction(WowzaTicketServerConfig ticketServerConfig, TicketRequest ticketRequest, String user, int period, Map<String, Object> extra, int session, Locale locale) {
        this.ticketServerConfig = ticketServerConfig;
        this.ticketRequests = new ArrayList<TicketRequest>();
        this.ticketRequests.add(ticketRequest);
        this.user = user;
        this.period = period;
        this.extra = extra;
        this.session = session;
        this.locale = locale;
    }
    
    public FindTicketAction(WowzaTicketServerConfig ticketServerConfig, Collection<TicketRequest> ticketRequests, String user, Locale locale) {
        this.ticketServerConfig = ticketServerConfig;
        // The caller's collection itself is kept, not copied, so requests added or removed before
        // execute change what is asked.
        this.ticketRequests = ticketRequests;
        this.user = user;
        // -1 for period and session and an empty extra map, as in the one-request short
        // constructor.
        this.period = -1;
        this.extra = new HashMap<String, Object>();
        this.session = -1;
        this.locale = locale;
    }

    public FindTicketAction(WowzaTicketServerConfig ticketServerConfig, Collection<TicketRequest> ticketRequests, String user, int period, Map<String, Object> extra, int session, Locale locale) {
        this.ticketServerConfig = ticketServerConfig;
        this.ticketRequests = ticketRequests;
        this.user = user;
        this.period = period;
        this.extra = extra;
        this.session = session;
        this.locale = locale;
    }
    
    /**
     * This method execute the find ticket opertation.
     * 
     * @return Ticket map.
     */
    public Map<String, TicketTO> execute() throws InternalErrorException {
        // Fetched on each execute; no field changes here, so a second call repeats the same batch.
        HTTPTicketDAO<WowzaTicketServerConfig> httpTicketDAO = HTTPTicketDAOFactory.getWowzaDAO();
        return TicketCommunication.getInstance().findTicket(ticketServerConfig, ticketRequests, user, period, extra, session, locale, httpTicketDAO);
    }
}
