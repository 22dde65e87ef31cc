/*
 * Models one resource as a mutable bean that a cache working through the Cachable interface can
 * hold. getIdentity turns resid into the key, and equals and hashCode compare resid alone, so two
 * instances with the same resid count as one entry whatever their other fields hold. Nested static
 * types carry linked data: a course tree running from WeiKeDataInfo to segments, then chapters,
 * then chapter assignments, while subdocs nests whole Resources. An object is built empty and
 * filled through setters, or through either constructor; the longer constructor runs the shorter
 * one first, then sets its extra fields.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.smartcache.Cachable;

import java.util.List;

/**
 * @Description: 资源实现类
 */
public class Resource implements Cachable {

    /**
     * This is the only field that getIdentity, hashCode and equals read. Changing it while the
     * object sits in a hash-based collection or a keyed cache leaves it filed under the old value.
     */
    private int resid; 					// 资源ID
    private String resobjid;			// 资源对象ID
    /**
     * Like every List field in this file, this holds the reference the caller passed, not a copy.
     * Later changes to that list show through here, and the field is null until a constructor or
     * setter fills it.
     */
    private List<String> alltags; 		// 标签列表
    private List<String> allcats; 		// 分类列表
    private String title; 				// 标题
    private long updatetime; 			// 更新时间
    private String weburl; 				// web访问URL
    private String brief; 				// 摘要
    private long briefdocid;            // 摘要资源id
    private String iconfile; 			// 资源ICON
    private String format; 				// 文档格式
    private String content; 			// 内容
    /**
     * Declared int, while ResDocCommInfo declares myfavorid and myflowerid as long. Moving a value
     * from there into these fields needs an explicit narrowing cast.
     */
    private int myfavorid; 				// 收藏ID
    private int myflowerid; 			// 鲜花ID
    /**
     * type (a String) and doctype (an int) are set independently. Nothing in this class keeps them
     * consistent with each other.
     */
    private String type; 				// 类型
    private String shareurl; 			// 分享地址
    private int doctype; 				// 文档类型
    private String redirect; 			// 重定向地址
    private int showstyle; 				// 显示风格
    private long authoruserid; 			// 作者用户ID
    private String authorname; 			// 作者名字
    private String authordescription; 	// 作者描述
    private String authoriconfile; 		// 作者头像
    private boolean issubscribed; 		// 是否已经关注作者
    /**
     * Each PicItem pairs a picture file string with its own brief. Both constructors and
     * setPictures set this list.
     */
    private List<PicItem> pictures;
    /**
     * Kept apart from schoolname below. The constructors fill authorschool only, and schoolname
     * changes only through setSchoolname.
     */
    private String authorschool; 		// 作者所属学校
    private String schoolname; 			// 学校名字
    private int videocnt; 				// 视频数
    private int srctype; 				// 来源类型
    private boolean sfIsOrig; 			// 是否原创
    /**
     * poststatus, poststatusmsg, postauditmsg, qualitystatus and viplevel are set only by the
     * longer constructor or their setters. The message strings are not derived from the status
     * codes here.
     */
    private int poststatus; 			// 审核状态
    private String poststatusmsg; 		// 审核状态描述
    private String postauditmsg; 		// 审核拒绝原因
    private int qualitystatus; 			// 质量状态
    private int viplevel; 				// vip级别
    /**
     * The counters are plain ints filled from the constructors or setters. Nothing in this class
     * increments them or keeps them from going negative.
     */
    private int readcnt; 				// 阅读数
    private int favorcnt; 				// 收藏数
    private int flowercnt; 				// 点赞数
    private int commentcnt; 			// 评论数
    private int sharecnt; 				// 分享数
    private int chargeflag; 			// 收费标记
    /**
     * Neither constructor sets creditprice, rmbprice, mybuyid, goodsbrief or waitapproval, so they
     * keep 0, false or null until their setters run. chargeflag is set only by the longer
     * constructor.
     */
    private int creditprice; 			// 信用币购买价格
    private int rmbprice; 				// 人民币购买价格
    private int mybuyid; 				// 我的购买ID
    private String goodsbrief;
    /**
     * Only the longer constructor sets this field. It is read through isAdminUserOfCompany and
     * written through setAdminUserOfCompany.
     */
    private boolean isAdminUserOfCompany;
    private boolean waitapproval; 		// 等待批准
    /**
     * Neither constructor sets this field. setIsmine is its only writer and ismine() its reader.
     */
    private boolean ismine;
    /**
     * Root of the course tree: WeiKeDataInfo holds segments, each segment holds chapters and each
     * chapter holds assignments. Only the longer constructor or setWeikeinfo sets it; otherwise it
     * stays null.
     */
    private WeiKeDataInfo weikeinfo; 	// weikedata数据
    /**
     * Set only by the longer constructor or setForuminfo; null otherwise.
     */
    private Forum foruminfo;
    private long sfAssignmentid; 		// 作业id
    /**
     * Held as a String exactly as given. Nothing in this class parses it as a number.
     */
    private String sfAssignmentscore;
    /**
     * Stored on its own and never derived from subdocs, so the two can disagree. For example,
     * subdocscnt can be 3 while subdocs holds 2 items or is null. Keep both in step when changing
     * either.
     */
    private int subdocscnt; 			// 子文档数
    /**
     * Each child is a full Resource, so nesting can go to any depth. Equality of children still
     * rests on resid alone.
     */
    private List<Resource> subdocs;
    private int mybuytype; // 我的购买类型
    /**
     * mybuytype, managestatus and rubbishstatus are never set by a constructor. They stay 0 until
     * their setters run.
     */
    private int managestatus; // 管理属性
    private int rubbishstatus;
    /**
     * A list separate from alltags. The shorter constructor takes it as its last argument, and the
     * longer one passes it through.
     */
    private List<String> showtags;
    /**
     * Only setAdmireinfo sets this field. Unlike most nested types here, AdmireInfo exposes public
     * fields with no accessors.
     */
    private AdmireInfo admireinfo;

