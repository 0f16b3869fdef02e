package com.cynoro.virtualticketer.connector.ticket.dao;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.util.net.HTTPUtils;
import com.cynoro.util.utils.CalendarUtils;
import com.cynoro.util.utils.StringUtils;
import com.cynoro.util.xml.XMLDOMUtils;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticket.to.TicketVoDServerTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.PirminTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * HTTP ticket DAO implementation for the Pirmin server.
 */
public class PirminHTTPTicketDAO implements HTTPTicketDAO<PirminTicketServerConfig>{
	
    private final Logger logger = LoggerFactory.getLogger(getClass());
	  
	  
	/**
	 * Gets a ticket for a certain stream.
	 * 
	 * @param ticketServerConfig Ticketing server configuration
	 * @param ticketRequest Ticket content
	 * @param user User identifier (login)
	 * @param period Time slot that the ticket is valid for. 
	 * @param extra Extra information (IP, etc.)
	 * @param session Session time the ticket is valid for (only relative times, eg. seconds)
	 * @param locale Locale of the content in the ticket
	 * @throws InternalErrorException 
	 */
	public TicketTO find(PirminTicketServerConfig ticketServerConfig, TicketRequest ticketRequest, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
		
		Collection<TicketRequest> ticketRequests = new ArrayList<TicketRequest>();
		ticketRequests.add(ticketRequest);
		
		return find(ticketServerConfig, ticketRequests, user, period, extra, session, locale);
	}

	
	/**
	 * Gets a ticket for several streams.
	 * 
	 * @param ticketServerConfig Ticketing server configuration
	 * @param ticketRequests Ticket contents
	 * @param user User identifier (login)
	 * @param period Time slot that the ticket is valid for. 
	 * @param extra Extra information (IP, etc.)
	 * @param session Session time the ticket is valid for (only relative times, eg. seconds)
	 * @param locale Locale of the content in the ticket
	 * @throws InternalErrorException
	 */
	public TicketTO find(PirminTicketServerConfig ticketServerConfig, Collection<TicketRequest> ticketRequests, String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
				
		String ticketServerUrl = ticketServerConfig.getTicketServerUrl();
		String validFrom = "now";
		String validity = null;
		if (session > -1) {
			validity = Integer.toString(session);
		} else {
			validity = "3600";
		}

		StringBuffer channels = new StringBuffer();
		Iterator<TicketRequest> itRequests = ticketRequests.iterator();
		while (itRequests.hasNext()) {
			String mo = itRequests.next().getExternalId();
			channels.append(mo);
			if (itRequests.hasNext()) {
				channels.append(";");
			}
		}

		String device = user;
		
		if (StringUtils.emptyOrNull(device)) {
			device = (String) extra.get("ip");
		}
	
		String data = "inputStream=<?xml version=\"1.0\"?>" +
						"<getTicket callid=\"CALLID\">" +
							"<d n=\"device\" v=\"" + escapeXmlAttribute(device) + "\"/>" +
							"<d n=\"valid_from\" v=\"" + validFrom + "\"/>" +
							"<d n=\"validity\" v=\"" + validity + "\"/>" +
							"<d n=\"channels\" v=\"" + escapeXmlAttribute(channels.toString()) + "\"/>" +
							"<d n=\"source_ip\" v=\"" + escapeXmlAttribute(device) + "\"/>" +
						"</getTicket>";
			

		try {
			logger.info("Requesting tickets to Pirmin server {}", data);
						
			String result = HTTPUtils.doPost(ticketServerUrl, data, 15000, 15000);
			
			logger.info("Getting tickets from Pirmin server {}", result);
	
			Document document = XMLDOMUtils.getDocument(new ByteArrayInputStream(result.getBytes()));
			Node replyNode = document.getFirstChild();
			String replyResult = replyNode.getAttributes().getNamedItem("result").getNodeValue();
			Map<String, String> attrs = new HashMap<String, String>();
			NodeList children = replyNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element child = (Element) children.item(i);
					if ("d".equals(child.getNodeName())) {
						attrs.put(child.getAttribute("n"), child.getAttribute("v"));
					}
				}
			}

			if ("success".equals(replyResult)) {

				Calendar validSince = CalendarUtils.getCalendar();
				Calendar validUntil = CalendarUtils.getCalendar(validSince.getTimeInMillis() + Integer.parseInt(validity) * 1000L);
				List<Locale> locales = new ArrayList<Locale>();
				locales.add(locale);

				return new TicketTO(attrs.get("key"), ticketRequests, validSince, validUntil, new TicketVoDServerTO(attrs.get("server"), Integer.parseInt(attrs.get("port")), "0".equals(attrs.get("ssl")) ? "http" : "https"), locales);

			} else {
				
				throw new InternalErrorException(new Exception(attrs.get("errorcode")));
				
			}

		} catch (IOException ioe) {
			throw new InternalErrorException(ioe);
		}	 
	}

	
	public boolean hasSupportForMultipleTickets() {
		return true;
	}

	
	private static String escapeXmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

}
