/*
 * Every call builds a new pirmin FindTicketAction from the configuration given at construction
 * plus its own arguments, and runs it through execute. The collection forms return the action's
 * map as is. The single forms run the same map-returning action and pick one entry out of it.
 */
package com.cynoro.virtualticketer.connector.ticketfacade.pirmin;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.PirminTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.delegate.TicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.pirmin.actions.FindTicketAction;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Ticket facade for the Pirmin server, which issues one ticket for several contents. The single
 * forms return the map entry for the request's external id.
 */
public class PirminTicketFacadeDelegate implements TicketFacadeDelegate {
    private PirminTicketServerConfig ticketServerConfig;
    
    public PirminTicketFacadeDelegate(PirminTicketServerConfig ticketServerConfig) {
        this.ticketServerConfig = ticketServerConfig;
    }

    @Override
    public TicketTO findTicket(TicketRequest ticketRequest, String user, Locale locale) throws InternalErrorException {
        // Map.get yields null when the result has no key equal to the external id, so a missing
        // ticket surfaces as null rather than an exception.
        return execute(new FindTicketAction(ticketServerConfig, ticketRequest, user, locale)).get(ticketRequest.getExternalId());
    }

    @Override
    public Map<String, TicketTO> findTicket(Collection<TicketRequest> ticketRequests, String user, Locale locale) throws InternalErrorException {
        return execute(new FindTicketAction(ticketServerConfig, ticketRequests, user, locale));
    }

    @Override
    public TicketTO findTicket(TicketRequest ticketRequest, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
        // Period, extra and session reach the action exactly as the caller gave them.
        return execute(new FindTicketAction(ticketServerConfig, ticketRequest, user, period, extra, session, locale)).get(ticketRequest.getExternalId());
    }

    @Override
    public Map<String, TicketTO> findTicket(Collection<TicketRequest> ticketRequests, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
        return execute(new FindTicketAction(ticketServerConfig, ticketRequests, user, period, extra, session, locale));
    }

    /**
     * The first catch rethrows InternalErrorException unchanged, so it is not wrapped a second
     * time. Every other Exception, runtime ones included, becomes the cause of a new
     * InternalErrorException, while Errors pass through uncaught.
     */
    private Map<String, TicketTO> execute(FindTicketAction action) throws InternalErrorException {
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
