/*
 * Holds a person's name, location, score text, email, two attempt counts and a rank, and orders
 * instances by rank alone, smallest first.
 */
package com.zenrovia.android.cricinfo;

public class Person implements Comparable<Person>{
	private String mName;
	private String mLocation;
	private String mScore;
	private String mEmail;
    private int userAttempts;
	private int minAttempts;
	/**
	 * Boxed so comparison can go through Integer.compareTo; a null rank on either side makes
	 * compareTo throw a NullPointerException.
	 */
	private Integer mRank;

	public void setName(String v) {
		mName = v;
	}

	public String getName() {
		return mName;
	}

	public void setLocation(String v) {
		mLocation = v;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setRank(Integer v) {
		mRank = v;
	}

	public Integer getRank() {
		return mRank;
	}

	@Override
	public int compareTo(Person object) {
		return getRank().compareTo(object.getRank());
	}

	/**
	 * The default rank of 100 makes an entry built this way sort after any entry with a rank below
	 * 100.
	 */
	Person() {
		setName("");
		setLocation("");
		setRank(100);
		setScore("");
		setUserAttempts(0);
		setMinAttempts(0);
	}

	/**
	 * Both attempt counts start at zero here; the seven-argument form is the only constructor that
	 * sets them explicitly.
	 */
	Person(String name, String location, Integer rank, String score, String email) {
		setName(name);
		setLocation(location);
		setRank(rank);
		setScore(score);
		setEmail(email);
		setUserAttempts(0);
		setMinAttempts(0);
	}

	Person(String name, String location, Integer rank, String score, String email, int userAttempts, int minAttempts) {
		setName(name);
		setLocation(location);
		setRank(rank);
		setScore(score);
		setEmail(email);
		setUserAttempts(userAttempts);
		setMinAttempts(minAttempts);
	}

	public void setScore(String mScore) {
		this.mScore = mScore;
	}

	public String getScore() {
		return mScore;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getEmail() {
		return mEmail;
	}

    public void setUserAttempts(int userAttempts) {
        this.userAttempts = userAttempts;
    }

    public int getUserAttempts() {
        return userAttempts;
    }

    public void setMinAttempts(int minAttempts) {
        this.minAttempts = minAttempts;
    }

    public int getMinAttempts() {
        return minAttempts;
    }
}
