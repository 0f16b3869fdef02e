/*
 * Checks SwissTV rules through the delegate. A second language rents the movie again on the same
 * account. An account made with its login as password is still found and used. A missing or
 * expired movie gives InternalErrorException. accountUid pulls the account uid out of a ticket
 * URL, so tests can compare accounts across tickets.
 */
package com.cynoro.virtualticketer.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.delegate.TicketFacadeDelegate;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;
import com.interoud.swisstv.AccountsStub;
import com.interoud.swisstv.AuthenticationStub;

import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;

/**
 * SwissTVTicketDAO's rules against the SwissTV stand-in and the catalogue of
 * stubs/swisstv.properties.
 */
public class SwissTVTest {

	/**
	 * Keeps only the AccountUID query value. A ticket with no AccountUID followed by & comes back
	 * whole, because replaceFirst then matches nothing.
	 */
	private static String accountUid(String ticket) {
		return ticket.replaceFirst(".*AccountUID=([^&]*)&.*", "$1");
	}

	@Test
	public void anotherLanguageRentsTheMovieAgainForThatLanguage() throws Exception {
		TicketFacadeDelegate delegate = JobsTest.delegate(StandIns.swissTV());
		TicketRequest request = new TicketRequest(31L, "1001");
		// Both calls use user language, so the English ticket is expected on the same account as
		// the German one.
		String german = delegate.findTicket(request, "language", new Locale("de")).getTicket();
		assertTrue(german, german.contains("1001_de_hls"));

		TicketTO english = delegate.findTicket(request, "language", new Locale("en"));
		assertEquals(Collections.singletonList(new Locale("en")), english.getLocales());
		assertTrue(english.getTicket(), english.getTicket().startsWith("http://vod.swisstv.test/hls/1001_en_hls/playlist.m3u8?"));
		// The English rental points at 1001's English movie item, whose uid differs from the
		// German one JobsTest expects.
		assertTrue(english.getTicket(), english.getTicket().contains("&MovieItemUID=0f1d3b7e-1001-4e10-8000-000000000001&"));
		assertEquals(accountUid(german), accountUid(english.getTicket()));

		// A different user must get a different account uid.
		String other = delegate.findTicket(request, "language-other", new Locale("de")).getTicket();
		assertNotEquals(accountUid(german), accountUid(other));
	}

	@Test
	public void anAccountWithItsLoginAsPasswordStillLogsIn() throws Exception {
		// Made as the connector made accounts before their passwords were derived
		String base = StandIns.swissTV().getTicketServerUrl(), login = "test-former", uid = UUID.nameUUIDFromBytes(login.getBytes()).toString();
		AuthenticationStub authentication = new AuthenticationStub(base + "/Authentication.svc/xml");
		AccountsStub accounts = new AccountsStub(base + "/Accounts.svc/xml");
		AuthenticationStub.Guid key = new AuthenticationStub.Guid();
		key.setGuid(StandIns.swissTV().getApplicationKey());
		// Logs in as master to get the token the create calls need.
		String master = authentication.authenticateUser(key, "master", "master-secret");
		AccountsStub.Guid accountGuid = new AccountsStub.Guid();
		accountGuid.setGuid(uid);
		AccountsStub.Account account = new AccountsStub.Account();
		account.setUid(accountGuid);
		accounts.createAccount(master, account);
		// Creates a user whose login, password and email are all the login, under a child entity
		// tied to the uid.
		authentication.createWDogUser(master, "GUI_" + login, login, login, login, authentication.createChildEntity(master, login, uid, null), null, "GUIUser");
		AccountsStub.Profile profile = new AccountsStub.Profile();
		accounts.createProfile(master, accountGuid, profile, null, null);

		String ticket = JobsTest.delegate(StandIns.swissTV()).findTicket(new TicketRequest(33L, "1001"), "former", new Locale("de")).getTicket();
		// The ticket must use the account made above, not a new one.
		assertEquals(uid, accountUid(ticket));
	}

	@Test
	public void noLicenceForAMissingOrExpiredMovie() throws Exception {
		TicketFacadeDelegate delegate = JobsTest.delegate(StandIns.swissTV());
		// The test expects the same message for both ids, one absent from the catalogue and one
		// whose licence has expired.
		for (String movie : new String[] { "9999", "1002" }) {
			try {
				delegate.findTicket(new TicketRequest(32L, movie), "nolicence", new Locale("de"));
				fail("A ticket for movie " + movie);
			} catch (InternalErrorException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Movie licence not found"));
			}
		}
	}

}