    /**
     * Leaves every field at its Java default of 0, false or null. Code using this constructor must
     * fill what it needs through the setters.
     */
    public Resource() { }

    /**
     * Sets 34 fields from arguments ordered differently from the field declarations, starting with
     * readcnt, favorcnt, resid. Swapping two int arguments such as resid and favorcnt still
     * compiles but silently corrupts identity. Fields it does not take, such as resobjid,
     * chargeflag and the purchase fields, keep their defaults.
     */
    public Resource(int readcnt,
                    int favorcnt,
                    int resid,
                    List<String> alltags,
                    int flowercnt,
                    int commentcnt,
                    int sharecnt,
                    String title,
                    long updatetime,
                    String weburl,
                    String brief,
                    long briefdocid,
                    List<String> allcats,
                    String iconfile,
                    String format,
                    String content,
                    int myfavorid,
                    int myflowerid,
                    String type,
                    String shareurl,
                    int doctype,
                    String redirect,
                    int showstyle,
                    long authoruserid,
                    String authorname,
                    String authordescription,
                    String authoriconfile,
                    boolean issubscribed,
                    List<PicItem> pictures,
                    String authorschool,
                    int videocnt,
                    int srctype, boolean sfIsOrig,
                    List<String> showtags) {
        super();
        this.readcnt = readcnt;
        this.favorcnt = favorcnt;
        this.resid = resid;
        this.alltags = alltags;
        this.flowercnt = flowercnt;
        this.commentcnt = commentcnt;
        this.sharecnt = sharecnt;
        this.title = title;
        this.updatetime = updatetime;
        this.weburl = weburl;
        this.brief = brief;
        this.briefdocid = briefdocid;
        this.allcats = allcats;
        this.iconfile = iconfile;
        this.format = format;
        this.content = content;
        this.myfavorid = myfavorid;
        this.myflowerid = myflowerid;
        this.type = type;
        this.shareurl = shareurl;
        this.doctype = doctype;
        this.redirect = redirect;
        this.showstyle = showstyle;
        this.authoruserid = authoruserid;
        this.authorname = authorname;
        this.authordescription = authordescription;
        this.authoriconfile = authoriconfile;
        this.issubscribed = issubscribed;
        this.pictures = pictures;
        this.authorschool = authorschool;
        this.videocnt = videocnt;
        this.srctype = srctype;
        this.sfIsOrig = sfIsOrig;
        this.showtags = showtags;
    }

