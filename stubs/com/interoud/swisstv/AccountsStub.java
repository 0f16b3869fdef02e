/*
 * Wraps each platform result in the holder types. Of what Account and Profile hold, this file
 * reads only the uid, the account and the id, so the other setters keep values no call here passes
 * on.
 */
package com.interoud.swisstv;

import java.math.BigDecimal;

import org.apache.axis2.AxisFault;

/**
 * STAND-IN, not the SwissTV client: the Accounts service, answered by the in-memory
 * SwissTVPlatform. Only the members that SwissTVTicketDAO calls.
 */
public class AccountsStub extends PlatformStub {

	public AccountsStub(String endpoint) throws AxisFault {
		super(endpoint);
	}

	public static class Guid extends PlatformGuid {
	}

	public enum AccountStatus { Active }

	public enum LangType { MyLanguage }

	public enum MovieMode { Default }

	public enum PaymentMethod { None }

	public enum ProfileType { PowerUser }

	public enum SubtitleMode { Never }

	public enum VideoQuality { HD }

	public enum WalletType { unlimited }

	public static class Account {
		private Guid uid;
		private int profilesLimit;
		private int accounttype;
		private int countryID;
		private int languageID;
		private String email;
		private String password;
		private AccountStatus status;

		public Guid getUid() { return uid; }
		public void setUid(Guid uid) { this.uid = uid; }
		public void setProfilesLimit(int profilesLimit) { this.profilesLimit = profilesLimit; }
		public void setAccounttype(int accounttype) { this.accounttype = accounttype; }
		public void setCountryID(int countryID) { this.countryID = countryID; }
		public void setLanguageID(int languageID) { this.languageID = languageID; }
		public void setEmail(String email) { this.email = email; }
		public void setPassword(String password) { this.password = password; }
		public void setStatus(AccountStatus status) { this.status = status; }
	}

	public static class Profile {
		private int id;
		private Guid accountID;
		private long allowedAudio;
		private long allowedSubs;
		private LangType audioLang;
		private int languageID;
		private MovieMode movieMode;
		private String name;
		private String password;
		private ProfileType profileType;
		private SubtitleMode subtitleMode;
		private VideoQuality videoQuality;

		public int getId() { return id; }
		void setId(int id) { this.id = id; }
		public Guid getAccountID() { return accountID; }
		public void setAccountID(Guid accountID) { this.accountID = accountID; }
		public void setAllowedAudio(long allowedAudio) { this.allowedAudio = allowedAudio; }
		public void setAllowedSubs(long allowedSubs) { this.allowedSubs = allowedSubs; }
		public void setAudioLang(LangType audioLang) { this.audioLang = audioLang; }
		public void setLanguageID(int languageID) { this.languageID = languageID; }
		public void setMovieMode(MovieMode movieMode) { this.movieMode = movieMode; }
		public void setName(String name) { this.name = name; }
		public void setPassword(String password) { this.password = password; }
		public void setProfileType(ProfileType profileType) { this.profileType = profileType; }
		public void setSubtitleMode(SubtitleMode subtitleMode) { this.subtitleMode = subtitleMode; }
		public void setVideoQuality(VideoQuality videoQuality) { this.videoQuality = videoQuality; }
	}

	public static class ArrayOfProfile {
		private Profile[] profile;

		ArrayOfProfile(Profile[] profile) { this.profile = profile; }
		public Profile[] getProfile() { return profile; }
	}

	public static class Wallet {
		private WalletType type;
		private BigDecimal amount;

		public void setType(WalletType type) { this.type = type; }
		public void setAmount(BigDecimal amount) { this.amount = amount; }
	}

	public static class PaymentDetails {
		private PaymentMethod paymentMode;

		public void setPaymentMode(PaymentMethod paymentMode) { this.paymentMode = paymentMode; }
	}

	/**
	 * Stores the account under its uid.
	 */
	public Account createAccount(String token, Account account) throws AxisFault {
		return platform.createAccount(token, account.getUid().getGuid(), account);
	}

	/**
	 * Stores the profile under the account with a new id; the wallet and payment details are not
	 * used by the stand-in.
	 */
	public Profile createProfile(String token, Guid accountGuid, Profile profile, Wallet wallet, PaymentDetails paymentDetails) throws AxisFault {
		return platform.createProfile(token, accountGuid.getGuid(), profile);
	}

	/**
	 * @return The account's profiles, or null when it has none
	 */
	public ArrayOfProfile getProfiles(String token, Guid accountGuid) throws AxisFault {
		Profile[] profiles = platform.getProfiles(token, accountGuid.getGuid());
		return (profiles == null) ? null : new ArrayOfProfile(profiles);
	}

}
