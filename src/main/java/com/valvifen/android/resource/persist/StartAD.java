/*
 * Stores one start-screen ad record through the cc.zuv database annotations, with id as the key
 * field. Its fields form three groups. The a-prefixed resource fields go with the downed flag. The
 * link group matches ResLinkInfo's five fields. The ad group matches ResSpecStartAdInfo except for
 * its four ios file fields. Every accessor reads or writes one field directly, with no conversion
 * or checks.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

@Table(name = "tbl_startad_1")
public class StartAD {
    /**
     * The annotated key is id, not adid, so the two can hold different values.
     */
    @Id
    private long id;
    private int arestype;
    private long aresid;
    private String atitle;
    private int alinktype;
    /**
     * downed starts false for a new object and changes only through setDowned.
     */
    private boolean downed;

    private long resid;
    private int restype;
    private int    linktype;           // 자원 연결 종류 1 - 자원의 상세 정보 2 - 링크
    private String weburl;
    private int    moduletype;

    /**
     * begintime and endtime are stored as given; nothing here compares them with each other or
     * with the current time.
     */
    private long adid;
    private String photofile;
    private String title;
    private long begintime;
    private long endtime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getArestype() {
        return arestype;
    }

    public void setArestype(int arestype) {
        this.arestype = arestype;
    }

    public long getAresid() {
        return aresid;
    }

    public void setAresid(long aresid) {
        this.aresid = aresid;
    }

    public String getAtitle() {
        return atitle;
    }

    public void setAtitle(String atitle) {
        this.atitle = atitle;
    }

    public int getAlinktype() {
        return alinktype;
    }

    public void setAlinktype(int alinktype) {
        this.alinktype = alinktype;
    }

    public long getResid() {
        return resid;
    }

    public void setResid(long resid) {
        this.resid = resid;
    }

    public int getRestype() {
        return restype;
    }

    public void setRestype(int restype) {
        this.restype = restype;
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

    public int getModuletype() {
        return moduletype;
    }

    public void setModuletype(int moduletype) {
        this.moduletype = moduletype;
    }

    public long getAdid() {
        return adid;
    }

    public void setAdid(long adid) {
        this.adid = adid;
    }

    public String getPhotofile() {
        return photofile;
    }

    public void setPhotofile(String photofile) {
        this.photofile = photofile;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getBegintime() {
        return begintime;
    }

    public void setBegintime(long begintime) {
        this.begintime = begintime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public boolean isDowned() {
        return downed;
    }

    public void setDowned(boolean downed) {
        this.downed = downed;
    }
}
