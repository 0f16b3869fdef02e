package com.interoud.swisstv;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.axis2.AxisFault;

/**
 * STAND-IN for the SwissTV VoD platform, which can't be had here: one in-memory platform per base
 * URL, shared by the four client stubs and kept for the life of the process. Its application key,
 * master user and catalogue come from the data file stubs/swisstv.properties, or the file that the
 * system property swisstv.data names; accounts, users, profiles and licences live in memory.
 */
final class SwissTVPlatform {

	private static final Map<String, SwissTVPlatform> PLATFORMS = new HashMap<String, SwissTVPlatform>();

	private final String applicationKey;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Set<String> tokens = new HashSet<String>();
	private final Map<String, String> entityAccounts = new HashMap<String, String>();
	private final Map<String, AccountsStub.Account> accounts = new HashMap<String, AccountsStub.Account>();
	private final Map<String, List<AccountsStub.Profile>> profiles = new HashMap<String, List<AccountsStub.Profile>>();
	private int lastProfileId = 0;
	private final Map<Integer, List<CatalogStub.PurchaseItem>> movies = new HashMap<Integer, List<CatalogStub.PurchaseItem>>();
	private final Map<Integer, CatalogStub.PurchaseItem> purchaseItems = new HashMap<Integer, CatalogStub.PurchaseItem>();
	private final Map<Integer, Integer> purchaseItemMovies = new HashMap<Integer, Integer>();
	private final Map<String, CatalogStub.MovieItem> movieItems = new HashMap<String, CatalogStub.MovieItem>();
	private final List<BankingStub.Licence> licences = new ArrayList<BankingStub.Licence>();

	/**
	 * @param endpoint A service endpoint, the base URL followed by /Xxx.svc/xml
	 * @return The platform of that base URL
	 */
	static synchronized SwissTVPlatform forEndpoint(String endpoint) throws AxisFault {
		String baseUrl = endpoint.replaceFirst("/[^/]*\\.svc/xml$", "");
		SwissTVPlatform platform = PLATFORMS.get(baseUrl);
		if (platform == null) {
			platform = new SwissTVPlatform(System.getProperty("swisstv.data", "stubs/swisstv.properties"));
			PLATFORMS.put(baseUrl, platform);
		}
		return platform;
	}

	private SwissTVPlatform(String dataFile) throws AxisFault {
		Properties data = new Properties();
		try {
			InputStream is = new FileInputStream(dataFile);
			try {
				data.load(is);
			} finally {
				is.close();
			}
			applicationKey = data.getProperty("applicationKey");
			passwords.put(data.getProperty("masterLogin"), data.getProperty("masterPassword"));
			for (String movieId : list(data, "movies")) {
				List<CatalogStub.PurchaseItem> moviePurchaseItems = new ArrayList<CatalogStub.PurchaseItem>();
				for (String purchaseItemId : list(data, "movie." + movieId + ".purchaseItems")) {
					String p = "purchaseItem." + purchaseItemId + ".";
					List<CatalogStub.MovieItem> itemMovieItems = new ArrayList<CatalogStub.MovieItem>();
					for (String guid : list(data, p + "movieItems")) {
						String m = "movieItem." + guid + ".";
						List<CatalogStub.Movieitemencoding> encodings = new ArrayList<CatalogStub.Movieitemencoding>();
						for (String type : list(data, m + "encodings"))
							encodings.add(new CatalogStub.Movieitemencoding(
									new CatalogStub.EncodingType(type, data.getProperty("encodingType." + type + ".urlMask")),
									data.getProperty(m + "encoding." + type)));
						CatalogStub.MovieItem movieItem = new CatalogStub.MovieItem(guid, Integer.parseInt(data.getProperty(m + "language")),
								data.getProperty(m + "fileLink"), encodings.toArray(new CatalogStub.Movieitemencoding[encodings.size()]));
						movieItems.put(guid, movieItem);
						itemMovieItems.add(movieItem);
					}
					CatalogStub.PurchaseItem purchaseItem = new CatalogStub.PurchaseItem(Integer.parseInt(purchaseItemId),
							CatalogStub.PurchaseItemType.valueOf(data.getProperty(p + "type")),
							date(data.getProperty(p + "availability")), date(data.getProperty(p + "expiry")),
							itemMovieItems.toArray(new CatalogStub.MovieItem[itemMovieItems.size()]));
					purchaseItems.put(Integer.valueOf(purchaseItem.getID()), purchaseItem);
					purchaseItemMovies.put(Integer.valueOf(purchaseItem.getID()), Integer.valueOf(movieId));
					moviePurchaseItems.add(purchaseItem);
				}
				movies.put(Integer.valueOf(movieId), moviePurchaseItems);
			}
		} catch (IOException ioe) {
			throw new AxisFault("Cannot read the platform data file " + dataFile, ioe);
		} catch (ParseException pe) {
			throw new AxisFault("Wrong date in the platform data file " + dataFile, pe);
		}
	}

