/*
 * Fetches a ticket for one request from the VoDKA server with an HTTP GET whose query carries the
 * external id, user, period, extra data and session, and returns the whole response body as the
 * ticket string. The validity window is computed here from period, not read from the server. The
 * collection overload only throws and hasSupportForMultipleTickets reports false, so each request
 * needs its own call.
 */
package com.cynoro.virtualticketer.connector.ticket.dao;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.util.net.HTTPUtils;
import com.cynoro.util.utils.CalendarUtils;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.VoDKATicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP ticket DAO implementation for the VoDKA server.
 */


public class VoDKAHTTPTicketDAO implements HTTPTicketDAO<VoDKATicketServerConfig>{


	public TicketTO find(VoDKATicketServerConfig ticketServerConfig, TicketRequest ticketRequest, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {

		HttpURLConnection httpURLConnection = null;
		
		try {

			String mo = ticketRequest.getExternalId();
			String ticketServerUrl = ticketServerConfig.getTicketServerUrl();
			// The period and session ints are appended as they are; only the string and map values
			// go through HTTPUtils.encode.
			URL url = new URL(ticketServerUrl + "/" + "new?mo=" + HTTPUtils.encode(mo) + "&user=" + HTTPUtils.encode(user) + "&period=" + period + "&extra=" + HTTPUtils.encode(extra) + "&session=" + session);
			httpURLConnection = (HttpURLConnection)url.openConnection();
			InputStream is = httpURLConnection.getInputStream();
			// readLine strips line terminators, so a multi-line body comes back as one
			// concatenated string.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer result = new StringBuffer("");
			String line = null;
			while ((line = br.readLine()) != null) {
				result.append(line);
			}

			Calendar validSince = CalendarUtils.getCalendar();
			Calendar validUntil = null;
			// Example: period 3600 gives validUntil 3,600,000 ms after validSince, while any
			// negative period leaves validUntil null. The 1000L keeps the multiplication in long
			// arithmetic.
			if (period > -1) {
				validUntil = CalendarUtils.getCalendar(validSince.getTimeInMillis() + (period * 1000L));
			}
			List<Locale> locales = new ArrayList<Locale>();
			locales.add(locale);

			return new TicketTO(result.toString(), ticketRequest, validSince, validUntil, null, locales);

		} catch (IOException ioe) {
			// MalformedURLException is an IOException, so a bad URL is wrapped here along with
			// connection and read errors.
			throw new InternalErrorException(ioe);
		} finally {
			// Closes the connection's socket and streams, read to the end or not
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}		 
	}

	
	public TicketTO find(VoDKATicketServerConfig ticketServerConfig, Collection<TicketRequest> ticketRequests, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
		throw new InternalErrorException(new Exception("Not implemented"));
	}
	
	public boolean hasSupportForMultipleTickets() {
		return false;
	}

}
