package com.valvifen.android.resource.event;

/**
 * Credits earned by a share, shown as a toast.
 */
public class ShareScoreEvent {

	private int score;

	/**
	 * The score is kept as given; zero or negative values are not rejected.
	 */
	public ShareScoreEvent(int score) {
		this.score = score;
	}

	public int getScore() {
		return score;
	}

}
