/*
 * Holds a resource-list result: Data pairs an int total count with a list of DocItem entries, and
 * each DocItem gathers a document's text, links, counters, per-user ids, display settings, tag and
 * category lists, pictures and author details. DocItem can only be built through its 23-argument
 * constructor, which fills most fields; the author id, name, description and icon file and the
 * subscription flag are left out of it and must be set afterwards through setters. Nothing here
 * checks, derives or copies any value.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.persist.ResourceItem;

import java.util.List;

/**
 * 获取家校宝资源库内容对象
 */
public class PSKBResourceList extends Result{
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * totalcnt and docs are set separately; a totalcnt of 50 with a docs list of 20 is kept as
     * given.
     */
    public static class Data{
        private int totalcnt;
        private List<DocItem> docs;

        public int getTotalcnt() {
            return totalcnt;
        }

        public void setTotalcnt(int totalcnt) {
            this.totalcnt = totalcnt;
        }

        public List<DocItem> getDocs() {
            return docs;
        }

        public void setDocs(List<DocItem> docs) {
            this.docs = docs;
        }
    }

    /**
     * DocItem declares no no-arg constructor, so every instance comes from the constructor below
     * with all 23 values supplied at once.
     */
    public static class DocItem{
        /**
         * The element type is ResourceItem.PicItem from the persist package, so this list shares
         * its picture type with that class instead of declaring its own.
         */
        private List<ResourceItem.PicItem> pictures;
        private String content;
        private String format;
        private String iconfile;
        private int commentcnt;
        private int flowercnt;
        /**
         * myfavorid and myflowerid are plain ints stored as given; no value of them is treated
         * specially in this class.
         */
        private int myfavorid;
        private int myflowerid;
        private int showstyle;
        private String type;
        private int doctype;
        private String redirect;
        private String title;
        private long updatetime;
        private String weburl;
        private String brief;
        private String shareurl;
        /**
         * resid is an int, while updatetime is the only long field in DocItem.
         */
        private int resid;
        private List<String> alltags;
        private List<String> allcats;
        private int readcnt;
        private int favorcnt;
        /**
         * issubscribed and the four author fields after it are not constructor parameters, so
         * after construction they hold false, null or 0 until their setters run.
         */
        private boolean issubscribed;
        private String authordescription;
        private String authoriconfile;
        private int authoruserid;
        private String authorname;

        /**
         * authorschool is the only author field the constructor takes, as its last parameter.
         */
        private String authorschool;

        /**
         * Parameters arrive in a different order from the field declarations, with nine int
         * parameters spread among them (readcnt, favorcnt, resid, flowercnt, commentcnt,
         * myfavorid, myflowerid, doctype, showstyle); since the compiler cannot tell same-typed
         * arguments apart, passing flowercnt where commentcnt belongs compiles and silently swaps
         * the two counts. The three list arguments are stored as references, so later changes to
         * those lists show up here.
         */
        public DocItem(int readcnt, int favorcnt, int resid, List<String> alltags, int flowercnt,
                       int commentcnt, String title, long updatetime, String weburl, String brief,
                       List<String> allcats, String iconfile, String format, String content,
                       int myfavorid, int myflowerid, String type, String shareurl,
                       int doctype, int showstyle, String redirect,
                       List<ResourceItem.PicItem> pictures,String authorschool) {
            this.readcnt = readcnt;
            this.favorcnt = favorcnt;
            this.resid = resid;
            this.alltags = alltags;
            this.flowercnt = flowercnt;
            this.commentcnt = commentcnt;
            this.title = title;
            this.updatetime = updatetime;
            this.weburl = weburl;
            this.brief = brief;
            this.allcats = allcats;
            this.iconfile = iconfile;
            this.format = format;
            this.content = content;
            this.myfavorid = myfavorid;
            this.myflowerid = myflowerid;
            this.type = type;
            this.shareurl = shareurl;
            this.doctype = doctype;
            this.showstyle = showstyle;
            this.redirect = redirect;
            this.pictures = pictures;
            this.authorschool = authorschool;
        }

        public int getReadcnt() {
            return readcnt;
        }

        public void setReadcnt(int readcnt) {
            this.readcnt = readcnt;
        }

        public int getFavorcnt() {
            return favorcnt;
        }

        public void setFavorcnt(int favorcnt) {
            this.favorcnt = favorcnt;
        }

        public int getResid() {
            return resid;
        }

        public void setResid(int resid) {
            this.resid = resid;
        }

        /**
         * Like the other list getters, this returns the stored reference, so a caller editing the
         * returned list changes this DocItem too.
         */
        public List<String> getAlltags() {
            return alltags;
        }

        public void setAlltags(List<String> alltags) {
            this.alltags = alltags;
        }

        public int getFlowercnt() {
            return flowercnt;
        }

        public void setFlowercnt(int flowercnt) {
            this.flowercnt = flowercnt;
        }

        public int getCommentcnt() {
            return commentcnt;
        }

        public void setCommentcnt(int commentcnt) {
            this.commentcnt = commentcnt;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(long updatetime) {
            this.updatetime = updatetime;
        }

        public String getWeburl() {
            return weburl;
        }

        public void setWeburl(String weburl) {
            this.weburl = weburl;
        }

        public String getBrief() {
            return brief;
        }

        public void setBrief(String brief) {
            this.brief = brief;
        }

        public List<String> getAllcats() {
            return allcats;
        }

        public void setAllcats(List<String> allcats) {
            this.allcats = allcats;
        }

        public String getIconfile() {
            return iconfile;
        }

        public void setIconfile(String iconfile) {
            this.iconfile = iconfile;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getMyfavorid() {
            return myfavorid;
        }

        public void setMyfavorid(int myfavorid) {
            this.myfavorid = myfavorid;
        }

        public int getMyflowerid() {
            return myflowerid;
        }

        public void setMyflowerid(int myflowerid) {
            this.myflowerid = myflowerid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getShareurl() {
            return shareurl;
        }

        public void setShareurl(String shareurl) {
            this.shareurl = shareurl;
        }

        public List<ResourceItem.PicItem> getPictures() {
            return pictures;
        }

        public void setPictures(List<ResourceItem.PicItem> pictures) {
            this.pictures = pictures;
        }

        public int getShowstyle() {
            return showstyle;
        }

        public void setShowstyle(int showstyle) {
            this.showstyle = showstyle;
        }

        public int getDoctype() {
            return doctype;
        }

        public void setDoctype(int doctype) {
            this.doctype = doctype;
        }

        public String getRedirect() {
            return redirect;
        }

        public void setRedirect(String redirect) {
            this.redirect = redirect;
        }

        public int getAuthoruserid() {
            return authoruserid;
        }

        public void setAuthoruserid(int authoruserid) {
            this.authoruserid = authoruserid;
        }

        public String getAuthorname() {
            return authorname;
        }

        public void setAuthorname(String authorname) {
            this.authorname = authorname;
        }

        public String getAuthordescription() {
            return authordescription;
        }

        public void setAuthordescription(String authordescription) {
            this.authordescription = authordescription;
        }

        public String getAuthoriconfile() {
            return authoriconfile;
        }

        public void setAuthoriconfile(String authoriconfile) {
            this.authoriconfile = authoriconfile;
        }

        public boolean isIssubscribed() {
            return issubscribed;
        }

        public void setIssubscribed(boolean issubscribed) {
            this.issubscribed = issubscribed;
        }

        public String getAuthorschool() {
            return authorschool;
        }

        public void setAuthorschool(String authorschool) {
            this.authorschool = authorschool;
        }
    }
}
