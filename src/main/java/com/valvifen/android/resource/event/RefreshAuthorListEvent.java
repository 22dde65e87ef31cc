/*
 * Carries an author user id, a subscribe state and an allrefresh flag. The two constructors give
 * two forms: one sets only the flag, the other sets all three fields.
 */
package com.valvifen.android.resource.event;

public class RefreshAuthorListEvent {

    private long authoruserid;

    private boolean subscribestate;

    private boolean allrefresh;

    /**
     * With this constructor authoruserid stays 0 and subscribestate stays false, the Java
     * defaults, so only allrefresh holds a supplied value.
     */
    public RefreshAuthorListEvent(boolean allrefresh){
        this.allrefresh=allrefresh;

    }

    public RefreshAuthorListEvent(long authoruserid, boolean subscribestate,boolean allrefresh) {
        this.authoruserid = authoruserid;
        this.subscribestate = subscribestate;
        this.allrefresh=allrefresh;
    }

    public long getAuthoruserid() {
        return authoruserid;
    }

    public void setAuthoruserid(long authoruserid) {
        this.authoruserid = authoruserid;
    }

    public boolean isSubscribestate() {
        return subscribestate;
    }

    public void setSubscribestate(boolean subscribestate) {
        this.subscribestate = subscribestate;
    }

    public boolean isAllrefresh() {
        return allrefresh;
    }

    public void setAllrefresh(boolean allrefresh) {
        this.allrefresh = allrefresh;
    }
}
