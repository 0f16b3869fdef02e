/*
 * Base for every ticket server configuration: a numeric type code, a server URL and a key derived
 * from both. TicketFacadeDelegateFactory branches on the type code and casts the config to the
 * subclass it expects.
 */
package com.cynoro.virtualticketer.connector.ticketfacade.configuration;

public abstract class TicketServerConfig {
	
	/**
	 * Type codes 0 to 5; each subclass passes one, and TicketFacadeDelegateFactory compares them
	 * with == to pick a delegate class.
	 */
	public static final int TYPE_VODKA = 0;
	public static final int TYPE_IMAGENIO = 1;
	public static final int TYPE_PIRMIN = 2;
	public static final int TYPE_SWISSTV = 3;
	public static final int TYPE_WOWZA = 4;
	public static final int TYPE_WOWZA_AES = 5;
	
	private int type;
	private String ticketServerUrl;
	
	private String key;
	
	public TicketServerConfig(
							int type,
							String ticketServerUrl) {
		this.type = type;
		this.ticketServerUrl = ticketServerUrl;
		this.key = new StringBuilder().append(this.ticketServerUrl).append("/").append(this.type).toString();
	}

	public int getType() {
		return type;
	}

	public String getTicketServerUrl() {
		return ticketServerUrl;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return new StringBuilder()
				.append("Type = ").append(type)
				.append(" | ")
				.append("ticketServerUrl = ").append(ticketServerUrl)
				.toString();
	}
	
}
