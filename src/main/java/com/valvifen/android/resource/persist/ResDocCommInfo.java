/*
 * Groups a document's shared data as public mutable fields: an author record nested as
 * ResAuthorInfo, plus URLs and counters. Nothing is validated, and authorinfo stays null until a
 * caller assigns one.
 */
package com.valvifen.android.resource.persist;

public class ResDocCommInfo {
    
    public static class ResAuthorInfo {
        public long authoruserid;
        public String authorname;
        public boolean ismine;
        public String authoriconfile;
        public String authordescription;
        public String schoolname;
        public boolean issubscribed;
    }

    public ResAuthorInfo authorinfo;
    public int copyright;
    public long updatetime;
    public String weburl;
    public String shareurl;

    public int favorcnt;
    public int flowercnt;
    public int commentcnt;
    public int sharecnt;
    public int readcnt;
    public int videocnt;
    public long myflowerid;
    public long myfavorid;
}
