/*
 * Collects what is needed to look up the ticket of one content on a Wowza AES ticket server. On
 * execute it passes these values, with the Wowza AES DAO from HTTPTicketDAOFactory, to the shared
 * TicketCommunication instance and returns a single TicketTO. Only execute makes the call; the
 * constructors just store values.
 */
package com.cynoro.virtualticketer.connector.ticketfacade.wowzaaes.actions;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.virtualticketer.connector.ticket.dao.HTTPTicketDAO;
import com.cynoro.virtualticketer.connector.ticket.dao.HTTPTicketDAOFactory;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.WowzaAESTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;
import com.cynoro.virtualticketer.connector.util.ticket.TicketCommunication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class process the find ticket actions in the Wowza AES Server.
 */
public class FindTicketAction {
    private WowzaAESTicketServerConfig ticketServerConfig;
    private TicketRequest ticketRequest;
    private String user;
    private int period;
    private Map<String, Object> extra;
    private int session;
    private Locale locale;

    /**
     * Short form: period and session become -1 and extra a new empty map, the same as the long
     * form called with those values.
     */
    public FindTicketAction(WowzaAESTicketServerConfig ticketServerConfig, TicketRequest ticketRequest, String user, Locale locale) {
        this.ticketServerConfig = ticketServerConfig;
        this.ticketRequest = ticketRequest;
        this.user = user;
        this.period = -1;
        this.extra = new HashMap<String, Object>();
        this.session = -1;
        this.locale = locale;
    }

    public FindTicketAction(WowzaAESTicketServerConfig ticketServerConfig, TicketRequest ticketRequest, String user, int period, Map<String, Object> extra, int session, Locale locale) {
        this.ticketServerConfig = ticketServerConfig;
        this.ticketRequest = ticketRequest;
        this.user = user;
        this.period = period;
        // The caller's map itself is kept, not a copy, so changes made to it before execute are
        // sent.
        this.extra = extra;
        this.session = session;
        this.locale = locale;
    }
    
    /**
     * This method execute the find ticket opertation.
     * 
     * @return Ticket
     */
    public TicketTO execute() throws InternalErrorException {
        // The factory is asked on each execute; its type parameter matches the WowzaAES config
        // held here.
        HTTPTicketDAO<WowzaAESTicketServerConfig> httpTicketDAO = HTTPTicketDAOFactory.getWowzaAESDAO();
        return TicketCommunication.getInstance().findTicket(ticketServerConfig, ticketRequest, user, period, extra, session, locale, httpTicketDAO);
    }
}