    /**
     * Takes the shorter constructor's arguments plus 14 more, 48 in all. sfIsOrig moves from
     * position 33 to 40, and showtags from 34 to 46, so switching a call between the two
     * constructors means reordering those arguments.
     */
    public Resource(int readcnt,
                    int favorcnt,
                    int resid,
                    List<String> alltags,
                    int flowercnt,
                    int commentcnt,
                    int sharecnt,
                    String title,
                    long updatetime,
                    String weburl,
                    String brief,
                    long briefdocid,
                    List<String> allcats,
                    String iconfile,
                    String format,
                    String content,
                    int myfavorid,
                    int myflowerid,
                    String type,
                    String shareurl,
                    int doctype,
                    String redirect,
                    int showstyle,
                    long authoruserid,
                    String authorname,
                    String authordescription,
                    String authoriconfile,
                    boolean issubscribed,
                    List<PicItem> pictures,
                    String authorschool,
                    int videocnt,
                    int srctype,
                    String resobjid,
                    int poststatus,
                    String poststatusmsg,
                    String postauditmsg,
                    int qualitystatus,
                    int viplevel,
                    int chargeflag,
                    boolean sfIsOrig,
                    WeiKeDataInfo weikeinfo,
                    Forum foruminfo,
                    boolean isAdminUserOfCompany,
                    long sfAssignmentid,
                    String sfAssignmentscore,
                    List<String> showtags,
                    int subdocscnt,
                    List<Resource> subdocs) {

        // Java requires this(...) to be the first statement, so the shared fields are set first.
        // The assignments after it touch only fields the shorter constructor leaves alone, so no
        // field is written twice.
        this(readcnt, favorcnt, resid, alltags, flowercnt, commentcnt, sharecnt, title, updatetime, weburl, brief,
                briefdocid, allcats, iconfile, format, content, myfavorid, myflowerid, type, shareurl, doctype, redirect,
                showstyle, authoruserid, authorname, authordescription, authoriconfile, issubscribed, pictures,
                authorschool, videocnt, srctype, sfIsOrig, showtags);
        this.resobjid = resobjid;
        this.poststatus = poststatus;
        this.poststatusmsg = poststatusmsg;
        this.postauditmsg = postauditmsg;
        this.qualitystatus = qualitystatus;
        this.viplevel = viplevel;
        this.chargeflag = chargeflag;
        this.weikeinfo = weikeinfo;
        this.foruminfo = foruminfo;
        this.isAdminUserOfCompany = isAdminUserOfCompany;
        this.sfAssignmentid = sfAssignmentid;
        this.sfAssignmentscore = sfAssignmentscore;
        this.subdocscnt = subdocscnt;
        this.subdocs = subdocs;
    }

    public int getResid() {
        return resid;
    }

    /**
     * Changing resid here changes hashCode, equals and the cache identity together. Do not call it
     * on an object already stored by key.
     */
    public void setResid(int resid) {
        this.resid = resid;
    }

    public List<String> getAlltags() {
        return alltags;
    }

