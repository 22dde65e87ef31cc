/*
 * Holds a result shaped as three nested levels on top of what Result provides: Data carries an int
 * totalcnt and a list of Series, each Series carries its own id, name, count and list of SubSeri,
 * and each SubSeri carries an id, name, thumbnail file name and ware count. Every class only
 * stores what its setters receive and returns it unchanged. Nothing derives or checks any count,
 * so a maintainer reading a total must take it as sent, not as a list size.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

import java.util.List;

/**
 * 获取绘本故事编码对象
 */
public class NsmBookStories extends Result {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Top level of the payload; totalcnt and storyseries are set independently, so a totalcnt of
     * 10 alongside a list of 4 Series is kept exactly as given, and storyseries stays null until
     * setStoryseries is called.
     */
    public static class Data{
        private int totalcnt;
        private List<Series> storyseries;

        public int getTotalcnt() {
            return totalcnt;
        }

        public void setTotalcnt(int totalcnt) {
            this.totalcnt = totalcnt;
        }

        /**
         * Returns the stored list reference itself, so edits made through it change this Data as
         * well.
         */
        public List<Series> getStoryseries() {
            return storyseries;
        }

        public void setStoryseries(List<Series> storyseries) {
            this.storyseries = storyseries;
        }
    }

    /**
     * Middle level: subseriescnt is a plain int beside the subseries list, not computed from it;
     * with a list of 2 SubSeri the count still reads whatever was set, or 0 if never set.
     */
    public static class Series{
        private long seriesid;
        private String seriesname;
        private int subseriescnt;
        private List<SubSeri> subseries;

        public long getSeriesid() {
            return seriesid;
        }

        public void setSeriesid(long seriesid) {
            this.seriesid = seriesid;
        }

        public String getSeriesname() {
            return seriesname;
        }

        public void setSeriesname(String seriesname) {
            this.seriesname = seriesname;
        }

        public int getSubseriescnt() {
            return subseriescnt;
        }

        public void setSubseriescnt(int subseriescnt) {
            this.subseriescnt = subseriescnt;
        }

        public List<SubSeri> getSubseries() {
            return subseries;
        }

        public void setSubseries(List<SubSeri> subseries) {
            this.subseries = subseries;
        }
    }

    /**
     * Leaf level; the same four fields appear in NsmSubSeries.Item, but the two types are
     * unrelated and nothing here converts one into the other.
     */
    public static class SubSeri{
        private long subseriesid;
        private String subseriesname;
        private String thumbfile;
        private int warecnt;

        public long getSubseriesid() {
            return subseriesid;
        }

        public void setSubseriesid(long subseriesid) {
            this.subseriesid = subseriesid;
        }

        public String getSubseriesname() {
            return subseriesname;
        }

        public void setSubseriesname(String subseriesname) {
            this.subseriesname = subseriesname;
        }

        public String getThumbfile() {
            return thumbfile;
        }

        public void setThumbfile(String thumbfile) {
            this.thumbfile = thumbfile;
        }

        public int getWarecnt() {
            return warecnt;
        }

        public void setWarecnt(int warecnt) {
            this.warecnt = warecnt;
        }
    }
}
