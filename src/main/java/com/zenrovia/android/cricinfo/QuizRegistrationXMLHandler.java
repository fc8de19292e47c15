package com.zenrovia.android.cricinfo;

import org.xml.sax.SAXException;

/**
 * Reads the register_user reply: success or the server's error as a submit_answers reply
 * does, and the new user's uid.
 */
public class QuizRegistrationXMLHandler extends SubmitAnswerXMLHandler {
	private String uid;

	public String getUid() {
		return uid;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("uid"))
			uid = buffer;
	}
}
