package com.zenrovia.android.cricinfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects ranked users as Person objects. When the result tag closes, it appends one extra Person
 * for the requesting user.
 */
public class FetchRanksXMLHandler extends DefaultHandler {

	private ArrayList<Person> personList = new ArrayList<Person>();
	/**
	 * Created up front so that fields set before any user tag have an object to land on.
	 */
	private Person person = new Person();
	boolean success = true;
	String error;
	private String buffer;
	private Integer ownRank;
	private int userAttempts;
	private int minAttempts;

	public void setOwnRank(Integer ownRank) {
		this.ownRank = ownRank;
	}

	public Integer getOwnRank() {
		return ownRank;
	}

	public ArrayList<Person> getPersonList() {
		return personList;
	}

	boolean isSuccess() {
		return success;
	}

	String getError() {
		return error;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The parser may hand an element's text over in several chunks, joined below.
		buffer = "";


		// Each user tag starts a fresh Person, so the entries in personList stay distinct.
		if (localName.equalsIgnoreCase("user"))
			person = new Person();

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

		if (localName.equalsIgnoreCase("name"))
			person.setName(buffer);

		if (localName.equalsIgnoreCase("location"))
			person.setLocation(buffer);
		
		if (localName.equalsIgnoreCase("rank"))
			person.setRank(Integer.parseInt(buffer));
		
		if (localName.equalsIgnoreCase("score"))
			person.setScore(buffer);
		
		if (localName.equalsIgnoreCase("user"))
			personList.add(person);
		
		// The caller's own rank, read outside any user tag.
		if (localName.equalsIgnoreCase("user-rank"))
			ownRank = Integer.parseInt(buffer);
		
		if (localName.equalsIgnoreCase("success"))
			success = Boolean.parseBoolean(buffer);
		
		if (localName.equalsIgnoreCase("error"))
			error = buffer;
		
		if (localName.equalsIgnoreCase("email"))
			person.setEmail(buffer);

		if (localName.equalsIgnoreCase("user-attempts"))
			userAttempts=Integer.parseInt(buffer);
		
		if (localName.equalsIgnoreCase("min-attempts-for-rank"))
			minAttempts=Integer.parseInt(buffer);
		
		// The last list entry holds the caller's rank, with empty strings for the other text
		// fields. Attempt counts come from the latest user-attempts and min-attempts-for-rank
		// tags, and are zero if those tags are absent. An error reply carries no user-rank and
		// adds no entry.
		if (localName.equalsIgnoreCase("result") && ownRank != null) {

			// An unranked user (-1) also carries the attempt counts
			if (ownRank == -1)
				personList.add(new Person("", "", ownRank, "", "",userAttempts,minAttempts));
			else
				personList.add(new Person("", "", ownRank, "", ""));
		}

	}
}
