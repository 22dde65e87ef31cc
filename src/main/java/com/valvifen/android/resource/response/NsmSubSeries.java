/*
 * Holds a result whose data field pairs an int totalcnt with a list of Item entries, each giving a
 * long id, a name, a thumbnail file name and an int ware count. The classes only store what is set
 * and derive nothing, so totalcnt and the list size may differ.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

import java.util.List;

/**
 * 获取子系列信息对象
 */
public class NsmSubSeries extends Result {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data{
        private int totalcnt;
        private List<Item> subseries;

        public int getTotalcnt() {
            return totalcnt;
        }

        public void setTotalcnt(int totalcnt) {
            this.totalcnt = totalcnt;
        }

        public List<Item> getSubseries() {
            return subseries;
        }

        public void setSubseries(List<Item> subseries) {
            this.subseries = subseries;
        }
    }

    /**
     * Carries the same four fields as NsmBookStories.SubSeri under a separate type, so a value of
     * one cannot be assigned to the other without copying field by field.
     */
    public static class Item{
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
