/*
 * Ticket server configuration of type TYPE_SWISSTV that builds its URL from host and port and also
 * carries an application key, master user login and password, encoding type and prefix. The extra
 * values are stored as given and only exposed through getters.
 */
package com.cynoro.virtualticketer.connector.ticketfacade.configuration;

public class SwissTVTicketServerConfig extends TicketServerConfig{
	
	private String applicationKey;
	private String masterUserLogin;
	private String masterUserPassword;
	private String encodingType;
	private String prefix;
	
	public SwissTVTicketServerConfig(
			String server,
			int port,
			String applicationKey, 
			String masterUserLogin,
			String masterUserPassword, 
			String encodingType, 
			String prefix) {
		super(TicketServerConfig.TYPE_SWISSTV, "http://" + server + ":" + port);
		
		this.applicationKey = applicationKey;
		this.masterUserLogin = masterUserLogin;
		this.masterUserPassword = masterUserPassword;
		this.encodingType = encodingType;
		this.prefix = prefix;
	}

	public String getApplicationKey() {
		return applicationKey;
	}

	public String getMasterUserLogin() {
		return masterUserLogin;
	}

	public String getMasterUserPassword() {
		return masterUserPassword;
	}

	public String getEncodingType() {
		return encodingType;
	}

	public String getPrefix() {
		return prefix;
	}
}
