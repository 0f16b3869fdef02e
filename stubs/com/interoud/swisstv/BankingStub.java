package com.interoud.swisstv;

import java.util.Calendar;

import org.apache.axis2.AxisFault;

/**
 * STAND-IN, not the SwissTV client: the Banking service, answered by the in-memory
 * SwissTVPlatform, which records the licences rented. Only the members that SwissTVTicketDAO
 * calls.
 */
public class BankingStub extends PlatformStub {

	public BankingStub(String endpoint) throws AxisFault {
		super(endpoint);
	}

	public static class Guid extends PlatformGuid {
	}

	public enum PurchaseMode {
		Rent, RentUpdate;

		public String getValue() { return name(); }
	}

	/**
	 * A movie item rented by an account, valid from validSince to validUntil (null: no end).
	 */
	public static class Licence {
		final String accountUid;
		final int movieId;
		final Calendar validSince;
		final Calendar validUntil;
		private Guid movieItemID;

		Licence(String accountUid, int movieId, String movieItemGuid, Calendar validSince, Calendar validUntil) {
			this.accountUid = accountUid;
			this.movieId = movieId;
			this.movieItemID = guid(new Guid(), movieItemGuid);
			this.validSince = validSince;
			this.validUntil = validUntil;
		}
		public Guid getMovieItemID() { return movieItemID; }
	}

	public static class ArrayOfLicence {
		private Licence[] licence;

		ArrayOfLicence(Licence[] licence) { this.licence = licence; }
		public Licence[] getLicence() { return licence; }
	}

	/**
	 * @return The account's licences for the movie that are valid now
	 */
	public ArrayOfLicence getActiveLicencesForMovie(String token, Guid accountGuid, int movieId) throws AxisFault {
		return new ArrayOfLicence(platform.getActiveLicences(token, accountGuid.getGuid(), movieId));
	}

	/**
	 * Rents each movie item of the purchase item for the account; RentUpdate first drops the
	 * account's earlier licences for that movie. The profile and options are not used by the
	 * stand-in.
	 */
	public void purchaseForAccount(String token, Guid accountGuid, int profileId, int purchaseItemId,
			PurchaseMode purchaseMode, Calendar validUntil, Calendar validSince, String options) throws AxisFault {
		platform.purchase(token, accountGuid.getGuid(), purchaseItemId, PurchaseMode.RentUpdate.equals(purchaseMode), validSince, validUntil);
	}

}
