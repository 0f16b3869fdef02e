/*
 * Its data types have package-private constructors and only getters, so only the platform fills
 * them. getMoviePurchaseDetails turns a platform null into null, while getMovieItem returns the
 * platform's result or fault as it is.
 */
package com.interoud.swisstv;

import java.util.Calendar;

import org.apache.axis2.AxisFault;

/**
 * STAND-IN, not the SwissTV client: the Catalog service, answered by the in-memory SwissTVPlatform
 * from the catalogue in its data file. Only the members that SwissTVTicketDAO calls.
 */
public class CatalogStub extends PlatformStub {

	public CatalogStub(String endpoint) throws AxisFault {
		super(endpoint);
	}

	public static class Guid extends PlatformGuid {
	}

	public enum PurchaseItemType {
		MovieSingle;

		public String getValue() { return name(); }
	}

	public static class EncodingType {
		private String name;
		private String urlMask;

		EncodingType(String name, String urlMask) { this.name = name; this.urlMask = urlMask; }
		public String getName() { return name; }
		public String getUrlMask() { return urlMask; }
	}

	public static class Movieitemencoding {
		private EncodingType encodingType;
		private String fileLink;

		Movieitemencoding(EncodingType encodingType, String fileLink) { this.encodingType = encodingType; this.fileLink = fileLink; }
		public EncodingType getEncodingType() { return encodingType; }
		public String getFileLink() { return fileLink; }
	}

	public static class ArrayOfMovieitemencoding {
		private Movieitemencoding[] movieitemencoding;

		ArrayOfMovieitemencoding(Movieitemencoding[] movieitemencoding) { this.movieitemencoding = movieitemencoding; }
		public Movieitemencoding[] getMovieitemencoding() { return movieitemencoding; }
	}

	public static class LocalizedMovie {
		private int languageID;

		LocalizedMovie(int languageID) { this.languageID = languageID; }
		public int getLanguageID() { return languageID; }
	}

	public static class MovieItem {
		final String guid;
		private LocalizedMovie localizedMovie;
		private String fileLink;
		private ArrayOfMovieitemencoding encodings;

		MovieItem(String guid, int languageID, String fileLink, Movieitemencoding[] encodings) {
			this.guid = guid;
			this.localizedMovie = new LocalizedMovie(languageID);
			this.fileLink = fileLink;
			this.encodings = new ArrayOfMovieitemencoding(encodings);
		}
		public LocalizedMovie getLocalizedMovie() { return localizedMovie; }
		public String getFileLink() { return fileLink; }
		public ArrayOfMovieitemencoding getEncodings() { return encodings; }
	}

	public static class ArrayOfMovieItem {
		private MovieItem[] movieItem;

		ArrayOfMovieItem(MovieItem[] movieItem) { this.movieItem = movieItem; }
		public MovieItem[] getMovieItem() { return movieItem; }
	}

	public static class PurchaseItem {
		private int id;
		private PurchaseItemType type;
		private Calendar dateESTAvailability;
		private Calendar dateESTExpiry;
		private ArrayOfMovieItem movieItems;

		PurchaseItem(int id, PurchaseItemType type, Calendar dateESTAvailability, Calendar dateESTExpiry, MovieItem[] movieItems) {
			this.id = id;
			this.type = type;
			this.dateESTAvailability = dateESTAvailability;
			this.dateESTExpiry = dateESTExpiry;
			this.movieItems = new ArrayOfMovieItem(movieItems);
		}
		public int getID() { return id; }
		public PurchaseItemType getType() { return type; }
		public Calendar getDateESTAvailability() { return dateESTAvailability; }
		public Calendar getDateESTExpiry() { return dateESTExpiry; }
		public ArrayOfMovieItem getMovieItems() { return movieItems; }
	}

	public static class ArrayOfPurchaseItem {
		private PurchaseItem[] purchaseItem;

		ArrayOfPurchaseItem(PurchaseItem[] purchaseItem) { this.purchaseItem = purchaseItem; }
		public PurchaseItem[] getPurchaseItem() { return purchaseItem; }
	}

	public static class MoviePurchaseDetails {
		private ArrayOfPurchaseItem purchaseItems;

		MoviePurchaseDetails(PurchaseItem[] purchaseItems) { this.purchaseItems = new ArrayOfPurchaseItem(purchaseItems); }
		public ArrayOfPurchaseItem getPurchaseItems() { return purchaseItems; }
	}

	/**
	 * @return The catalogue's movie item for that guid, or AxisFault for one it lacks
	 */
	public MovieItem getMovieItem(String token, Guid movieItemGuid) throws AxisFault {
		return platform.getMovieItem(token, movieItemGuid.getGuid());
	}

	/**
	 * @return The movie's purchase items, or null for a movie the catalogue lacks
	 */
	public MoviePurchaseDetails getMoviePurchaseDetails(String token, int movieId) throws AxisFault {
		PurchaseItem[] purchaseItems = platform.getPurchaseItems(token, movieId);
		return (purchaseItems == null) ? null : new MoviePurchaseDetails(purchaseItems);
	}

}
