/*
 * Issues a time-limited playback URL for one movie from a SOAP video service. find logs in a
 * master user and a per-account user, creating the remote account, user and profile when the user
 * cannot log in. It then reuses or rents a licence and builds the URL from the licensed movie
 * item's matching encoding. Each call builds fresh Axis2 stubs for the authentication, accounts,
 * catalog and banking services. The remote account UID is a name-based UUID of the prefixed
 * account id, so repeated requests for one account reach the same remote account. The master token
 * drives account creation and rentals, while the user token reads profiles, licences and catalog
 * items.
 */
package com.cynoro.virtualticketer.connector.ticket.dao;

import com.interoud.swisstv.AccountsStub;
import com.interoud.swisstv.AuthenticationStub;
import com.interoud.swisstv.BankingStub;
import com.interoud.swisstv.CatalogStub;
import com.cynoro.util.exceptions.InternalErrorException;
import com.cynoro.util.utils.CalendarUtils;
import com.cynoro.util.utils.StringUtils;
import com.cynoro.virtualticketer.connector.ticket.to.LocaleUrlTO;
import com.cynoro.virtualticketer.connector.ticket.to.TicketTO;
import com.cynoro.virtualticketer.connector.ticketfacade.configuration.SwissTVTicketServerConfig;
import com.cynoro.virtualticketer.connector.ticketfacade.to.TicketRequest;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.axis2.AxisFault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwissTVTicketDAO implements HTTPTicketDAO<SwissTVTicketServerConfig> {
	/**
	 * Placeholder in an encoding's URL mask that getUrlFromMask replaces with the file link.
	 */
	private static final String URL_MASK_PATTERN = "{0}";
	
	/**
	 * Fixed values sent when createAccount builds a remote account and createProfile builds its
	 * default profile; LANGUAGE_ID is used by both.
	 */
	private static long ALLOWED_AUDIO = -1;
	private static long ALLOWED_SUBS = -1;
	private static int LANGUAGE_ID = 10;
	private static int COUNTRY_ID = 43;
	private static int ACCOUNT_TYPE = 1;
	private static int PROFILES_LIMIT = 5;
	
	/**
	 * Numeric language ids of localized movies; toLocale and isLanguage map ids 1 to 6 onto ISO
	 * language codes, and any other id maps to no locale.
	 */
	private static int LANG_ENGLISH = 1;
	private static int LANG_FRENCH = 2;
	private static int LANG_GERMAN = 3;
	private static int LANG_ITALIAN = 4;
	private static int LANG_SPANISH = 5;
	private static int LANG_PORTUGUESE = 6;
	
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Margin in minutes: validity starts this long before now and, when a session length is given,
	 * ends this long after the session, so the two shifts cancel and the end falls session seconds
	 * after now.
	 */
	private static final int SECURITY_TIME = 5;
	
	/**
	 * Builds a ticket for a single request: the external id supplies the numeric movie id, and the
	 * configured prefix plus accountId becomes both the remote login and the seed for the account
	 * UID. Every failure, including a non-numeric movie id or a remote fault, is rethrown as
	 * InternalErrorException.
	 */
	@Override
	public TicketTO find(SwissTVTicketServerConfig ticketServerConfig, TicketRequest ticketRequest, String accountId,
			int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
		String ticketServerUrl = ticketServerConfig.getTicketServerUrl();
		String applicationKey = ticketServerConfig.getApplicationKey();
		String masterUserLogin = ticketServerConfig.getMasterUserLogin();
		String masterUserPassword = ticketServerConfig.getMasterUserPassword();
		String encodingType = ticketServerConfig.getEncodingType();
		String prefix = ticketServerConfig.getPrefix();

		Calendar validSince = CalendarUtils.getCalendar();
		validSince.add(Calendar.MINUTE, -SECURITY_TIME);
		Calendar validUntil = null;
		// A negative session leaves validUntil null, and that null is passed on to the rental and
		// the ticket. Example: session 3600 at 12:00 gives validSince 11:55 and validUntil 11:55 +
		// 3600 s + 5 min = 13:00.
		if ( session >= 0 ) {
			validUntil = CalendarUtils.getCalendar(validSince.getTimeInMillis()+ (session * 1000L));
			validUntil.add(Calendar.MINUTE, SECURITY_TIME);
		}

		try {
			String externalId = ticketRequest.getExternalId();
			int movieId = findMovieId(externalId);
			String userId = prefix + accountId;			
			// The user's password is derived from its login, so it never has to be stored; the
			// prefixed user id is passed as both account id and login.
			LocaleUrlTO localeUrl = getUrl(ticketServerUrl, userId, userId, getUserPassword(userId, masterUserPassword), applicationKey,
					masterUserLogin, masterUserPassword, validSince, validUntil,
					movieId, encodingType, locale);

			String url = null;
			List<Locale> locales = new ArrayList<Locale>();
			// A null result (no profile or no matching encoding) still yields a ticket, with a
			// null URL and an empty locale list.
			if ( localeUrl != null ) {
				locales.add(localeUrl.getLocale());
				url = localeUrl.getUrl();
			}
			
			if ( url != null && url.indexOf("://") < 0 ) {
				url = "http://" + url;
			}
			return new TicketTO(url, ticketRequest, validSince, validUntil, null, locales);

		} catch(RemoteException e) {
			throw new InternalErrorException(e);
		} catch(Exception e) {
			throw new InternalErrorException(e);
		}
	}

	/**
	 * Batch requests always fail, matching hasSupportForMultipleTickets, which reports false.
	 */
	@Override
	public TicketTO find(SwissTVTicketServerConfig ticketServerConfig, Collection<TicketRequest> ticketRequests,
			String user, int period, Map<String, Object> extra, int session, Locale locale) throws InternalErrorException {
		throw new InternalErrorException(new Exception("Not implemented"));
	}

	@Override
	public boolean hasSupportForMultipleTickets() {
		return false;
	}
	
	/**
	 * Takes the text after the last slash as the movie id, or the whole id when there is no slash:
	 * movies/77/1234 gives 1234. A non-numeric tail throws NumberFormatException, which find
	 * wraps.
	 */
	private int findMovieId(String externalId) {
		int slashPosition = externalId.lastIndexOf("/");
		String strMovieId = externalId;
		if (slashPosition >= 0) {
			strMovieId = externalId.substring(slashPosition+1, externalId.length());
		}
		return Integer.parseInt(strMovieId);
	}
	
	/**
	 * Runs the whole remote exchange for one request and returns the URL with its locale, or null.
	 * The order matters: the master token is needed to create a missing account, the user token
	 * must exist before profiles are read, and the profile id is needed to rent.
	 */
	private LocaleUrlTO getUrl(String ticketServerUrl,
			String accountId, String login, String password, String applicationKey, String masterUserLogin, String masterUserPassword,
			Calendar validSince, Calendar validUntil, int movieId, String encodingType, Locale locale) throws RemoteException, InternalErrorException {

		AuthenticationStub authenticationStub = new AuthenticationStub(ticketServerUrl + "/Authentication.svc/xml");
		AccountsStub accountsStub = new AccountsStub(ticketServerUrl + "/Accounts.svc/xml");
		CatalogStub catalogStub = new CatalogStub(ticketServerUrl + "/Catalog.svc/xml");
		BankingStub bankingStub = new BankingStub(ticketServerUrl + "/Banking.svc/xml");
		
		// Each stub is set to the SOAP 1.1 envelope namespace before any call is made.
		authenticationStub._getServiceClient().getOptions().setSoapVersionURI("http://schemas.xmlsoap.org/soap/envelope/");
		accountsStub._getServiceClient().getOptions().setSoapVersionURI("http://schemas.xmlsoap.org/soap/envelope/");
		catalogStub._getServiceClient().getOptions().setSoapVersionURI("http://schemas.xmlsoap.org/soap/envelope/");
		bankingStub._getServiceClient().getOptions().setSoapVersionURI("http://schemas.xmlsoap.org/soap/envelope/");

		// The same derivation as in getUserToken, so the UID used for profiles and licences
		// matches the one the account is created with.
		String accountUID = getUUID(accountId).toString();
		
		String masterToken = authenticate(applicationKey, masterUserLogin, masterUserPassword, authenticationStub);
		String userToken = getUserToken(authenticationStub, accountsStub, applicationKey, ticketServerUrl, 
				accountId, login, password, masterToken);
		
		// Without a user token or a profile no licence is sought, and the result is null.
		AccountsStub.Profile profile = findProfileByAccountId(accountsStub, userToken, accountUID);
		
		LocaleUrlTO localeMovieURL = null;
		if ( userToken != null && profile != null ) {
			localeMovieURL = getMovieURL(catalogStub, bankingStub, masterToken, userToken, movieId, accountUID, profile.getId(), validSince, validUntil,
					encodingType, locale);
		}
		return localeMovieURL;
	}

	/**********************
	 * Accounts and Users *
	 **********************/
	
	private String getUserToken(AuthenticationStub authenticationStub, AccountsStub accountsStub, String applicationKey,
			String ticketServerUrl,
			String accountId, String login, String password, String masterToken)
			throws RemoteException, InternalErrorException {
		// Tries three ways in turn, each only when the previous one gave no token: the derived
		// password, the login as password, then creating the account. An AxisFault only marks that
		// attempt as failed; other RemoteExceptions propagate to find.
		String strAccountUID = getUUID(accountId).toString();
		
		String userToken = null;
		try {
			userToken = authenticate(applicationKey, login, password, authenticationStub);
		} catch(AxisFault af) {
			logger.info("SWISSTV: No token got for account '{}'", login);
		}
		
		if ( userToken == null ) {
			// An account created before passwords were derived still has its login as password
			try {
				userToken = authenticate(applicationKey, login, login, authenticationStub);
			} catch(AxisFault af) {
				logger.info("SWISSTV: No token got for account '{}' with its login as password", login);
			}
		}
		
		if ( userToken == null ) {
			userToken = createUserAccount(applicationKey, login, password, masterToken,
					authenticationStub, accountsStub, strAccountUID);
		}
		return userToken;
	}
	
	/**
	 * Creates the remote account, then the child entity and user bound to it, then its default
	 * profile, and finally logs in with the new credentials to return the user token. The profile
	 * is needed because getUrl reads one before renting; a null account aborts with
	 * InternalErrorException.
	 */
	private String createUserAccount(String applicationKey, String login,
			String password, String masterToken,
			AuthenticationStub authenticationStub, AccountsStub accountsStub,
			String strAccountUID) throws RemoteException, InternalErrorException {
		
		AccountsStub.Account newAccount = createAccount(authenticationStub, accountsStub, masterToken, strAccountUID, password, login);
		if ( newAccount != null ) {
			createUser(authenticationStub, masterToken, login, password,
					newAccount);
			createProfile(accountsStub, masterToken,
					strAccountUID);
			
			return authenticate(applicationKey, login, password, authenticationStub);
		} else {
			throw new InternalErrorException(new Exception("Cannot create account"));
		}
	}
	
	/**
	 * Adds one default profile to the account with the master token, carrying an unlimited wallet
	 * of zero amount and no payment method.
	 */
	private AccountsStub.Profile createProfile(AccountsStub accountStub, String token, 
			String strAccountUID) throws RemoteException {
		//Create profile
		AccountsStub.Guid accountGuid = new AccountsStub.Guid();
		accountGuid.setGuid(strAccountUID);

		AccountsStub.Profile profile = new AccountsStub.Profile();
		profile.setAccountID(accountGuid);
		profile.setAllowedAudio(ALLOWED_AUDIO);
		profile.setAllowedSubs(ALLOWED_SUBS);
		profile.setAudioLang(AccountsStub.LangType.MyLanguage);
		profile.setLanguageID(LANGUAGE_ID);
		profile.setMovieMode(AccountsStub.MovieMode.Default);
		profile.setName("Default Profile");
		profile.setPassword(null);
		profile.setProfileType(AccountsStub.ProfileType.PowerUser);
		profile.setSubtitleMode(AccountsStub.SubtitleMode.Never);
		profile.setVideoQuality(AccountsStub.VideoQuality.HD);
		
		AccountsStub.Wallet wallet = new AccountsStub.Wallet();
		wallet.setType(AccountsStub.WalletType.unlimited);
		wallet.setAmount(BigDecimal.ZERO);

		AccountsStub.PaymentDetails paymentDetails = new AccountsStub.PaymentDetails();
		paymentDetails.setPaymentMode(AccountsStub.PaymentMethod.None);

		logger.info("SWISSTV: Creating a new profile for account '{}'", profile.getAccountID());
		return accountStub.createProfile(token, accountGuid, profile, wallet, paymentDetails);
	}
	
	/**
	 * The user's password: the HMAC-SHA256 of its login under the master user's password, which
	 * only the holder of the master credentials can derive.
	 */
	private String getUserPassword(String login, String masterUserPassword) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(masterUserPassword.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		// BigInteger(1, ...) reads the 32-byte digest as a positive number, which drops leading
		// zero bytes; %064x pads the hex back to 64 digits, so a digest that starts with a zero
		// byte still gives a 64-character password.
		return String.format("%064x", new BigInteger(1, mac.doFinal(login.getBytes(StandardCharsets.UTF_8))));
	}
	
	/**
	 * Logs in under the application key and returns the service's token; getUserToken treats an
	 * AxisFault from here as a failed attempt.
	 */
	private String authenticate(String applicationKey, String login,
			String password, AuthenticationStub authenticationStub)
			throws RemoteException {
		//Import application key
		AuthenticationStub.Guid applicationKeyGuid = new AuthenticationStub.Guid();
		applicationKeyGuid.setGuid(applicationKey);
		
		//Autenticar
		logger.info("SWISSTV: Getting a token for account '{}'", login);
		return authenticationStub.authenticateUser(applicationKeyGuid, login, password);
	}
	
	/**
	 * Builds an active account with the fixed country, language, type and profile limit, storing
	 * the login as e-mail along with the derived password, and creates it with the master token.
	 */
	private AccountsStub.Account createAccount(AuthenticationStub authenticationStub, AccountsStub accountsStub, String token,
			String strAccountUID, String password, String email) throws RemoteException {
		
		AccountsStub.Guid accountGuid = new AccountsStub.Guid();
		accountGuid.setGuid(strAccountUID);

		AccountsStub.Account account = new AccountsStub.Account();
		account.setProfilesLimit(PROFILES_LIMIT);
		account.setAccounttype(ACCOUNT_TYPE);
		account.setCountryID(COUNTRY_ID);
		account.setEmail(email);
		account.setLanguageID(LANGUAGE_ID);
		account.setPassword(password);
		account.setStatus(AccountsStub.AccountStatus.Active);
		account.setUid(accountGuid);

		logger.info("SWISSTV: Creating a new account '{}'", account.getUid());
		return accountsStub.createAccount(token, account);
	}
	
	/**
	 * Registers a child entity for the account, then a user under it built from the login and
	 * password; when no child entity comes back, no user is created and null is returned.
	 * createUserAccount does not use the returned id.
	 */
	private String createUser(AuthenticationStub authenticationStub, String token, String email, String password, AccountsStub.Account childAccount) throws RemoteException {
		//Create user
		logger.info("SWISSTV: Creating a new child entity '{}'", email);
		AuthenticationStub.Guid childEntityUID = authenticationStub.createChildEntity(token, email, childAccount.getUid().toString(), null);
		if ( childEntityUID != null ) {
			logger.info("SWISSTV: Creating a new wdog user '{}'", email);
			AuthenticationStub.Guid childWDogUser = authenticationStub.createWDogUser(token, "GUI_" + email, 
					email, password, email, childEntityUID, null, "GUIUser");
			return childWDogUser.getGuid();
		} else {
			return null;
		}
	}
	
	/**
	 * Resolves the licensed movie item id and reads that item with the user token. It returns the
	 * URL of the first encoding whose type name equals encodingType, with the locale of the item's
	 * language, which is null for an unmapped id. It returns null when the item has no encodings
	 * or none matches.
	 */
	private LocaleUrlTO getMovieURL(CatalogStub catalogStub, BankingStub bankingStub, String masterToken, String token, int movieID, 
			String accountUID, int profileId, Calendar validSince, Calendar validUntil,
			String encodingType, Locale locale) throws RemoteException, InternalErrorException {

		BankingStub.Guid accountGuid = new BankingStub.Guid();
		accountGuid.setGuid(accountUID);
		
		String movieItemId = getMovieItemId(catalogStub, bankingStub, masterToken, token, movieID, profileId, validSince, validUntil, accountGuid,
				encodingType, locale);

		CatalogStub.Guid movieItemGuid = new CatalogStub.Guid();
		movieItemGuid.setGuid(movieItemId);
		logger.info("SWISSTV: Find the movie item '{}' to get the movie encodings", movieItemGuid);
		CatalogStub.MovieItem movieItem = catalogStub.getMovieItem(token, movieItemGuid);
		logger.info("SWISSTV: Got movie item '{}' (language: {})", 
				movieItem.getFileLink(), movieItem.getLocalizedMovie().getLanguageID());

		Locale selectedLocale = toLocale(movieItem.getLocalizedMovie().getLanguageID());
		
		if ( movieItem.getEncodings() != null ) {
			logger.info("SWISSTV: Searching encoding '{}' in {} encodings found for movie item '{}'",
				new Object[] {encodingType, movieItem.getEncodings().getMovieitemencoding().length, movieItemGuid});
			for (CatalogStub.Movieitemencoding encoding : movieItem.getEncodings().getMovieitemencoding()) {
				if ( encodingType.equals(encoding.getEncodingType().getName()) ) {
					
					// The URL is the masked file link plus query parameters naming the account
					// UID, the movie item UID and fixed device values.
					return new LocaleUrlTO(
							getUrlFromMask(encoding.getEncodingType().getUrlMask(), encoding.getFileLink()) + 
								"?AccountUID=" + accountUID + 
								"&MovieItemUID=" + movieItemId + 
								"&DeviceType=0&DeviceSerialNumber=7XCGYQLKC4YZE",
								selectedLocale);
					
				} else {
					logger.info("SWISSTV: Discarding encoding " + encoding.getEncodingType().getName() + " for movie '{}'", movieID);
				}
			}
		}
		logger.warn("SWISSTV: No " + encodingType + " encoding found for movie '{}'", movieID);

		return null;
	}
	
	private String getUrlFromMask(String urlMask, String fileLink) {
		if ( !StringUtils.emptyOrNull(urlMask) ) {
			return urlMask.replace(URL_MASK_PATTERN, fileLink);
		} else {
			return fileLink;
		}
	}
	
	/**
	 * Turns a missing licence into InternalErrorException and wraps remote errors the same way, so
	 * callers get either a movie item id or an exception.
	 */
	private String getMovieItemId(CatalogStub catalogStub, BankingStub bankingStub, String masterToken, String token, int movieID, int profileId, Calendar validSince,
			Calendar validUntil, BankingStub.Guid accountGuid, String encodingType, Locale locale) throws InternalErrorException {
		
		try {
			BankingStub.Licence licence = getLicence(catalogStub, bankingStub, masterToken, token, movieID, profileId,
					validSince, validUntil, accountGuid, encodingType, locale);
			if ( licence != null ) {
				return licence.getMovieItemID().getGuid(); 
			} else {
				throw new InternalErrorException(new Exception("Movie licence not found"));
			}
		} catch(RemoteException re) {
			throw new InternalErrorException(re);
		}
	}

	/**
	 * Looks for an active licence whose movie item is in the requested language, fetching each
	 * item from the catalog; when several match, the last one in the list wins. If licences exist
	 * but none matches, a new rental is made in RentUpdate mode; if there are none, plain Rent
	 * mode is used. A null locale matches any item, so any existing licence is then taken.
	 */
	private BankingStub.Licence getLicence(CatalogStub catalogStub, BankingStub bankingStub, String masterToken, String token, int movieId, int profileId,
			Calendar validSince, Calendar validUntil, BankingStub.Guid accountGuid, String encodingType, Locale locale) throws RemoteException, InternalErrorException {

		BankingStub.Licence selectedLicense = null;

		logger.info("SWISSTV: Getting active licenses for movie '{}'", movieId);
		BankingStub.ArrayOfLicence licenses = bankingStub.getActiveLicencesForMovie(token, accountGuid, movieId);
		if ( licenses != null && licenses.getLicence() != null && licenses.getLicence().length > 0 ) {
			logger.info("SWISSTV: Got {} active licenses for movie '{}'", licenses.getLicence().length, movieId);
			for (BankingStub.Licence license : licenses.getLicence()) {
				CatalogStub.Guid movieItemGuid = new CatalogStub.Guid();
				movieItemGuid.setGuid(license.getMovieItemID().getGuid());
				CatalogStub.MovieItem movieItem = catalogStub.getMovieItem(token, movieItemGuid);
				if ( isLanguage(movieItem.getLocalizedMovie().getLanguageID(), locale) ) {
					selectedLicense = license;
				}
			}
			
			if ( selectedLicense == null ) {
				logger.info("SWISSTV: No license found movie '{}' and language '{}'", movieId,
						locale != null ? locale.getLanguage() : null);
				selectedLicense = getNewLicence(catalogStub, bankingStub, masterToken, token, movieId, profileId, validSince, validUntil, accountGuid,
							encodingType, locale, true);
			}
			
		} else {
			logger.info("SWISSTV: No active licenses found for movie '{}'", movieId);
			
			selectedLicense = getNewLicence(catalogStub, bankingStub, masterToken, token, movieId, profileId, validSince, validUntil, accountGuid,
						encodingType, locale, false);
		}
		
		return selectedLicense;
	}
	
	/**
	 * Rents the movie and, on success, re-reads the active licences and returns the first one
	 * without checking its language. It returns null when nothing could be rented or no licence
	 * appears afterwards.
	 */
	private BankingStub.Licence getNewLicence(CatalogStub catalogStub, BankingStub bankingStub, String masterToken, String token, int movieId, int profileId,
			Calendar validSince,
			Calendar validUntil, BankingStub.Guid accountGuid, String encodingType, Locale locale, boolean langUpdate) throws RemoteException {
		
		if ( purchaseMovie(catalogStub, bankingStub, masterToken, token, movieId, accountGuid, profileId, validSince, validUntil, encodingType, locale, langUpdate) ) {
			logger.info("SWISSTV: Getting active licenses again for movie '{}'", movieId);
			BankingStub.ArrayOfLicence licenses = bankingStub.getActiveLicencesForMovie(token, accountGuid, movieId);
			if (licenses != null && licenses.getLicence() != null && licenses.getLicence().length > 0) {
				return licenses.getLicence()[0];
			}
		}
		return null;
	}
	
	/**
	 * Returns the first MovieSingle purchase item that has movie items, is inside its availability
	 * window, offers the requested encoding on one of its movie items, and has a movie item in the
	 * requested language. Encoding and language are checked separately, so they may come from
	 * different movie items of one purchase item. It returns null when no item qualifies.
	 */
	private CatalogStub.PurchaseItem getPurchaseItem(int movieId, String token, CatalogStub.PurchaseItem[] purchaseItems, String encodingType, Locale locale) {
		Calendar now = CalendarUtils.getCalendar();
		logger.info("SWISSTV: Got {} purchase items for movie '{}'", 
				purchaseItems.length, movieId);
		for (CatalogStub.PurchaseItem purchaseItem : purchaseItems) {
			if ( CatalogStub.PurchaseItemType.MovieSingle.equals(purchaseItem.getType()) &&
				 purchaseItem.getMovieItems() != null ) {
				logger.info(
						"SWISSTV: Got {} movie items for purchase item '{}' ({}) of movie '{}'",
						new Object[] { purchaseItem.getMovieItems().getMovieItem().length,
								purchaseItem.getID(),
								purchaseItem.getType().getValue(),
								movieId});
				if ( !isValid(now, purchaseItem.getDateESTAvailability(), purchaseItem.getDateESTExpiry()) ) {
					logger.info("SWISSTV: Discarding purchae item '{}' ({}) of movie '{}' because has expired", 
							new Object[] {purchaseItem.getID(), purchaseItem.getType().getValue(),
							movieId});
					continue;
				} 
				else {
					if (hasEncoding(purchaseItem.getMovieItems().getMovieItem(),
							encodingType)) {
						for (CatalogStub.MovieItem movieItem : purchaseItem.getMovieItems()
								.getMovieItem()) {
							int languageId = movieItem.getLocalizedMovie().getLanguageID();
							if (isLanguage(languageId, locale)) {
								logger.info("SWISSTV: Selecting purchase item '{}' for movie '{}'", 
										purchaseItem.getID(),
												movieId);
								return purchaseItem;
							}
						}
					} else {
						logger.info("SWISSTV: Discarding purchae item '{}' ({}) of movie '{}' because it does not have the encoding {}",
								new Object[] { purchaseItem.getID(),
										purchaseItem.getType().getValue(),
										movieId, encodingType});
					}
				}
			}
		}
		
		logger.info("SWISSTV: No purchase purchase item found for movie '{}' (language '{}')", 
				movieId, locale != null ? locale.getLanguage() : null);
		return null;
	}
	
	/**
	 * True when any movie item lists an encoding whose type name equals encodingName; items
	 * without encodings are skipped, and an empty array gives false.
	 */
	private boolean hasEncoding(CatalogStub.MovieItem[] movieItems, String encodingName) {
		for (CatalogStub.MovieItem movieItem : movieItems) {
			if ( movieItem.getEncodings() == null ) {
				continue;
			}
			for(CatalogStub.Movieitemencoding movieItemEncoding : movieItem.getEncodings().getMovieitemencoding() ) {
				if (encodingName.equals(movieItemEncoding.getEncodingType().getName())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Bounds are inclusive, so now equal to start or finish is valid. A null finish means no
	 * expiry and start is then not checked. With a finish but a null start, the item counts as
	 * started, since Calendar.before returns false for a non-Calendar argument.
	 */
	private boolean isValid(Calendar now, Calendar start, Calendar finish) {
		if ( finish == null ) {
			return true;
		} else {
			if ( !now.before(start) && !now.after(finish) ) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Finds a purchase item for the movie and rents it for the account's profile with the master
	 * token over the ticket's validity window. It returns true once the rental call returns, and
	 * false when there are no purchase details or no suitable item. rentUpdate selects RentUpdate
	 * mode instead of Rent.
	 */
	private boolean purchaseMovie(CatalogStub catalogStub, BankingStub bankingStub, String masterToken, String token, int movieId, BankingStub.Guid accountGuid,
			int profileId,
			Calendar validSince, Calendar validUntil, String encodingType, Locale locale, boolean rentUpdate) throws RemoteException {

		// get the movie publications of the movie
		logger.info("SWISSTV: Find the movie publications to rent a movie '{}'", movieId);
		CatalogStub.MoviePurchaseDetails moviePurchaseDetails = catalogStub.getMoviePurchaseDetails(token, movieId);
		
		if ( moviePurchaseDetails != null && moviePurchaseDetails.getPurchaseItems() != null) {
			CatalogStub.PurchaseItem purchaseItem = getPurchaseItem(movieId, token, moviePurchaseDetails.getPurchaseItems().getPurchaseItem(),
					encodingType, locale);
			if (purchaseItem != null) {
				BankingStub.PurchaseMode purchaseMode = null;
				if (rentUpdate) {
					purchaseMode = BankingStub.PurchaseMode.RentUpdate;
				} else {
					purchaseMode = BankingStub.PurchaseMode.Rent;
				}
				logger.info("SWISSTV: Renting ({}) the movie publication '{}'", 
						purchaseMode.getValue(), purchaseItem.getID());
				bankingStub.purchaseForAccount(masterToken, accountGuid,
						profileId, purchaseItem.getID(),
						purchaseMode, validUntil, validSince, null);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first profile the service lists for the account, or null when it lists none.
	 */
	private AccountsStub.Profile findProfileByAccountId(AccountsStub accountsStub, String token, String strAccountUID) throws RemoteException {
		//get profile
		AccountsStub.Guid accountGuid = new AccountsStub.Guid();
		accountGuid.setGuid(strAccountUID);

		logger.info("SWISSTV: Find the profiles for the account '{}'", accountGuid);
		AccountsStub.ArrayOfProfile profiles = accountsStub.getProfiles(token, accountGuid);
		if ( profiles != null && profiles.getProfile() != null && profiles.getProfile().length > 0 ) {
			return profiles.getProfile()[0];
		} else {
			return null;
		}
	}
	
	/**
	 * Name-based, MD5 version 3 UUID of the id's bytes in the platform default charset, so the
	 * same id always yields the same UUID.
	 */
	private UUID getUUID(String id) {
		return UUID.nameUUIDFromBytes(id.getBytes());
	}
	
	/**
	 * Maps ids 1 to 6 to English, French, German, Italian, Spanish and Portuguese locales; any
	 * other id gives null.
	 */
	private Locale toLocale(int languageId) {
		if ( languageId == LANG_ENGLISH ) {
			return new Locale("en");
		} else if ( languageId == LANG_FRENCH ) {
			return new Locale("fr");
		} else if ( languageId == LANG_GERMAN ) {
			return new Locale("de");
		} else if ( languageId == LANG_ITALIAN ) {
			return new Locale("it");
		}
		else if ( languageId == LANG_SPANISH ) {
			return new Locale("es");
		} 
		else if ( languageId == LANG_PORTUGUESE ) {
			return new Locale("pt");
		}
		return null;
	}
	
	/**
	 * Matches only when the locale's language code is the one toLocale gives for the id: locale
	 * fr_CH matches id 2, but not id 3 or an unmapped id such as 9. A null locale matches every
	 * id.
	 */
	private boolean isLanguage(int languageId, Locale locale) {
		if ( locale != null ) {
			if ( locale.getLanguage().equals(toLocale(LANG_ENGLISH).getLanguage()) && languageId == LANG_ENGLISH ) {
				return true;
			}
			else if ( locale.getLanguage().equals(toLocale(LANG_FRENCH).getLanguage()) && languageId == LANG_FRENCH ) {
				return true;
			}
			else if ( locale.getLanguage().equals(toLocale(LANG_GERMAN).getLanguage()) && languageId == LANG_GERMAN ) {
				return true;
			}
			else if ( locale.getLanguage().equals(toLocale(LANG_ITALIAN).getLanguage()) && languageId == LANG_ITALIAN ) {
				return true;
			}
			else if ( locale.getLanguage().equals(toLocale(LANG_SPANISH).getLanguage()) && languageId == LANG_SPANISH ) {
				return true;
			}
			else if ( locale.getLanguage().equals(toLocale(LANG_PORTUGUESE).getLanguage()) && languageId == LANG_PORTUGUESE ) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}
}
