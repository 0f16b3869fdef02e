/*
 * Both single forms build a new vodka FindTicketAction, which fetches the VoDKA DAO and asks
 * TicketCommunication for one TicketTO that execute returns unchanged. The two collection forms
 * throw an InternalErrorException at once, without building an action or contacting a server.
 */
package com.cynoro.virtualticketer.connector.ticketfacade.vodka;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.VoDKATicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.delegate.TicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.vodka.actions.FindTicketAction;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Ticket facade for the VoDKA server, which issues one ticket per content. Each lookup builds a
 * new FindTicketAction over the configuration given at construction.
 */
public class VoDKATicketFacadeDelegate implements TicketFacadeDelegate {
    private VoDKATicketServerConfig ticketServerConfig;
    
    public VoDKATicketFacadeDelegate(VoDKATicketServerConfig ticketServerConfig) {
        this.ticketServerConfig = ticketServerConfig;
    }

    @Override
    public TicketTO findTicket(TicketRequest ticketRequest, String user, Locale locale) throws InternalErrorException {
        // This action sets period and session to -1 and extra to a new empty map.
        return execute(new FindTicketAction(ticketServerConfig, ticketRequest, user, locale));
    }

    @Override
    public Map<String, TicketTO> findTicket(Collection<TicketRequest> ticketRequests, String user, Locale locale) throws InternalErrorException {
        // The cause is a plain Exception with a fixed message, so callers with several requests
        // get a failure for the whole batch, not partial results.
        throw new InternalErrorException(new Exception("Unimplemented method"));        
    }

    @Override
    public TicketTO findTicket(TicketRequest ticketRequest, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
        // extra goes to the action by reference, null included.
        return execute(new FindTicketAction(ticketServerConfig, ticketRequest, user, period, extra, session, locale));
    }

    @Override
    public Map<String, TicketTO> findTicket(Collection<TicketRequest> ticketRequests, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
        throw new InternalErrorException(new Exception("Unimplemented method"));
    }

    /**
     * InternalErrorException passes through unchanged, and any other Exception becomes the cause
     * of a new one.
     */
    private TicketTO execute(FindTicketAction action) throws InternalErrorException {
        try {            
            return action.execute();
        }
        catch(InternalErrorException e) {
            throw e;
        }
        catch(Exception e) {
            throw new InternalErrorException(e);
        }
    }
}
