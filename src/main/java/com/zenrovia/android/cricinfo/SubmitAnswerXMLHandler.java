/*
 * Gathers each element's text into buffer, which is emptied at every start tag and extended by
 * every characters chunk, and at the matching end tag copies it into success or error. A subclass
 * reads buffer in its own endElement after calling super, as the registration reply reader does
 * for uid.
 */
package com.zenrovia.android.cricinfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the submit_answers reply: success, or the server's error.
 */
public class SubmitAnswerXMLHandler extends DefaultHandler {
	/**
	 * Stays true when no success element arrives; parseBoolean turns any text other than true, in
	 * any case, into false.
	 */
	private boolean success = true;
	private String error;
	protected String buffer;

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The parser may hand an element's text over in several chunks, joined below.
		buffer = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		buffer += new String(ch, start, length);

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("success"))
			success = Boolean.parseBoolean(buffer);

		if (localName.equalsIgnoreCase("error"))
			error = buffer;
	}
}
