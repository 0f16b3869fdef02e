package com.cynoro.virtualticketer.connector;

import com.cynoro.virtualticketer.connector.ticketfacade.configuration.ImagenioTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.PirminTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.SwissTVTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.VoDKATicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.WowzaAESTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.WowzaTicketServerConfig;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.TicketServers;

/**
 * The configs of the tests: the stand-in ticket servers, started once in-process on free ports,
 * the SwissTV stand-in with the key and master user of stubs/swisstv.properties, and the
 * memcached that .ci/run starts.
 */
final class StandIns {

	/**
	 * Given to every started server; Pirmin tickets report it as their VoD server.
	 */
	static final String VOD_SERVER = "vod.test:1935";

	/**
	 * These static initialisers run in order on first use of StandIns, so all three servers are up
	 * before any config method returns.
	 */
	private static final int VODKA = start(TicketServers.Kind.VODKA);
	private static final int IMAGENIO = start(TicketServers.Kind.IMAGENIO);
	private static final int PIRMIN = start(TicketServers.Kind.PIRMIN);

	private StandIns() {}

	private static int start(TicketServers.Kind kind) {
		try {
			// Port 0 lets the OS pick a free port, read back with getLocalPort. The checked
			// IOException is wrapped because a static initialiser cannot throw it.
			return TicketServers.start(kind, 0, VOD_SERVER).getLocalPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static VoDKATicketServerConfig vodka() {
		return new VoDKATicketServerConfig("127.0.0.1", VODKA);
	}

	static ImagenioTicketServerConfig imagenio() {
		return new ImagenioTicketServerConfig("http://127.0.0.1:" + IMAGENIO);
	}

	static PirminTicketServerConfig pirmin() {
		return new PirminTicketServerConfig("http://127.0.0.1:" + PIRMIN);
	}

	static SwissTVTicketServerConfig swissTV() {
		return new SwissTVTicketServerConfig("swisstv.test", 80, "5b0f6a52-3c1e-4f0e-9d7a-2f4c8e1b9a61",
				"master", "master-secret", "HLS", "test-");
	}

	static WowzaTicketServerConfig wowza() {
		return new WowzaTicketServerConfig("127.0.0.1", 11211);
	}

	static WowzaAESTicketServerConfig wowzaAES() {
		return new WowzaAESTicketServerConfig("127.0.0.1", 11211);
	}

}
