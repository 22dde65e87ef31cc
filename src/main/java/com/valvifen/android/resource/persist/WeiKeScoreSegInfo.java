/*
 * Holds score data for one segment: ids, title, exam score and a list of assignment score entries,
 * with direct getters and setters.
 */
package com.valvifen.android.resource.persist;

import java.util.ArrayList;

public class WeiKeScoreSegInfo {
    /**
     * segid, paperid and paperresultid are int here, whereas the same-named fields in
     * RspGetWeikeDataInfo are long, so copying them across needs a narrowing cast.
     */
    private int segid;
    private String segtitle;
    private int paperid;
    private int paperresultid;
    private int examscore;
    private ArrayList<WeikeScoreAssignInfo> assigninfo;

    public int getSegid() {
        return segid;
    }

    public void setSegid(int segid) {
        this.segid = segid;
    }

    public String getSegtitle() {
        return segtitle;
    }

    public void setSegtitle(String segtitle) {
        this.segtitle = segtitle;
    }

    public int getPaperid() {
        return paperid;
    }

    public void setPaperid(int paperid) {
        this.paperid = paperid;
    }

    public int getPaperresultid() {
        return paperresultid;
    }

    public void setPaperresultid(int paperresultid) {
        this.paperresultid = paperresultid;
    }

    public int getExamscore() {
        return examscore;
    }

    public void setExamscore(int examscore) {
        this.examscore = examscore;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public ArrayList<WeikeScoreAssignInfo> getAssigninfo() {
        return assigninfo;
    }

    public void setAssigninfo(ArrayList<WeikeScoreAssignInfo> assigninfo) {
        this.assigninfo = assigninfo;
    }
}
