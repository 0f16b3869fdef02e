/*
 * Serializable holder for the address, port and protocol of a VoD server, set once in the
 * constructor and read through getters. toString renders the three values joined with " | ", and
 * TicketTO prints it through its own toString.
 */
package com.cynoro.virtualticketer.connector.ticket.to;

import java.io.Serializable;

public class TicketVoDServerTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String vodServerIp;
	/**
	 * Kept as a primitive int, so the port is never null and prints as a plain number.
	 */
	private int vodServerPort;
	private String vodServerProtocol;
	
	public TicketVoDServerTO(String vodServerIp, int vodServerPort, String vodServerProtocol) {
		super();
		this.vodServerIp = vodServerIp;
		this.vodServerPort = vodServerPort;
		this.vodServerProtocol = vodServerProtocol;
	}

	public String getVodServerIp() {
		return vodServerIp;
	}

	public int getVodServerPort() {
		return vodServerPort;
	}

	public String getVodServerProtocol() {
		return vodServerProtocol;
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
				.append("vodServerIp = ").append(vodServerIp)
				.append(" | ").append("vodServerPort = ").append(vodServerPort)
				.append(" | ").append("vodServerProtocol = ").append(vodServerProtocol)
				.toString();
	}
	
}
