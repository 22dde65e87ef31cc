/*
 * Pairs an option index with a rating value. The constructor sets both, setters may change either,
 * and neither is range-checked.
 */
package com.valvifen.android.resource.persist;

public class Rating {
	private int optionidx;
	private int rating;

	public Rating(int optionidx, int rating) {
		super();
		this.optionidx = optionidx;
		this.rating = rating;
	}

	public int getOptionidx() {
		return optionidx;
	}

	public void setOptionidx(int optionidx) {
		this.optionidx = optionidx;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

}
