/*
 * Carries every attribute of one shared resource as plain fields with matching getters and
 * setters: counters, author details, status codes, media and tag lists, and nested child
 * resources. No method computes or checks anything; each getter returns exactly what its setter
 * last stored. Fields never set keep the Java defaults of 0, false or null, so list and object
 * fields must be null-checked before use. The subdocs list holds further instances of this same
 * class, so a resource can form a tree that callers walk recursively.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Forum;
import com.valvifen.android.resource.persist.Resource;

import java.util.List;

/**
 * 资源分享wrapper
 * 
 * 
 */
public class ResourceSpecialData {
	/**
	 * Counters such as this one, favorcnt, flowercnt, readcnt, sharecnt and videocnt are plain
	 * ints with no range check, so negative or overflowing values pass through unchanged.
	 */
	private int commentcnt;
	private int favorcnt;
	private String authordescription;
	/**
	 * Category names; stays null rather than empty until setAllcats is called, so iterating it
	 * without a check can throw.
	 */
	private List<String> allcats;
	/**
	 * Picture entries of Resource's nested PicItem type; the setter keeps the caller's list by
	 * reference, so later changes to that list show up here.
	 */
	private List<Resource.PicItem> pictures;
	// 1--照片，2--视频
	private int srctype;
	private String content;
	private int videocnt;
	/**
	 * Read through issubscribed(), not an is- or get-prefixed accessor like the other booleans in
	 * this class.
	 */
	private boolean issubscribed;
	private String type;
	private int showstyle;
	private int flowercnt;
	// 1--普通类型，2--专题类型
	private int doctype;
	private String resobjid;
	// 资源状态0为结束(retcode>1,如保存中1)
	private int poststatus;
	// 资源状态信息
	private String poststatusmsg;
	// 资源质量状态，1为ordinary，2为good，3为excellent
	private int qualitystatus;
	/**
	 * Child resources of this same type, allowing nesting to any depth; subdocscnt is a separate
	 * field and is not derived from this list's size.
	 */
	private List<ResourceSpecialData> subdocs;
	private String weburl;
	private String iconfile;
	/**
	 * Held as an int here, while the subscription holders in this package store authoruserid as a
	 * long, so a value copied from them must fit in int range.
	 */
	private int authoruserid;
	private String brief;
	private int chargeflag;
	private long updatetime;
	// 是否原创，0为转载，1为原创
	private boolean sfIsOrig;
	private String format;
	// 权限管理，0表示草稿，1表示预发布，2表示发布
	private int managestatus;
	// 资源回收状态，0表示非回收站，1表示回收站状态
	private int rubbishstatus;
	/**
	 * An int id, whereas briefdocid and sfAssignmentid are longs; the widths differ and no
	 * conversion happens between them.
	 */
	private int resid;
	private String authorname;
	private int sharecnt;
	/**
	 * An id rather than a flag, so 0 is the unset default; the same holds for myflowerid.
	 */
	private int myfavorid;
	private long briefdocid;
	private List<String> alltags;
	private String redirect;
	private String authoriconfile;
	private String shareurl;
	private String title;
	private int readcnt;
	private String authorschool;
	private List<String> showtags;
	private int subdocscnt;
	private int viplevel;
	private int myflowerid;
	// 是否专家
	private boolean isAdminUserOfCompany;
	// 是否自己是这份作业被分配的专家
	private long sfAssignmentid;
	// 专家批改的总分
	private String sfAssignmentscore;
	/**
	 * Both nested objects are stored by reference and stay null until their setters are called.
	 */
	private Resource.WeiKeDataInfo weikeinfo;
	private Forum foruminfo;

	public int getResid() {
		return resid;
	}

