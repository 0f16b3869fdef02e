/*
 * Fixes the type code to TYPE_IMAGENIO and passes the URL through unchanged.
 */
package com.cynoro.virtualticketer.connector.ticketfacade.configuration;

public class ImagenioTicketServerConfig extends TicketServerConfig{

	public ImagenioTicketServerConfig(
			String serverUrl) {
		super(TicketServerConfig.TYPE_IMAGENIO, serverUrl);
	}

}
