/*
 * Holds a key word with its id and search count; only the name has accessors, and the empty
 * constructor leaves every field default.
 */
package com.valvifen.android.resource.persist;

/**
 * A search key word.
 */
public class SearchKeyWord {

	private int kwid;

	private String kwname;

	private int searchcnt;

	public SearchKeyWord() {
	}

	public SearchKeyWord(int kwid, String kwname, int searchcnt) {
		this.kwid = kwid;
		this.kwname = kwname;
		this.searchcnt = searchcnt;
	}

	public String getKwname() {
		return kwname;
	}

	public void setKwname(String kwname) {
		this.kwname = kwname;
	}

}
