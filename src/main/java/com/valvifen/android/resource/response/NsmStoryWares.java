/*
 * Holds a result whose data field carries a total count, a sub-series name and a list of StoryWare
 * entries, each with a long id, a name and two file-name strings. Data and StoryWare only store
 * and return what their setters receive, starting from 0 and null before anything is set.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

import java.util.List;

/**
 * 绘本获取资源对象
 */
public class NsmStoryWares extends Result {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data{
        /**
         * totalcnt is not computed from storywares; a value of 12 with 5 listed wares is kept
         * unchanged.
         */
        private int totalcnt;
        private String subseriesname;
        private List<StoryWare> storywares;

        public int getTotalcnt() {
            return totalcnt;
        }

        public void setTotalcnt(int totalcnt) {
            this.totalcnt = totalcnt;
        }

        public String getSubseriesname() {
            return subseriesname;
        }

        public void setSubseriesname(String subseriesname) {
            this.subseriesname = subseriesname;
        }

        public List<StoryWare> getStorywares() {
            return storywares;
        }

        public void setStorywares(List<StoryWare> storywares) {
            this.storywares = storywares;
        }
    }

    /**
     * thumbfile and warefile are separate strings with no link enforced between them, so either
     * may be null while the other is set.
     */
    public static class StoryWare{
        private long wareid;
        private String warename;
        private String thumbfile;
        private String warefile;

        public long getWareid() {
            return wareid;
        }

        public void setWareid(long wareid) {
            this.wareid = wareid;
        }

        public String getWarename() {
            return warename;
        }

        public void setWarename(String warename) {
            this.warename = warename;
        }

        public String getThumbfile() {
            return thumbfile;
        }

        public void setThumbfile(String thumbfile) {
            this.thumbfile = thumbfile;
        }

        public String getWarefile() {
            return warefile;
        }

        public void setWarefile(String warefile) {
            this.warefile = warefile;
        }
    }
}
