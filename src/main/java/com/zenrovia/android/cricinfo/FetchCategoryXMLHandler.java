/*
 * Collects question categories from an XML reply as a SAX parser streams it. startElement clears
 * the text buffer, characters appends to it, and endElement stores the text in whichever field the
 * closing tag names. Each closing question-category tag turns the fields gathered so far into a
 * new Category and appends it to the list. Fields are not reset between categories, so a category
 * missing a tag inherits the previous category's value. The list is complete only after parsing
 * ends.
 */
package com.zenrovia.android.cricinfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FetchCategoryXMLHandler extends DefaultHandler {
	private boolean success = true;
	private String error;

	private String buffer;
	private String id, name, imageUrl;
	int total, played, remaining;
	ArrayList<Category> categoryList = new ArrayList<Category>();

	ArrayList<Category> getCategoryList() {
		return categoryList;
	}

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

		// Chunks are joined from the element's start, so each end tag reads its own text.
		buffer += new String(ch, start, length);

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("id")) {
			id = buffer;
		}
		if (localName.equalsIgnoreCase("name"))
			name = buffer;

		// Child tags close before their parent, so for
		// <question-category><name>A</name>...</question-category> the name field is already A
		// here.
		if (localName.equalsIgnoreCase("question-category")) {
			categoryList.add(new Category(name, id, imageUrl, total, played,
					remaining));

		}

		if (localName.equalsIgnoreCase("success")) {
			success = Boolean.parseBoolean(buffer);

		}
		if (localName.equalsIgnoreCase("error")) {
			error = buffer;

		}

		if (localName.equalsIgnoreCase("image-url")) {
			imageUrl = buffer;
		}

		if (localName.equalsIgnoreCase("total")) {
			// Integer.parseInt throws NumberFormatException on empty, padded or non-numeric text,
			// and that stops the parse.
			total = Integer.parseInt(buffer);
		}

		if (localName.equalsIgnoreCase("played")) {
			played = Integer.parseInt(buffer);
		}

		if (localName.equalsIgnoreCase("remaining")) {
			remaining = Integer.parseInt(buffer);
		}
	}
}
