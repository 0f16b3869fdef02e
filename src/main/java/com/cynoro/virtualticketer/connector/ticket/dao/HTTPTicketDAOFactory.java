package com.cynoro.virtualticketer.connector.ticket.dao;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.ImagenioTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.PirminTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.SwissTVTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.VoDKATicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.WowzaAESTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.WowzaTicketServerConfig;

/**
 * Factory to get the concrete implementations of the HTTP Ticket DAO.
 */
public final class HTTPTicketDAOFactory {

	private static HTTPTicketDAO<VoDKATicketServerConfig> vodkaHTTPTicketDAO = null;
	private static HTTPTicketDAO<ImagenioTicketServerConfig> imagenioHTTPTicketDAO = null;
	private static HTTPTicketDAO<PirminTicketServerConfig> pirminHTTPTicketDAO = null;
	private static HTTPTicketDAO<SwissTVTicketServerConfig> swissTVTicketDAO = null;
	private static HTTPTicketDAO<WowzaTicketServerConfig> wowzaTicketDAO = null;
	private static HTTPTicketDAO<WowzaAESTicketServerConfig> wowzaAESTicketDAO = null;
		
	/**
	 * Hidden constructor.
	 */
	private HTTPTicketDAOFactory() {
		
	}
	
	
	/**
	 * Creates an instance of the VoDKA HTTP DAO.
	 * 
	 * @return VoDKA HTTP DAO
	 * @throws InternalErrorException
	 */
	public static HTTPTicketDAO<VoDKATicketServerConfig> getVoDKADAO() throws InternalErrorException {
		if (vodkaHTTPTicketDAO == null) {
			vodkaHTTPTicketDAO = new VoDKAHTTPTicketDAO();
		}
		return vodkaHTTPTicketDAO;
	}
	
	
	/**
	 * Creates an instance of the Imagenio HTTP DAO.
	 * 
	 * @return Imagenio HTTP DAO
	 * @throws InternalErrorException
	 */
	public static HTTPTicketDAO<ImagenioTicketServerConfig> getImagenioDAO() throws InternalErrorException {
		if (imagenioHTTPTicketDAO == null) {
			imagenioHTTPTicketDAO = new ImagenioHTTPTicketDAO();
		}
		return imagenioHTTPTicketDAO;
	}
	
	
	/**
	 * Creates an instance of the Pirmin HTTP DAO.
	 * 
	 * @return Pirmin HTTP DAO
	 * @throws InternalErrorException
	 */
	public static HTTPTicketDAO<PirminTicketServerConfig> getPirminDAO() throws InternalErrorException {
		if (pirminHTTPTicketDAO == null) {
			pirminHTTPTicketDAO = new PirminHTTPTicketDAO();
		}
		return pirminHTTPTicketDAO;
	}
	
	
	/**
	 * Creates an instance of the SwissTV HTTP DAO.
	 * 
	 * @return SwissTV HTTP DAO
	 * @throws InternalErrorException
	 */
	public static HTTPTicketDAO<SwissTVTicketServerConfig> getSwissTVDAO() throws InternalErrorException {
		if (swissTVTicketDAO == null) {
			swissTVTicketDAO = new SwissTVTicketDAO();
		}
		return swissTVTicketDAO;
	}
	
	
	/**
	 * Creates an instance of the Wowza HTTP DAO.
	 * 
	 * @return Wowza HTTP DAO
	 * @throws InternalErrorException
	 */
	public static HTTPTicketDAO<WowzaTicketServerConfig> getWowzaDAO() throws InternalErrorException {
		if (wowzaTicketDAO == null) {
			wowzaTicketDAO = new WowzaTicketDAO();
		}
		return wowzaTicketDAO;
	}
	
	
	/**
	 * Creates an instance of the Wowza AES HTTP DAO.
	 * 
	 * @return Wowza AES HTTP DAO
	 * @throws InternalErrorException
	 */
	public static HTTPTicketDAO<WowzaAESTicketServerConfig> getWowzaAESDAO() throws InternalErrorException {
		if (wowzaAESTicketDAO == null) {
			wowzaAESTicketDAO = new WowzaAESTicketDAO();
		}
		return wowzaAESTicketDAO;
	}
	
}
