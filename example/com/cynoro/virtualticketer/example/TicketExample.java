/*
 * Command-line driver that turns its arguments into one server configuration, gets the matching
 * delegate from the factory and prints the result of one findTicket form. Each argument after the
 * fourth becomes a TicketRequest. The form is chosen by how many requests there are and whether
 * the session property is set.
 */
package com.cynoro.virtualticketer.example;

import com.cynoro.virtualticketer.connector.ticketfacade.configuration.ImagenioTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.PirminTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.SwissTVTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.TicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.VoDKATicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.WowzaAESTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.WowzaTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.delegate.TicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.delegate.TicketFacadeDelegateFactory;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Example of the calling back end's part: builds the config of a server type, gets its delegate
 * and prints the ticket of one content, or the map of several.
 * 
 * Arguments: vodka|imagenio|pirmin|swisstv|wowza|wowzaaes host port user externalId...
 * System properties: session (seconds) and, for swisstv, swisstv.applicationKey,
 * swisstv.masterLogin, swisstv.masterPassword, swisstv.encodingType and swisstv.prefix.
 */
public class TicketExample {

	public static void main(String[] args) {
		try {
			String type = args[0];
			String host = args[1];
			int port = Integer.parseInt(args[2]);
			String user = args[3];

			TicketServerConfig config = null;
			if ("vodka".equals(type))
				config = new VoDKATicketServerConfig(host, port);
			else if ("imagenio".equals(type))
				config = new ImagenioTicketServerConfig("http://" + host + ":" + port);
			else if ("pirmin".equals(type))
				config = new PirminTicketServerConfig("http://" + host + ":" + port);
			else if ("swisstv".equals(type))
				config = new SwissTVTicketServerConfig(host, port, System.getProperty("swisstv.applicationKey"),
						System.getProperty("swisstv.masterLogin"), System.getProperty("swisstv.masterPassword"),
						System.getProperty("swisstv.encodingType"), System.getProperty("swisstv.prefix", ""));
			else if ("wowza".equals(type))
				config = new WowzaTicketServerConfig(host, port);
			else if ("wowzaaes".equals(type))
				config = new WowzaAESTicketServerConfig(host, port);
			// Unknown types stop here, before the factory is called.
			if (config == null)
				throw new IllegalArgumentException("Unknown server type " + type);
			TicketFacadeDelegate delegate = TicketFacadeDelegateFactory.getDelegate(config);

			List<TicketRequest> requests = new ArrayList<TicketRequest>();
			// Internal ids count from 1: args[4] gets 4 - 3 = 1 and args[5] gets 2. With exactly
			// four arguments the list is empty, and since its size is not 1 it goes to a
			// collection form.
			for (int i = 4; i < args.length; i++)
				requests.add(new TicketRequest(Long.valueOf(i - 3), args[i]));
			// A non-numeric session makes parseInt throw into the catch. The session forms pass
			// period -1 and a new empty extra map, and every form passes a null locale.
			String session = System.getProperty("session");
			if (requests.size() == 1 && session == null)
				System.out.println(delegate.findTicket(requests.get(0), user, null));
			else if (requests.size() == 1)
				System.out.println(delegate.findTicket(requests.get(0), user, -1, new HashMap<String, Object>(), Integer.parseInt(session), null));
			else if (session == null)
				System.out.println(delegate.findTicket(requests, user, null));
			else
				System.out.println(delegate.findTicket(requests, user, -1, new HashMap<String, Object>(), Integer.parseInt(session), null));
			System.exit(0);
		} catch (Exception e) {
			// Missing arguments, a bad port or session, an unknown type and delegate failures all
			// end here with only the message printed and exit status 1.
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

}
