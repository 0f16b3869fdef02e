/*
 * Serves single-ticket lookups against the Imagenio server by creating a fresh FindTicketAction on
 * each call from the stored configuration and the caller's arguments, then running it. The action
 * does the real work through TicketCommunication and an Imagenio HTTP DAO. This class picks the
 * action constructor and normalizes errors so that the lookup methods throw only
 * InternalErrorException. No state besides the configuration is kept, so one delegate can serve
 * repeated calls.
 */
package com.cynoro.virtualticketer.connector.ticketfacade.imagenio;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.ImagenioTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.delegate.TicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.imagenio.actions.FindTicketAction;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Ticket facade for the Imagenio server. Each lookup builds a new FindTicketAction over the
 * configuration given at construction.
 */
public class ImagenioTicketFacadeDelegate implements TicketFacadeDelegate {
    /**
     * Set once in the constructor and handed by reference to every action this delegate builds.
     */
    private ImagenioTicketServerConfig ticketServerConfig;
    
    public ImagenioTicketFacadeDelegate(ImagenioTicketServerConfig ticketServerConfig) {
        this.ticketServerConfig = ticketServerConfig;
    }

    @Override
    public TicketTO findTicket(TicketRequest ticketRequest, String user, Locale locale) throws InternalErrorException {
        // The short action constructor fills period and session with -1 and extra with a new empty
        // map.
        FindTicketAction action = new FindTicketAction(ticketServerConfig, ticketRequest, user, locale);
        
        try {            
            return action.execute();
        }
        catch(InternalErrorException e) {
            // Rethrown unchanged so the generic catch below does not wrap it a second time.
            throw e;
        }
        catch(Exception e) {
            // Any other failure, unchecked ones included, is wrapped so callers handle a single
            // exception type.
            throw new InternalErrorException(e);
        }
    }

    @Override
    public Map<String, TicketTO> findTicket(Collection<TicketRequest> ticketRequests, String user, Locale locale) throws InternalErrorException {
        throw new InternalErrorException(new Exception("Unimplemented method"));        
    }

    @Override
    public TicketTO findTicket(TicketRequest ticketRequest, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
        // Period, extra and session are forwarded as given, and the extra map is kept by reference
        // rather than copied.
        FindTicketAction action = new FindTicketAction(ticketServerConfig, ticketRequest, user, period, extra, session, locale);
        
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

    @Override
    public Map<String, TicketTO> findTicket(Collection<TicketRequest> ticketRequests, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
        throw new InternalErrorException(new Exception("Unimplemented method"));
    }
}
