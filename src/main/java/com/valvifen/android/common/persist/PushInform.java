/*
 * Describes one pushed notice or announcement, annotated with the table name tbl_pushinformx. It
 * holds sender details, a group id, a unique notice id, title, content, an int type, a photo file
 * string, a read flag, a creation time and a holder id. It is created empty or through the
 * positional constructor and is otherwise changed only by setters.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

/**
 * 推送消息 新通知/公告
 * 
 */
@Table(name = "tbl_pushinformx")
public class PushInform {
    /**
     * Row key, distinct from infromId, and it stays 0 until setId runs because neither constructor
     * sets it.
     */
    private int id;

    private long fromUserId;

    private String fromUserName;

    private String fromUserLogo;

    private long groupId;

    /**
     * The unique annotation sits on this field, so each notice id is meant to appear once in the
     * table.
     */
    @Unique
    private long infromId;

    private String title;

    private String content;

    private int type;

    private String photoFile;

    /**
     * The constructor does not set this flag, so new objects start unread (false) until
     * setReaded(true) runs.
     */
    private boolean readed;

    private long createDate;

    private long holderId;

    public PushInform() {

    }

    /**
     * The parameter nid fills infromId. The long parameters fid, gid, nid, cdate and hid are
     * positional, so a swap between them compiles silently and stores the value in the wrong
     * field. The two int-like inputs differ in type: _type is an int while the others are long or
     * String.
     */
    public PushInform(long fid, String fname, String flogo, long gid,
            long nid, String _title, String _content, int _type,
            String pfile, long cdate, long hid) {
        this.fromUserId = fid;
        this.fromUserName = fname;
        this.fromUserLogo = flogo;
        this.groupId = gid;
        this.infromId = nid;
        this.title = _title;
        this.content = _content;
        this.type = _type;
        this.photoFile = pfile;
        this.createDate = cdate;
        this.holderId = hid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserLogo() {
        return fromUserLogo;
    }

    public void setFromUserLogo(String fromUserLogo) {
        this.fromUserLogo = fromUserLogo;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getInfromId() {
        return infromId;
    }

    public void setInfromId(long infromId) {
        this.infromId = infromId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(String photoFile) {
        this.photoFile = photoFile;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

}
