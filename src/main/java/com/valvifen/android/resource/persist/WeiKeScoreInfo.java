/*
 * Holds one learner's score summary: an id, a result link, chapter progress counts, a gap score, a
 * join time, a flower flag and an Owner userinfo object, each with a direct getter and setter.
 */
package com.valvifen.android.resource.persist;

public class WeiKeScoreInfo {
    private long id;
    private String learnresulturl;
    /**
     * The finished and total chapter counts are stored separately. Nothing enforces finished <=
     * total and no percentage is derived here, so callers dividing them must handle a total of
     * zero.
     */
    private int    chapterFinishCnt;
    private int    chapterTotalCnd;
    private int    gapscore;
    private long   jointime;
    private boolean isflower;
    private Owner userinfo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Owner getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(Owner userinfo) {
        this.userinfo = userinfo;
    }

    public String getLearnresulturl() {
        return learnresulturl;
    }

    public void setLearnresulturl(String learnresulturl) {
        this.learnresulturl = learnresulturl;
    }

    public int getChapterFinishCnt() {
        return chapterFinishCnt;
    }

    public void setChapterFinishCnt(int chapterFinishCnt) {
        this.chapterFinishCnt = chapterFinishCnt;
    }

    public int getChapterTotalCnd() {
        return chapterTotalCnd;
    }

    public void setChapterTotalCnd(int chapterTotalCnd) {
        this.chapterTotalCnd = chapterTotalCnd;
    }

    public int getGapscore() {
        return gapscore;
    }

    public void setGapscore(int gapscore) {
        this.gapscore = gapscore;
    }

    public long getJointime() {
        return jointime;
    }

    public void setJointime(long jointime) {
        this.jointime = jointime;
    }

    /**
     * The getter is isflower(), matching the field name, and it returns false until setIsflower
     * sets it.
     */
    public boolean isflower() {
        return isflower;
    }

    public void setIsflower(boolean isflower) {
        this.isflower = isflower;
    }
}
