package com.cynoro.virtualticketer.connector.ticketfacade.configuration;

/**
 * Config of type TYPE_WOWZA_AES: the memcached server where the tickets are stored.
 */
public class WowzaAESTicketServerConfig extends TicketServerConfig{
	
	private String server;
	private int port;
	
	public WowzaAESTicketServerConfig(String server, int port) {
		super(TicketServerConfig.TYPE_WOWZA_AES, server + ":" + port);
		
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
