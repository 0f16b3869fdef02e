/*
 * Fixes the type code to TYPE_VODKA and builds an http URL from host and port.
 */
package com.cynoro.virtualticketer.connector.ticketfacade.configuration;

public class VoDKATicketServerConfig extends TicketServerConfig{
	
	public VoDKATicketServerConfig(String server, int port) {
		super(TicketServerConfig.TYPE_VODKA, "http://" + server + ":" + port);
	}
	
}
