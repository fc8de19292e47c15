/*
 * Serializable value object for one quiz question. It holds the question text and date, the list
 * of answer strings and the index of the correct one, and the answer the user gave as both an
 * index and a string. It also holds a category, an id, a score string and solved and correct
 * flags. All state is read and written through plain accessors, and indexes are stored as given
 * without being checked against the answer list.
 */
package com.zenrovia.android.cricinfo;

import java.io.Serializable;
import java.util.ArrayList;

public class Quiz implements Serializable {
        /**
         * A fixed serialVersionUID keeps earlier serialized instances readable as long as later
         * field changes stay compatible under Java serialization rules.
         */
        private static final long serialVersionUID = -164708370616997983L;
        private String mQuestion, mScore;
        private String mDate;
        private boolean mSolved, mCorrect;
		private ArrayList<String> mAnswers;
        private int mCorrectAnswer, mGivenAnswer, mCategory;
        private int mId;
		private String mGivenAnswerString, mCorrectAnswerString;

        /**
         * The correct answer defaults to -1, so it matches no index into the answer list, while
         * the given answer defaults to 0; the flags start false and mScore stays null.
         */
        Quiz() {
                mQuestion = "";
                mDate = "";
                mAnswers = new ArrayList<String>();
                mCorrectAnswer = -1;
                mGivenAnswer = 0;
                mCategory = 0;
                mGivenAnswerString = "";
                mCorrectAnswerString = "";
                mId = 0;
                
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes to that list show up here;
         * category, id, given answer and the two answer strings keep Java defaults (0 and null).
         */
        Quiz(String question, String date, ArrayList<String> Answer,
                        int answer) {
                mQuestion = question;
                mDate = date;
                mAnswers = Answer;
                mCorrectAnswer = answer;
        }

        public String getQuestion() {
                return mQuestion;
        }

        public void setQuestion(String question) {
                mQuestion = question;
        }

        public String getDate() {
                return mDate;
        }

        public void setDate(String date) {
                mDate = date;
        }

        /**
         * Returns the internal list, so callers that change it change the stored answers directly.
         */
        public ArrayList<String> getAnswers() {
                return mAnswers;
        }

        public void setAnswers(ArrayList<String> Answer) {
                mAnswers = Answer;
        }

        public void setCorrectAnswer(int answer) {
                mCorrectAnswer = answer;
        }

        public int getCorrectAnswer() {
                return mCorrectAnswer;
        }

        public void setSolved(boolean solved) {
                mSolved = solved;
        }

        public boolean isSolved() {
                return mSolved;
        }

        public void setCategory(int category) {
                mCategory = category;
        }

        public int getCategory() {
                return mCategory;
        }

        public void setId(int mId) {
                this.mId = mId;
        }

        public int getId() {
                return mId;
        }

        public void setGivenAnswer(int mGivenAnswer) {
                this.mGivenAnswer = mGivenAnswer;
        }

        public int getGivenAnswer() {
                return mGivenAnswer;
        }

        public void setCorrect(boolean correct) {
                this.mCorrect = correct;
        }

        public boolean isCorrect() {
                return mCorrect;
        }

		/**
		 * The string forms of the correct and given answers are stored separately from the indexes
		 * and are never derived from mAnswers in this class.
		 */
		public void setCorrectAnswerString(String mCorrectAnswerString) {
			this.mCorrectAnswerString = mCorrectAnswerString;
		}

		public String getCorrectAnswerString() {
			return mCorrectAnswerString;
		}

		public void setGivenAnswerString(String mGivenAnswerString) {
			this.mGivenAnswerString = mGivenAnswerString;
		}

		public String getGivenAnswerString() {
			return mGivenAnswerString;
		}

		public void setScore(String mScore) {
			this.mScore = mScore;
		}

		public String getScore() {
			return mScore;
		}
}