	public void setResid(int resid) {
		this.resid = resid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public List<String> getAlltags() {
		return alltags;
	}

	public void setAlltags(List<String> alltags) {
		this.alltags = alltags;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIconfile() {
		return iconfile;
	}

	public void setIconfile(String iconfile) {
		this.iconfile = iconfile;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public List<Resource.PicItem> getPictures() {
		return pictures;
	}

	public void setPictures(List<Resource.PicItem> pictures) {
		this.pictures = pictures;
	}

	public int getMyfavorid() {
		return myfavorid;
	}

	public void setMyfavorid(int myfavorid) {
		this.myfavorid = myfavorid;
	}

	/**
	 * @return the myflowerid
	 */
	public int getMyflowerid() {
		return myflowerid;
	}

	/**
	 * @param myflowerid
	 *            the myflowerid to set
	 */
	public void setMyflowerid(int myflowerid) {
		this.myflowerid = myflowerid;
	}

	/**
	 * @return the flowercnt
	 */
	public int getFlowercnt() {
		return flowercnt;
	}

	/**
	 * @param flowercnt
	 *            the flowercnt to set
	 */
	public void setFlowercnt(int flowercnt) {
		this.flowercnt = flowercnt;
	}

	public int getCommentcnt() {
		return commentcnt;
	}

	public void setCommentcnt(int commentcnt) {
		this.commentcnt = commentcnt;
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

	/**
	 * Returns the stored list itself, so edits through it change this object's children directly.
	 */
	public List<ResourceSpecialData> getSubdocs() {
		return subdocs;
	}

	public void setSubdocs(List<ResourceSpecialData> subdocs) {
		this.subdocs = subdocs;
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

	/**
	 * The accessor name is just the field name, unlike every other getter in the class.
	 */
	public boolean issubscribed() {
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

	public int getSharecnt() {
		return sharecnt;
	}

	public void setSharecnt(int sharecnt) {
		this.sharecnt = sharecnt;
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

	public int getQualitystatus() {
		return qualitystatus;
	}

	public void setQualitystatus(int qualitystatus) {
		this.qualitystatus = qualitystatus;
	}

	public int getViplevel() {
		return viplevel;
	}

	public void setViplevel(int viplevel) {
		this.viplevel = viplevel;
	}

	public int getChargeflag() {
		return chargeflag;
	}

	public void setChargeflag(int chargeflag) {
		this.chargeflag = chargeflag;
	}

	public boolean isSfIsOrig() {
		return sfIsOrig;
	}

	public void setSfIsOrig(boolean sfIsOrig) {
		this.sfIsOrig = sfIsOrig;
	}

	public Resource.WeiKeDataInfo getWeikeinfo() {
		return weikeinfo;
	}

	public void setWeikeinfo(Resource.WeiKeDataInfo weikeinfo) {
		this.weikeinfo = weikeinfo;
	}

	public Forum getForuminfo() {
		return foruminfo;
	}

	public void setForuminfo(Forum foruminfo) {
		this.foruminfo = foruminfo;
	}

	/**
	 * @return the isAdminUserOfCompany
	 */
	public boolean isAdminUserOfCompany() {
		return isAdminUserOfCompany;
	}

	/**
	 * @param isAdminUserOfCompany
	 *            the isAdminUserOfCompany to set
	 */
	public void setAdminUserOfCompany(boolean isAdminUserOfCompany) {
		// The setter drops the field's is prefix, forming the property pair isAdminUserOfCompany()
		// and setAdminUserOfCompany().
		this.isAdminUserOfCompany = isAdminUserOfCompany;
	}

	/**
	 * @return the sfAssignmentid
	 */
	public long getSfAssignmentid() {
		return sfAssignmentid;
	}

	/**
	 * @param sfAssignmentid
	 *            the sfAssignmentid to set
	 */
	public void setSfAssignmentid(long sfAssignmentid) {
		this.sfAssignmentid = sfAssignmentid;
	}

	/**
	 * @return the sfAssignmentscore
	 */
	public String getSfAssignmentscore() {
		return sfAssignmentscore;
	}

	/**
	 * @param sfAssignmentscore
	 *            the sfAssignmentscore to set
	 */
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
		// Stored as given and never checked against the size of subdocs.
		this.subdocscnt = subdocscnt;
	}
}
