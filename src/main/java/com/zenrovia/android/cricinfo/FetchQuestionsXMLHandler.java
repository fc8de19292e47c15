/*
 * Builds a list of Quiz objects from a question-list XML reply streamed by a SAX parser. Opening a
 * question tag starts a fresh Quiz, each closing child tag writes its text into that Quiz, and the
 * closing question tag appends it to the list. success starts true and is set from each success
 * tag, ending false whenever that text is anything but true in any case. error stays null unless
 * an error tag appears.
 */
package com.zenrovia.android.cricinfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FetchQuestionsXMLHandler extends DefaultHandler {

	private ArrayList<Quiz> quizList = new ArrayList<Quiz>();
	private Quiz quiz;
	private boolean success = true;
	private String error;
	private String buffer;
	private String tempAnswer;

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	ArrayList<Quiz> getQuizList() {
		return quizList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The parser may hand an element's text over in several chunks, joined below.
		buffer = "";
		if (localName.equalsIgnoreCase("question"))
			quiz = new Quiz();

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
		if (localName.equalsIgnoreCase("answers")) {
			tempAnswer = buffer;
			// Answers arrive as one string split on three underscores, so "A___B___C" gives three
			// choices. Trailing empty pieces are dropped by split.
			String s[] = tempAnswer.split("___");
			quiz.setAnswers(new ArrayList<String>(Arrays.asList(s)));
		}
		if (localName.equalsIgnoreCase("correct-answer"))
			quiz.setCorrectAnswer(Integer.parseInt(buffer));
		if (localName.equalsIgnoreCase("id"))
			quiz.setId(Integer.parseInt(buffer));
		if (localName.equalsIgnoreCase("text"))
			quiz.setQuestion(buffer);
		if (localName.equalsIgnoreCase("question-category-id"))
			quiz.setCategory(Integer.parseInt(buffer));
		if (localName.equalsIgnoreCase("question"))
			quizList.add(quiz);
		if (localName.equalsIgnoreCase("success")) {
			success = Boolean.parseBoolean(buffer);

		}
		if (localName.equalsIgnoreCase("error")) {
			error = buffer;

		}

	}
}
