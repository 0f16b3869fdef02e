/*
 * Drives the delegates into their error paths and checks how each ends. An error reply from the
 * Pirmin server surfaces as InternalErrorException with its code in the message. Both collection
 * forms of findTicket throw for the four single-ticket server types. A config of no known class
 * gets a null delegate rather than an exception.
 */
package com.cynoro.virtualticketer.connector;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.TicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.delegate.TicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.delegate.TicketFacadeDelegateFactory;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

/**
 * Checked mistakes end in their error.
 */
public class ErrorPathsTest {

	@Test
	public void pirminErrorReplyCarriesItsErrorCode() throws Exception {
		try {
			// The empty content id is expected to draw the server's NO_CHANNEL error, which must
			// appear in the exception message.
			JobsTest.delegate(StandIns.pirmin()).findTicket(new TicketRequest(41L, ""), "errors", null);
			fail("A ticket for no channel");
		} catch (InternalErrorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NO_CHANNEL"));
		}
	}

	@Test
	public void collectionFormsOfSingleTicketDelegatesAreUnimplemented() throws Exception {
		Collection<TicketRequest> requests = Collections.singletonList(new TicketRequest(42L, "1001"));
		// The four configs whose delegates give one ticket per request; Pirmin and plain Wowza are
		// left out because their collection forms work.
		for (TicketServerConfig config : new TicketServerConfig[] { StandIns.vodka(), StandIns.imagenio(), StandIns.swissTV(), StandIns.wowzaAES() }) {
			TicketFacadeDelegate delegate = JobsTest.delegate(config);
			// Form 0 is the three-argument collection call. Form 1 is the six-argument one, with
			// period -1, an empty extra map and session -1. Each form must throw for each config.
			for (int form = 0; form < 2; form++) {
				try {
					if (form == 0)
						delegate.findTicket(requests, "errors", null);
					else
						delegate.findTicket(requests, "errors", -1, new HashMap<String, Object>(), -1, null);
					fail("A map from " + config);
				} catch (InternalErrorException e) {
					assertTrue(e.getMessage(), e.getMessage().contains("Unimplemented method"));
				}
			}
		}
	}

	@Test
	public void aConfigOfNoKnownTypeGetsNoDelegate() throws Exception {
		// An anonymous TicketServerConfig subclass is of none of the config classes the factory
		// knows, so getDelegate is expected to return null instead of throwing.
		assertNull(TicketFacadeDelegateFactory.getDelegate(new TicketServerConfig(99, "http://127.0.0.1:1") {}));
	}

}
