/*
 * Holds a notice result: Data carries an int total count and a list of ResultItem notices, and
 * each notice nests lists of PhotoItem and CourseWareItem. These three item types implement
 * Serializable with fixed serialVersionUID values, while Data does not, so a single notice can be
 * serialized on its own apart from the list that holds it. Every field is stored as given; nothing
 * checks counts, ids or times against one another.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

import java.io.Serializable;
import java.util.List;

/**
 * 获取最新一篇通知对象
 */
public class NsmUsersLastNotice extends Result{
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Data does not implement Serializable; totalcnt is kept as set and is not compared with the
     * size of notices, so a totalcnt of 1 with an empty notices list stays as is.
     */
    public static class Data{
        private int totalcnt;
        private List<ResultItem> notices;

        public int getTotalcnt() {
            return totalcnt;
        }

        public void setTotalcnt(int totalcnt) {
            this.totalcnt = totalcnt;
        }

        public List<ResultItem> getNotices() {
            return notices;
        }

        public void setNotices(List<ResultItem> notices) {
            this.notices = notices;
        }
    }

    /**
     * Serializing a ResultItem also writes its photos and coursewares lists, which works because
     * both element types implement Serializable; the List objects handed to the setters must
     * themselves be serializable for writing to succeed, and a null list is written as null. The
     * fixed serialVersionUID keeps the stream class identifier from changing when the class is
     * recompiled.
     */
    public static class ResultItem implements Serializable {
        private static final long serialVersionUID = 3387255351934141959L;
        private long noticeid;
        private String title;
        private String noticetype;
        /**
         * senderuserid is an int while noticeid, createtime and readtime are longs, so a sender id
         * above 2147483647 cannot be held here.
         */
        private int senderuserid;
        private String senderdisplayname;
        private long createtime;
        private String contents;
        private List<PhotoItem> photos;
        private List<CourseWareItem> coursewares;
        /**
         * isread defaults to false and readtime to 0 until set; the class does not tie them
         * together, so isread true with readtime 0 is accepted.
         */
        private boolean isread;
        private long readtime;

        public long getNoticeid() {
            return noticeid;
        }

        public void setNoticeid(long noticeid) {
            this.noticeid = noticeid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNoticetype() {
            return noticetype;
        }

        public void setNoticetype(String noticetype) {
            this.noticetype = noticetype;
        }

        public int getSenderuserid() {
            return senderuserid;
        }

        public void setSenderuserid(int senderuserid) {
            this.senderuserid = senderuserid;
        }

        public String getSenderdisplayname() {
            return senderdisplayname;
        }

        public void setSenderdisplayname(String senderdisplayname) {
            this.senderdisplayname = senderdisplayname;
        }

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public String getContents() {
            return contents;
        }

        public void setContents(String contents) {
            this.contents = contents;
        }

        public List<PhotoItem> getPhotos() {
            return photos;
        }

        public void setPhotos(List<PhotoItem> photos) {
            this.photos = photos;
        }

        public List<CourseWareItem> getCoursewares() {
            return coursewares;
        }

        public void setCoursewares(List<CourseWareItem> coursewares) {
            this.coursewares = coursewares;
        }

        /**
         * The boolean getter keeps the whole field name isread after the is prefix, giving the
         * accessor pair isIsread and setIsread.
         */
        public boolean isIsread() {
            return isread;
        }

        public void setIsread(boolean isread) {
            this.isread = isread;
        }

        public long getReadtime() {
            return readtime;
        }

        public void setReadtime(long readtime) {
            this.readtime = readtime;
        }
    }

    /**
     * Two ways to build an item: the no-arg constructor leaves every String null and every long 0,
     * while the 11-argument constructor sets all eleven fields in one call.
     */
    public static class CourseWareItem implements Serializable {
        private static final long serialVersionUID = 2947281801633911857L;
        private String bookname;
        private String warename;
        private String introduce;
        private String warefile;
        private String thumbfile;
        private String gradename;
        private long bookid;
        private String chaptername;
        private long chapterid;
        private long coursewareid;
        private String subject;

        public CourseWareItem() {
        }

        /**
         * Takes the values in field declaration order; the first six parameters are all Strings
         * and the long ids sit at positions 7, 9 and 10, so swapping two same-typed arguments
         * compiles without any error and silently stores them in the wrong fields.
         */
        public CourseWareItem(String bookname, String warename, String introduce, String warefile, String thumbfile, String gradename, long bookid, String chaptername, long chapterid, long coursewareid, String subject) {
            this.bookname = bookname;
            this.warename = warename;
            this.introduce = introduce;
            this.warefile = warefile;
            this.thumbfile = thumbfile;
            this.gradename = gradename;
            this.bookid = bookid;
            this.chaptername = chaptername;
            this.chapterid = chapterid;
            this.coursewareid = coursewareid;
            this.subject = subject;
        }

        public String getBookname() {
            return bookname;
        }

        public void setBookname(String bookname) {
            this.bookname = bookname;
        }

        public String getWarename() {
            return warename;
        }

        public void setWarename(String warename) {
            this.warename = warename;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public String getWarefile() {
            return warefile;
        }

        public void setWarefile(String warefile) {
            this.warefile = warefile;
        }

        public String getThumbfile() {
            return thumbfile;
        }

        public void setThumbfile(String thumbfile) {
            this.thumbfile = thumbfile;
        }

        public String getGradename() {
            return gradename;
        }

        public void setGradename(String gradename) {
            this.gradename = gradename;
        }

        public long getBookid() {
            return bookid;
        }

        public void setBookid(long bookid) {
            this.bookid = bookid;
        }

        public String getChaptername() {
            return chaptername;
        }

        public void setChaptername(String chaptername) {
            this.chaptername = chaptername;
        }

        public long getChapterid() {
            return chapterid;
        }

        public void setChapterid(long chapterid) {
            this.chapterid = chapterid;
        }

        public long getCoursewareid() {
            return coursewareid;
        }

        public void setCoursewareid(long coursewareid) {
            this.coursewareid = coursewareid;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }

    /**
     * Wraps a single file name string, which the no-arg constructor leaves null; as the element
     * type of ResultItem.photos it has to be Serializable for a ResultItem carrying photos to be
     * written out.
     */
    public static class PhotoItem implements Serializable {
        private static final long serialVersionUID = 1811292139142688019L;
        private String filename;

        public PhotoItem() {
        }

        public PhotoItem(String filename) {
            this.filename = filename;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }
}
