package com.cynoro.virtualticketer.connector.ticket.to;

import java.io.Serializable;
import java.util.Locale;

/**
 * Serializable pair of a content URL and the locale of that content.
 */
public class LocaleUrlTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private Locale locale;

	public LocaleUrlTO(String url, Locale locale) {
		super();
		this.url = url;
		this.locale = locale;
	}

	public String getUrl() {
		return url;
	}

	public Locale getLocale() {
		return locale;
	}

}
