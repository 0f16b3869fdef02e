package com.cynoro.virtualticketer.connector.ticket.dao;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.util.net.HTTPUtils;
import com.cynoro.util.utils.CalendarUtils;
import com.cynoro.util.xml.XMLDOMUtils;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.ImagenioTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * HTTP ticket DAO implementation for the Imagenio server.
 */
public class ImagenioHTTPTicketDAO implements HTTPTicketDAO<ImagenioTicketServerConfig>{

	/**
	 * Gets a ticket for a certain stream.
	 * 
	 * @param ticketServerConfig Ticketing server configuration
	 * @param ticketRequest Ticket content
	 * @param user User identifier (login)
	 * @param period Time slot that the ticket is valid for. 
	 * @param extra Extra information (IP, etc.)
	 * @param session Session time the ticket is valid for (only relative times)
	 * @param locale Locale of the content in the ticket
	 * @throws InternalErrorException 
	 */
	public TicketTO find(ImagenioTicketServerConfig ticketServerConfig, TicketRequest ticketRequest, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
		
		InputStream inputStream = null;
		
		try {

			String mo = ticketRequest.getExternalId();
			String ticketServerUrl = ticketServerConfig.getTicketServerUrl();
			URL url = new URL(ticketServerUrl + "/" + "?contentId=" + HTTPUtils.encode(mo) + "&userIp=" + HTTPUtils.encode(user));
			inputStream = url.openStream();
			Document document = XMLDOMUtils.getDocument(inputStream);
			Node urlNode = document.getFirstChild();
			String contentUrl = null;
			NodeList children = urlNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element child = (Element) children.item(i);
					if ("content".equals(child.getNodeName())) {
						contentUrl = (child.getFirstChild() != null ? child.getFirstChild().getNodeValue() : null);
						break;
					}
				}
			}

			Calendar validSince = CalendarUtils.getCalendar();
			Calendar validUntil = null;
			if (period > -1) {
				validUntil = CalendarUtils.getCalendar(validSince.getTimeInMillis() + (period * 1000L));
			}
			List<Locale> locales = new ArrayList<Locale>();
			locales.add(locale);

			return new TicketTO(contentUrl, ticketRequest, validSince, validUntil, null, locales);

		} catch (MalformedURLException mue) {
			throw new InternalErrorException(mue);
		} catch (IOException ioe) {
			throw new InternalErrorException(ioe);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ioe) {
				throw new InternalErrorException(ioe);
			}
		}		 
	}

	
	public TicketTO find(ImagenioTicketServerConfig ticketServerConfig, Collection<TicketRequest> ticketRequests, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
		throw new InternalErrorException(new Exception("Not implemented"));
	}
	
	public boolean hasSupportForMultipleTickets() {
		return false;
	}

}
