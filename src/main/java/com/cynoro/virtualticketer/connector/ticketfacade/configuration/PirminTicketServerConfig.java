/*
 * Fixes the type code to TYPE_PIRMIN and passes the URL through unchanged.
 */
package com.cynoro.virtualticketer.connector.ticketfacade.configuration;

public class PirminTicketServerConfig extends TicketServerConfig{

	public PirminTicketServerConfig(String ticketServerUrl) {
		super(TicketServerConfig.TYPE_PIRMIN, ticketServerUrl);
	}

	
	
}
