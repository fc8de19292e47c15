/*
 * Parses an XML reply listing a user's answered questions into Quiz objects as a SAX parser
 * streams it. A question start tag begins a new Quiz. The question text, the answers, the given
 * and correct answers, the is-correct flag and the score are set as their end tags arrive, and the
 * question end tag appends the Quiz to the list. count stays -1 when the reply has no count tag.
 */
package com.zenrovia.android.cricinfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FetchResultsXMLHandler extends DefaultHandler {
	private ArrayList<Quiz> quizList = new ArrayList<Quiz>();
	/**
	 * Starts non-null, so tags that appear before the first question write into a Quiz that the
	 * first question tag replaces.
	 */
	private Quiz quiz = new Quiz();
	private int count = -1;
	boolean success = true;
	String error;
	private String buffer;
	private String tempAnswer;

	public int getCount() {
		return count;
	}

	public ArrayList<Quiz> getQuizList() {

		return quizList;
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

		if (localName.equalsIgnoreCase("text")) {
			quiz.setQuestion(buffer);
		}

		if (localName.equalsIgnoreCase("answers")) {
			tempAnswer = buffer;
			// Uses the same three-underscore split as the question list, but here the given and
			// correct answers are then stored as text rather than as an index.
			String s[] = tempAnswer.split("___");
			quiz.setAnswers(new ArrayList<String>(Arrays.asList(s)));
		}

		if (localName.equalsIgnoreCase("answer")) {
			quiz.setGivenAnswerString(buffer);

		}
		if (localName.equalsIgnoreCase("correct-answer")) {
			quiz.setCorrectAnswerString(buffer);
		}

		if (localName.equalsIgnoreCase("is-correct")) {
			// Only the text true, in any case, gives true; any other text, including empty, gives
			// false.
			quiz.setCorrect(Boolean.parseBoolean(buffer));
		}
		if (localName.equalsIgnoreCase("score")) {
			quiz.setScore(buffer);
		}

		if (localName.equalsIgnoreCase("question"))
			quizList.add(quiz);

		if (localName.equalsIgnoreCase("count"))
			count = Integer.parseInt(buffer);

		if (localName.equalsIgnoreCase("success"))
			success = Boolean.parseBoolean(buffer);

		if (localName.equalsIgnoreCase("error")) {
			error = buffer;
		}

	}
}
