/*
 * Pairs a count with an ArrayList of the persist package's WeiKeScoreInfo, not WKScoreData's
 * nested type; the getter returns the very list the setter stored.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.WeiKeScoreInfo;

import java.util.ArrayList;

public class WeiKeScoreInfoListData {
    private int totalcnt;
    private ArrayList<WeiKeScoreInfo> scores;

    public int getTotalcnt() {
        return totalcnt;
    }

    public void setTotalcnt(int totalcnt) {
        this.totalcnt = totalcnt;
    }

    public ArrayList<WeiKeScoreInfo> getScores() {
        return scores;
    }

    public void setScores(ArrayList<WeiKeScoreInfo> scores) {
        this.scores = scores;
    }
}
