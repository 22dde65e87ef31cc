/*
 * Holds a banner list result: Data pairs a totalcnt with a list of Item banners, and each Item
 * carries an int id, title, thumbnail file, link type, web URL, resource type, resource id and
 * redirect string. The classes only store what is set and choose nothing based on linktype or
 * restype.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

import java.util.List;

/**
 * 获取最新opoop列表（达人秀banner）对象
 */
public class ResourcePostersLasest extends Result{
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data{
        /**
         * totalcnt here is a long, whereas the Data classes of NsmBookStories, NsmStoryWares,
         * NsmSubSeries, NsmUsersContacts, NsmUsersLastNotice and PSKBResourceList hold it as an
         * int; a value such as 3000000000 fits here but needs a narrowing cast to go into one of
         * those.
         */
        private long totalcnt;
        private List<Item> banners;

        public long getTotalcnt() {
            return totalcnt;
        }

        public void setTotalcnt(long totalcnt) {
            this.totalcnt = totalcnt;
        }

        public List<Item> getBanners() {
            return banners;
        }

        public void setBanners(List<Item> banners) {
            this.banners = banners;
        }
    }

    public static class Item{
        private int banid;
        private String title;
        private String thumbfile;
        /**
         * linktype and restype are plain ints; the class keeps weburl, resid and redirect side by
         * side without checking which of them a given linktype or restype goes with, so all three
         * may be set at once.
         */
        private int linktype;
        private String weburl;
        private int restype;

        //分享资源的详情
        private int resid;
        //跳转分享资源详情的重定向连接
        private String redirect;

        public int getBanid() {
            return banid;
        }

        public void setBanid(int banid) {
            this.banid = banid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getThumbfile() {
            return thumbfile;
        }

        public void setThumbfile(String thumbfile) {
            this.thumbfile = thumbfile;
        }

        public int getLinktype() {
            return linktype;
        }

        public void setLinktype(int linktype) {
            this.linktype = linktype;
        }

        public String getWeburl() {
            return weburl;
        }

        public void setWeburl(String weburl) {
            this.weburl = weburl;
        }

        public int getRestype() {
            return restype;
        }

        public void setRestype(int restype) {
            this.restype = restype;
        }

        public int getResid() {
            return resid;
        }

        public void setResid(int resid) {
            this.resid = resid;
        }

        public String getRedirect() {
            return redirect;
        }

        public void setRedirect(String redirect) {
            this.redirect = redirect;
        }
    }
}
