/*
 * Chooses and caches one ticket delegate per configured server. getDelegate branches on the
 * config's type code, looks in the cache map for that type, and on a miss builds the matching
 * delegate from the config and stores it. Later calls with an equal lookup key get the same
 * instance back. All map access happens inside the one synchronized static method, so concurrent
 * callers never build two delegates for the same key.
 */
package com.cynoro.virtualticketer.connector.ticketfacade.delegate;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.ImagenioTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.PirminTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.SwissTVTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.TicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.VoDKATicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.WowzaAESTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.WowzaTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.imagenio.ImagenioTicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.pirmin.PirminTicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.swisstv.SwissTVTicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.vodka.VoDKATicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.wowza.WowzaTicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.wowzaaes.WowzaAESTicketFacadeDelegate;

import java.util.HashMap;
import java.util.Map;

public final class TicketFacadeDelegateFactory {
	
	/**
	 * Private constructor; the class is only used through its static method.
	 */
	private TicketFacadeDelegateFactory() {}
	
	/**
	 * These maps are only read and written inside the synchronized getDelegate.
	 */
	private static Map<String, TicketFacadeDelegate> vodkaTicketsFacadeDelegatesMap = new HashMap<String, TicketFacadeDelegate>();
	private static Map<String, TicketFacadeDelegate> imagenioTicketsFacadeDelegatesMap = new HashMap<String, TicketFacadeDelegate>();
	private static Map<String, TicketFacadeDelegate> pirminTicketsFacadeDelegatesMap = new HashMap<String, TicketFacadeDelegate>();
	private static Map<String, TicketFacadeDelegate> swissTVTicketsFacadeDelegatesMap = new HashMap<String, TicketFacadeDelegate>();
	private static Map<String, TicketFacadeDelegate> wowzaTicketsFacadeDelegatesMap = new HashMap<String, TicketFacadeDelegate>();
	private static Map<String, TicketFacadeDelegate> wowzaAESTicketsFacadeDelegatesMap = new HashMap<String, TicketFacadeDelegate>();
	
	/**
	 * A null config throws NullPointerException at the first getType call; the type code must
	 * match the config's subclass, or the cast in the chosen branch throws ClassCastException.
	 */
	public static synchronized TicketFacadeDelegate getDelegate(TicketServerConfig ticketServerConfig) throws InternalErrorException {
		TicketFacadeDelegate newTicketFacadeDelegate = null;
		
		if(TicketServerConfig.TYPE_VODKA == ticketServerConfig.getType()) {
			// Only the VoDKA branch looks up by getKey (URL plus "/" plus type); every other
			// branch uses the bare URL, which is enough because each type has its own map.
			newTicketFacadeDelegate = vodkaTicketsFacadeDelegatesMap.get(ticketServerConfig.getKey());
			
			if(newTicketFacadeDelegate == null) {
				// The config is handed to the delegate only on a cache miss, so later configs with
				// the same key reuse the delegate built from the first one.
				newTicketFacadeDelegate = new VoDKATicketFacadeDelegate((VoDKATicketServerConfig)ticketServerConfig);
				vodkaTicketsFacadeDelegatesMap.put(ticketServerConfig.getKey(), newTicketFacadeDelegate);
			}
		}
		else if(TicketServerConfig.TYPE_IMAGENIO == ticketServerConfig.getType()) {
			newTicketFacadeDelegate = imagenioTicketsFacadeDelegatesMap.get(ticketServerConfig.getTicketServerUrl());
			
			if (newTicketFacadeDelegate == null) {
				newTicketFacadeDelegate = new ImagenioTicketFacadeDelegate((ImagenioTicketServerConfig)ticketServerConfig);
				imagenioTicketsFacadeDelegatesMap.put(ticketServerConfig.getTicketServerUrl(), newTicketFacadeDelegate);
			}
		}
		else if(TicketServerConfig.TYPE_PIRMIN == ticketServerConfig.getType()) {
			newTicketFacadeDelegate = pirminTicketsFacadeDelegatesMap.get(ticketServerConfig.getTicketServerUrl());
			
			if (newTicketFacadeDelegate == null) {
				newTicketFacadeDelegate = new PirminTicketFacadeDelegate((PirminTicketServerConfig)ticketServerConfig);
				pirminTicketsFacadeDelegatesMap.put(ticketServerConfig.getTicketServerUrl(), newTicketFacadeDelegate);
			}
		}
		else if(TicketServerConfig.TYPE_SWISSTV == ticketServerConfig.getType()) {
			// Cached by URL alone, so two SwissTV configs with the same host and port but
			// different credentials or prefix share the delegate built from whichever came first.
			newTicketFacadeDelegate = swissTVTicketsFacadeDelegatesMap.get(ticketServerConfig.getTicketServerUrl());
			
			if (newTicketFacadeDelegate == null) {
				newTicketFacadeDelegate = new SwissTVTicketFacadeDelegate((SwissTVTicketServerConfig)ticketServerConfig);
				swissTVTicketsFacadeDelegatesMap.put(ticketServerConfig.getTicketServerUrl(), newTicketFacadeDelegate);
			}
		}
		else if(TicketServerConfig.TYPE_WOWZA == ticketServerConfig.getType()) {
			newTicketFacadeDelegate = wowzaTicketsFacadeDelegatesMap.get(ticketServerConfig.getTicketServerUrl());
			
			if (newTicketFacadeDelegate == null) {
				newTicketFacadeDelegate = new WowzaTicketFacadeDelegate((WowzaTicketServerConfig)ticketServerConfig);
				wowzaTicketsFacadeDelegatesMap.put(ticketServerConfig.getTicketServerUrl(), newTicketFacadeDelegate);
			}
		}
		else if(TicketServerConfig.TYPE_WOWZA_AES == ticketServerConfig.getType()) {
			newTicketFacadeDelegate = wowzaAESTicketsFacadeDelegatesMap.get(ticketServerConfig.getTicketServerUrl());
			
			if (newTicketFacadeDelegate == null) {
				newTicketFacadeDelegate = new WowzaAESTicketFacadeDelegate((WowzaAESTicketServerConfig)ticketServerConfig);
				wowzaAESTicketsFacadeDelegatesMap.put(ticketServerConfig.getTicketServerUrl(), newTicketFacadeDelegate);
			}
		}
		
		// Stays null when the type code matches none of the six branches; callers get no exception
		// in that case.
		return newTicketFacadeDelegate;
	}
	
}
