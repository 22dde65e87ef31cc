/*
 * Holds one author's profile for subscription lists: id, name, school, description, icon file,
 * subscriber count and a subscribed flag, each behind a plain getter and setter.
 */
package com.valvifen.android.resource.persist;

public class SubscribeAuthor {
    private long authoruserid;
    private String authorname;
    private String schoolname;
    private String description;
    private String iconfile;
    /**
     * subcount only changes through setSubcount; nothing here adjusts it when issubscribed
     * changes.
     */
    private long subcount;
    private boolean issubscribed;


    public long getAuthoruserid() {
        return authoruserid;
    }

    public void setAuthoruserid(long authoruserid) {
        this.authoruserid = authoruserid;
    }

    public String getAuthorname() {
        return authorname;
    }

    public void setAuthorname(String authorname) {
        this.authorname = authorname;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconfile() {
        return iconfile;
    }

    public void setIconfile(String iconfile) {
        this.iconfile = iconfile;
    }

    public long getSubcount() {
        return subcount;
    }

    public void setSubcount(long subcount) {
        this.subcount = subcount;
    }

    /**
     * The getter is named issubscribed() and the setter takes isSubscribe; both reach the same
     * issubscribed field, which starts false.
     */
    public boolean issubscribed() {
        return issubscribed;
    }

    public void setIssubscribed(boolean isSubscribe) {
        this.issubscribed = isSubscribe;
    }
}