	private static String[] list(Properties data, String key) {
		String value = data.getProperty(key, "").trim();
		return value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
	}

	private static Calendar date(String value) throws ParseException {
		if ((value == null) || (value.trim().length() == 0))
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(value.trim()));
		return calendar;
	}

	private void check(String token) throws AxisFault {
		if (!tokens.contains(token))
			throw new AxisFault("Invalid token");
	}

	private void checkAccount(String token, String accountUid) throws AxisFault {
		check(token);
		if (!accounts.containsKey(accountUid))
			throw new AxisFault("Unknown account " + accountUid);
	}

	synchronized String authenticateUser(String key, String login, String password) throws AxisFault {
		if (!applicationKey.equals(key) || (password == null) || !password.equals(passwords.get(login)))
			throw new AxisFault("Authentication failed for " + login);
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return token;
	}

	synchronized String createChildEntity(String token, String accountUid) throws AxisFault {
		checkAccount(token, accountUid);
		String guid = UUID.randomUUID().toString();
		entityAccounts.put(guid, accountUid);
		return guid;
	}

	synchronized String createUser(String token, String login, String password, String entity) throws AxisFault {
		check(token);
		if (!entityAccounts.containsKey(entity))
			throw new AxisFault("Unknown entity " + entity);
		if (passwords.containsKey(login))
			throw new AxisFault("User exists: " + login);
		passwords.put(login, password);
		return UUID.randomUUID().toString();
	}

	synchronized AccountsStub.Account createAccount(String token, String accountUid, AccountsStub.Account account) throws AxisFault {
		check(token);
		if (accounts.containsKey(accountUid))
			throw new AxisFault("Account exists: " + accountUid);
		accounts.put(accountUid, account);
		return account;
	}

	synchronized AccountsStub.Profile createProfile(String token, String accountUid, AccountsStub.Profile profile) throws AxisFault {
		checkAccount(token, accountUid);
		profile.setId(++lastProfileId);
		if (!profiles.containsKey(accountUid))
			profiles.put(accountUid, new ArrayList<AccountsStub.Profile>());
		profiles.get(accountUid).add(profile);
		return profile;
	}

	synchronized AccountsStub.Profile[] getProfiles(String token, String accountUid) throws AxisFault {
		check(token);
		List<AccountsStub.Profile> accountProfiles = profiles.get(accountUid);
		return (accountProfiles == null) ? null : accountProfiles.toArray(new AccountsStub.Profile[accountProfiles.size()]);
	}

	synchronized CatalogStub.MovieItem getMovieItem(String token, String guid) throws AxisFault {
		check(token);
		CatalogStub.MovieItem movieItem = movieItems.get(guid);
		if (movieItem == null)
			throw new AxisFault("Unknown movie item " + guid);
		return movieItem;
	}

	synchronized CatalogStub.PurchaseItem[] getPurchaseItems(String token, int movieId) throws AxisFault {
		check(token);
		List<CatalogStub.PurchaseItem> moviePurchaseItems = movies.get(Integer.valueOf(movieId));
		return (moviePurchaseItems == null) ? null : moviePurchaseItems.toArray(new CatalogStub.PurchaseItem[moviePurchaseItems.size()]);
	}

	synchronized void purchase(String token, String accountUid, int purchaseItemId, boolean update, Calendar validSince, Calendar validUntil) throws AxisFault {
		checkAccount(token, accountUid);
		CatalogStub.PurchaseItem purchaseItem = purchaseItems.get(Integer.valueOf(purchaseItemId));
		if (purchaseItem == null)
			throw new AxisFault("Unknown purchase item " + purchaseItemId);
		int movieId = purchaseItemMovies.get(Integer.valueOf(purchaseItemId)).intValue();
		if (update) {
			for (Iterator<BankingStub.Licence> it = licences.iterator(); it.hasNext();) {
				BankingStub.Licence licence = it.next();
				if (licence.accountUid.equals(accountUid) && (licence.movieId == movieId))
					it.remove();
			}
		}
		for (CatalogStub.MovieItem movieItem : purchaseItem.getMovieItems().getMovieItem())
			licences.add(new BankingStub.Licence(accountUid, movieId, movieItem.guid, validSince, validUntil));
	}

	synchronized BankingStub.Licence[] getActiveLicences(String token, String accountUid, int movieId) throws AxisFault {
		check(token);
		Calendar now = Calendar.getInstance();
		List<BankingStub.Licence> active = new ArrayList<BankingStub.Licence>();
		for (BankingStub.Licence licence : licences) {
			if (licence.accountUid.equals(accountUid) && (licence.movieId == movieId)
					&& ((licence.validSince == null) || !now.before(licence.validSince))
					&& ((licence.validUntil == null) || !now.after(licence.validUntil)))
				active.add(licence);
		}
		return active.toArray(new BankingStub.Licence[active.size()]);
	}

}
