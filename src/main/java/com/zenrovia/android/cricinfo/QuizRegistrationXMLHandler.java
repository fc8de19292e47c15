package com.zenrovia.android.cricinfo;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the register_user reply: success, the new user's uid, or the server's error.
 */
public class QuizRegistrationXMLHandler extends DefaultHandler {
	private boolean success = true;
	private String error;
	private String uid;
	private String buffer;

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public String getUid() {
		return uid;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		buffer = new String(ch, start, length);

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("uid"))
			uid = buffer;

		if (localName.equalsIgnoreCase("success"))
			success = Boolean.parseBoolean(buffer);

		if (localName.equalsIgnoreCase("error"))
			error = buffer;
	}
}
