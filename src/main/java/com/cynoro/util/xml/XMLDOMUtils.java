package com.cynoro.util.xml;

import com.cynoro.util.exceptions.InternalErrorException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML DOM parsing.
 */
public final class XMLDOMUtils {

	private XMLDOMUtils() {}

	/**
	 * @param inputStream The XML text
	 * @return The parsed document
	 * @throws IOException On a read error
	 * @throws InternalErrorException When the text is no well-formed XML
	 */
	public static Document getDocument(InputStream inputStream) throws IOException, InternalErrorException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
		} catch (ParserConfigurationException pce) {
			throw new InternalErrorException(pce);
		} catch (SAXException se) {
			throw new InternalErrorException(se);
		}
	}

}
