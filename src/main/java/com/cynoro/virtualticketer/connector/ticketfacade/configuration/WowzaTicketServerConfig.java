package com.cynoro.virtualticketer.connector.ticketfacade.configuration;

/**
 * Config of type TYPE_WOWZA: the memcached server where the tickets are stored.
 */
public class WowzaTicketServerConfig extends TicketServerConfig{
	
	private String server;
	private int port;
	
	public WowzaTicketServerConfig(String server, int port) {
		super(TicketServerConfig.TYPE_WOWZA, server + ":" + port);
		
		this.server = server;
		this.port = port;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}
}