    public void setAlltags(List<String> alltags) {
        this.alltags = alltags;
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

    public long getBriefdocid() {
        return briefdocid;
    }

    public void setBriefdocid(long briefdocid) {
        this.briefdocid = briefdocid;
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

    public int getShowstyle() {
        return showstyle;
    }

    public void setShowstyle(int showstyle) {
        this.showstyle = showstyle;
    }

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

    /**
     * Named after the field itself rather than with an is or get prefix. setIssubscribed is the
     * matching writer.
     */
    public boolean issubscribed() {
        return issubscribed;
    }

    public void setIssubscribed(boolean issubscribed) {
        this.issubscribed = issubscribed;
    }

    public List<PicItem> getPictures() {
        return pictures;
    }

    public void setPictures(List<PicItem> pictures) {
        this.pictures = pictures;
    }

    public String getAuthorschool() {
        return authorschool;
    }

    public void setAuthorschool(String authorschool) {
        this.authorschool = authorschool;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public int getVideocnt() {
        return videocnt;
    }

    public void setVideocnt(int videocnt) {
        this.videocnt = videocnt;
    }

    public int getSrctype() {
        return srctype;
    }

    public void setSrctype(int srctype) {
        this.srctype = srctype;
    }

    public String getResobjid() {
        return resobjid;
    }

    public void setResobjid(String resobjid) {
        this.resobjid = resobjid;
    }

    public int getPoststatus() {
        return poststatus;
    }

    public void setPoststatus(int poststatus) {
        this.poststatus = poststatus;
    }

    public String getPoststatusmsg() {
        return poststatusmsg;
    }

    public void setPoststatusmsg(String poststatusmsg) {
        this.poststatusmsg = poststatusmsg;
    }

    public String getPostauditmsg() {
        return postauditmsg;
    }

    public void setPostauditmsg(String postauditmsg) {
        this.postauditmsg = postauditmsg;
    }

    public int getQualitystatus() {
        return qualitystatus;
    }

    public void setQualitystatus(int qualitystatus) {
        this.qualitystatus = qualitystatus;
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

    public int getSharecnt() {
        return sharecnt;
    }

    public void setSharecnt(int sharecnt) {
        this.sharecnt = sharecnt;
    }

    public int getChargeflag() {
        return chargeflag;
    }

    public void setChargeflag(int chargeflag) {
        this.chargeflag = chargeflag;
    }

    public int getCreditprice() {
        return creditprice;
    }

    public void setCreditprice(int creditprice) {
        this.creditprice = creditprice;
    }

    public int getRmbprice() {
        return rmbprice;
    }

    public void setRmbprice(int rmbprice) {
        this.rmbprice = rmbprice;
    }

    public int getMybuyid() {
        return mybuyid;
    }

    public void setMybuyid(int mybuyid) {
        this.mybuyid = mybuyid;
    }

    public String getGoodsbrief() {
        return goodsbrief;
    }

    public void setGoodsbrief(String goodsbrief) {
        this.goodsbrief = goodsbrief;
    }

    public int getViplevel() {
        return viplevel;
    }

    public void setViplevel(int viplevel) {
        this.viplevel = viplevel;
    }

    /**
     * Reader for ismine, named like the field with no is or get prefix.
     */
    public boolean ismine() {
        return ismine;
    }

    public void setIsmine(boolean ismine) {
        this.ismine = ismine;
    }

    public WeiKeDataInfo getWeikeinfo() {
        return weikeinfo;
    }

    public void setWeikeinfo(WeiKeDataInfo weikeinfo) {
        this.weikeinfo = weikeinfo;
    }

    public boolean isSfIsOrig() {
        return sfIsOrig;
    }

    public void setSfIsOrig(boolean sfIsOrig) {
        this.sfIsOrig = sfIsOrig;
    }

    public Forum getForuminfo() {
        return foruminfo;
    }

    public void setForuminfo(Forum foruminfo) {
        this.foruminfo = foruminfo;
    }

    public boolean isAdminUserOfCompany() {
        return isAdminUserOfCompany;
    }

    /**
     * The parameter drops the is prefix, so the bare assignment reaches the field without this. If
     * the parameter were renamed to isAdminUserOfCompany, the line would assign the parameter to
     * itself and leave the field unchanged.
     */
    public void setAdminUserOfCompany(boolean adminUserOfCompany) {
        isAdminUserOfCompany = adminUserOfCompany;
    }

    public long getSfAssignmentid() {
        return sfAssignmentid;
    }

    public void setSfAssignmentid(long sfAssignmentid) {
        this.sfAssignmentid = sfAssignmentid;
    }

    public String getSfAssignmentscore() {
        return sfAssignmentscore;
    }

    public void setSfAssignmentscore(String sfAssignmentscore) {
        this.sfAssignmentscore = sfAssignmentscore;
    }

    public int getManagestatus() {
        return managestatus;
    }

    public void setManagestatus(int managestatus) {
        this.managestatus = managestatus;
    }

    public int getRubbishstatus() {
        return rubbishstatus;
    }

    public void setRubbishstatus(int rubbishstatus) {
        this.rubbishstatus = rubbishstatus;
    }

    public List<String> getShowtags() {
        return showtags;
    }

    public void setShowtags(List<String> showtags) {
        this.showtags = showtags;
    }

    public int getSubdocscnt() {
        return subdocscnt;
    }

    public void setSubdocscnt(int subdocscnt) {
        this.subdocscnt =  subdocscnt;
    }

    public List<Resource> getSubdocs() {
        return subdocs;
    }

    public void setSubdocs(List<Resource> subdocs) {
        this.subdocs = subdocs;
    }

    public int getMybuytype() {
        return mybuytype;
    }

    public void setMybuytype(int mybuytype) {
        this.mybuytype = mybuytype;
    }

    public boolean isWaitapproval() {
        return waitapproval;
    }

    public void setWaitapproval(boolean waitapproval) {
        this.waitapproval = waitapproval;
    }

    public AdmireInfo getAdmireinfo() {
        return admireinfo;
    }

    public void setAdmireinfo(AdmireInfo admireinfo) {
        this.admireinfo = admireinfo;
    }

    /**
     * Pairs a picture file string with a brief string. With only the default constructor, both
     * start null until their setters run.
     */
    public static class PicItem{
        private String picfile;
        private String brief;

        public String getPicfile() {
            return picfile;
        }

        public void setPicfile(String picfile) {
            this.picfile = picfile;
        }

        public String getBrief() {
            return brief;
        }

        public void setBrief(String brief) {
            this.brief = brief;
        }
    }

    /**
     * Holds a paper id, a result id and a finished flag. These start at 0 and false until their
     * setters run.
     */
    public static class ExamInfo {
        private long paperid;
        private boolean finished;
        private long resultid;


        public long getPaperid() {
            return paperid;
        }

        public void setPaperid(long paperid) {
            this.paperid = paperid;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public long getResultid() {
            return resultid;
        }

        public void setResultid(long resultid) {
            this.resultid = resultid;
        }
    }

    /**
     * One chapter inside a WeiKeSegInfo. Besides its own fields, it can carry a list of
     * ChatpterAssignment and the ids of a paper and its result.
     */
    public static class ChatpterInfo {
        private long chapterid;
        private int datatype;
        private String title;
        private int recommenddoc;
        private String videourl;
        /**
         * No code in this file orders chapters or segments by dispref. Lists keep whatever order
         * they were given in.
         */
        private int dispref;
        private boolean finished;
        private List<ChatpterAssignment> assignments;
        private long paperid;
        private long paperresultid;
        /**
         * Because of this initializer, a new ChatpterInfo starts in state 1, not 0, before any
         * setter runs. Every other int in this class starts at 0.
         */
        private int downloadstate=1; // 0: 未下載 1:已下載
        private boolean isread; // 是否已读
        private boolean isfree; // 试看标志

        public long getChapterid() {
            return chapterid;
        }

        public void setChapterid(long chapterid) {
            this.chapterid = chapterid;
        }

        public int getDatatype() {
            return datatype;
        }

        public void setDatatype(int datatype) {
            this.datatype = datatype;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getRecommenddoc() {
            return recommenddoc;
        }

        public void setRecommenddoc(int recommenddoc) {
            this.recommenddoc = recommenddoc;
        }

        public String getVideourl() {
            return videourl;
        }

        public void setVideourl(String videourl) {
            this.videourl = videourl;
        }

        public int getDispref() {
            return dispref;
        }

        public void setDispref(int dispref) {
            this.dispref = dispref;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public List<ChatpterAssignment> getAssignments() {
            return assignments;
        }

        public void setAssignments(List<ChatpterAssignment> assignments) {
            this.assignments = assignments;
        }

        public long getPaperid() {
            return paperid;
        }

        public void setPaperid(long paperid) {
            this.paperid = paperid;
        }

        public long getPaperresultid() {
            return paperresultid;
        }

        public void setPaperresultid(long paperresultid) {
            this.paperresultid = paperresultid;
        }

        public int getDownloadstate() {
            return downloadstate;
        }

        public void setDownloadstate(int downloadstate) {
            this.downloadstate = downloadstate;
        }

        public boolean isread() {
            return isread;
        }

        public void setIsread(boolean isread) {
            this.isread = isread;
        }

        public boolean isfree() {
            return isfree;
        }

        public void setIsfree(boolean isfree) {
            this.isfree = isfree;
        }
    }

    /**
     * Middle level of the course tree: one segment with an id, a title, a dispref value and its
     * list of ChatpterInfo.
     */
    public static class WeiKeSegInfo {
        private long segid;
        private String segtitle;
        private int dispref;
        private List<ChatpterInfo> chapters;

        public long getSegid() {
            return segid;
        }

        public void setSegid(long segid) {
            this.segid = segid;
        }

        public String getSegtitle() {
            return segtitle;
        }

        public void setSegtitle(String segtitle) {
            this.segtitle = segtitle;
        }

        public int getDispref() {
            return dispref;
        }

        public void setDispref(int dispref) {
            this.dispref = dispref;
        }

        public List<ChatpterInfo> getChapters() {
            return chapters;
        }

        public void setChapters(List<ChatpterInfo> chapters) {
            this.chapters = chapters;
        }
    }

    /**
     * Leaf of the course tree, one assignment under a chapter. Its ids and strings are stored as
     * given, and nothing here links them to other objects.
     */
    public static class ChatpterAssignment {
        private long assignmentid;
        private String title;
        private long docattrid;
        private long resultid;
        private String resultquality;
        private long requirementdocid;

        public long getAssignmentid() {
            return assignmentid;
        }

        public void setAssignmentid(long assignmentid) {
            this.assignmentid = assignmentid;
        }

        public long getDocattrid() {
            return docattrid;
        }

        public void setDocattrid(long docattrid) {
            this.docattrid = docattrid;
        }

        public long getResultid() {
            return resultid;
        }

        public void setResultid(long resultid) {
            this.resultid = resultid;
        }

        public long getRequirementdocid() {
            return requirementdocid;
        }

        public void setRequirementdocid(long requirementdocid) {
            this.requirementdocid = requirementdocid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getResultquality() {
            return resultquality;
        }

        public void setResultquality(String resultquality) {
            this.resultquality = resultquality;
        }
    }

    /**
     * Top of the course tree, attached to a Resource through weikeinfo. Its own shareurl is
     * separate from Resource.shareurl, so the two can differ.
     */
    public static class WeiKeDataInfo {
        /**
         * Stored as given. Nothing here clamps it to a range or derives it from the chapters'
         * finished flags.
         */
        private int finishPercent;
        private String shareurl;
        private List<WeiKeSegInfo> segs;
        private String learnresulturl;

        public String getShareurl() {
            return shareurl;
        }

        public void setShareurl(String shareurl) {
            this.shareurl = shareurl;
        }

        public String getLearnresulturl() {
            return learnresulturl;
        }

        public void setLearnresulturl(String learnresulturl) {
            this.learnresulturl = learnresulturl;
        }

        public int getFinishPercent() {
            return finishPercent;
        }

        public void setFinishPercent(int finishPercent) {
            this.finishPercent = finishPercent;
        }

        public List<WeiKeSegInfo> getSegs() {
            return segs;
        }

        public void setSegs(List<WeiKeSegInfo> segs) {
            this.segs = segs;
        }
    }

    /**
     * Public fields with no accessors. Nothing checks mytimes against times or ties either count
     * to pricelist.
     */
    public static class AdmireInfo {
        public int times; // 赞的总次数
        public int mytimes; // 我赞的次数
        public List<AdmireInfoItem> pricelist;
    }

    /**
     * One pricelist entry pairing an amount with the name to show for it.
     */
    public static class AdmireInfoItem {
        public int rmb; // 单次赞的金额
        public String dispname; // 显示名称
    }
    

    /**
     * The cache key is resid written as decimal text: resid 1024 gives "1024" and resid -7 gives
     * "-7". Two objects with the same resid share one key.
     */
    @Override
    public String getIdentity() {
        return String.valueOf(this.resid);
    }

    /**
     * Returns resid directly, so objects that equals treats as equal always share a hash. For
     * example, resid 42 hashes to 42.
     */
    @Override
    public int hashCode() {
        return this.resid;
    }

    /**
     * Compares resid only. A Resource titled A with resid 5 equals one titled B with resid 5, so a
     * HashSet keeps only the first one added. instanceof also lets subclasses compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof Resource)) return false;
        Resource res = (Resource) obj;
        return this.resid == res.resid;
    }
}
