/*
 * Holds one forum's details: identity and text, speaker info, share fields, time stamps, status,
 * member id arrays, media URLs, and cover and resource ids. Every method is a plain getter or
 * setter for a single field, so nothing derives one value from another or checks ranges. A read
 * returns what was last set, or the Java default of 0, false or null. Any rule that links fields,
 * such as the times or the two review fields, is left to callers.
 */
package com.valvifen.android.resource.ui.persist;

public class ForumDetailData {

	private int version;
	private boolean testflag;
	private long id;
	private String huanxinid;
	private String name;
	private String descrip;
	private long speaker;
	private String speakername;
	private String speakericonfile;
	private String picfile;
	/**
	 * The four share fields are independent strings; none falls back to name, descrip or picfile
	 * when left null.
	 */
	private String shareurl;//分享的链接地址
	private String sharetitle;//分享标题
	private String sharecontent;//分享描述
	private String shareiconfile;//分享图标
	private String pushlockmsg;
	/**
	 * Not enforced against currusers or the member arrays within this class.
	 */
	private int maxusers;
	/**
	 * The time fields are raw longs with no unit conversion, and this class never compares them,
	 * so start, end and current time may come in any order.
	 */
	private long starttime;
	private long endtime;
	private long currtime;
	private long createtime;
	/**
	 * Stored like the other times and not checked against starttime or endtime.
	 */
	private long questiondeadtime;
	/**
	 * A bare int; statusinfo and statusmsg are separate strings and are not derived from it.
	 */
	private int status;
	private String statusinfo;
	private String statusmsg;
	/**
	 * Set independently of allmembers, so it need not equal allmembers.length.
	 */
	private int currusers;
	private int interestcnt;
	/**
	 * These three arrays start null, and their getters return the stored array, so a caller
	 * writing into one changes this object.
	 */
	private int[] allmembers;
	private int[] managers;
	private int[] guests;

	/**
	 * Not tied to mp4url or m3u8url, so a true flag with null URLs can be stored; check the URL
	 * itself before use.
	 */
	private boolean hasvideo;// 是否有录像视频
	private String mp4url;// 回放地址
	private String m3u8url;// -收费回放地址
	private boolean islivevideo;// 是否是视频直播
	private String speakeraudiofile;// 语音直播文件地址
	private String bcpicfile;// 直播封面-收费
	/**
	 * Stored as its own int; nothing links it to bcpicfile.
	 */
	private int bcresid;// 封面关联的资源-收费
	private String bcquestionpicfile;// 问题封面-收费
	// 总结
	private String summarypicfile;// 总结封面图
	private int summaryresid;// 总结关联的资源id

	private String partnerPromptUrl;
	/**
	 * Plain int; the setter accepts any value, not only those listed in the comment.
	 */
	private int internflag;// 合伙人等级，0：普通用户，1：内部人员
	/**
	 * Likewise unchecked, so any int can be stored.
	 */
	private int viplevel;// 合伙人类型：0，2：普通合伙，3资深合伙，4：高级合伙，默认为0

	/**
	 * Not linked to reviewauth in code: both are set separately, and a caller must decide how to
	 * combine them.
	 */
	private int reviewfreedays;// 免费回看开始天数，为0表示不允许回看
	private boolean reviewauth;// true：可以回看，false：不允许回看

	/**
	 * Kept apart from interestcnt and currusers; each count is set on its own.
	 */
	private int learncnt;// 学习人数

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isTestflag() {
		return testflag;
	}

	public void setTestflag(boolean testflag) {
		this.testflag = testflag;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getHuanxinid() {
		return huanxinid;
	}

	public void setHuanxinid(String huanxinid) {
		this.huanxinid = huanxinid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescrip() {
		return descrip;
	}

	public void setDescrip(String descrip) {
		this.descrip = descrip;
	}

	public int getMaxusers() {
		return maxusers;
	}

	public void setMaxusers(int maxusers) {
		this.maxusers = maxusers;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public long getQuestiondeadtime() {
		return questiondeadtime;
	}

	public void setQuestiondeadtime(long questiondeadtime) {
		this.questiondeadtime = questiondeadtime;
	}

	public String getPicfile() {
		return picfile;
	}

	public void setPicfile(String picfile) {
		this.picfile = picfile;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getPushlockmsg() {
		return pushlockmsg;
	}

	public void setPushlockmsg(String pushlockmsg) {
		this.pushlockmsg = pushlockmsg;
	}

	public long getCurrtime() {
		return currtime;
	}

	public void setCurrtime(long currtime) {
		this.currtime = currtime;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getSpeakername() {
		return speakername;
	}

	public void setSpeakername(String speakername) {
		this.speakername = speakername;
	}

	public String getSpeakericonfile() {
		return speakericonfile;
	}

	public void setSpeakericonfile(String speakericonfile) {
		this.speakericonfile = speakericonfile;
	}

	public long getSpeaker() {
		return speaker;
	}

	public void setSpeaker(long speaker) {
		this.speaker = speaker;
	}

	public int[] getGuests() {
		return guests;
	}

	public void setGuests(int[] guests) {
		this.guests = guests;
	}

	public int[] getManagers() {
		return managers;
	}

	public void setManagers(int[] managers) {
		this.managers = managers;
	}

	public String getBcpicfile() {
		return bcpicfile;
	}

	public void setBcpicfile(String bcpicfile) {
		this.bcpicfile = bcpicfile;
	}

	public int getBcresid() {
		return bcresid;
	}

	public void setBcresid(int bcresid) {
		this.bcresid = bcresid;
	}

	public String getBcquestionpicfile() {
		return bcquestionpicfile;
	}

	public void setBcquestionpicfile(String bcquestionpicfile) {
		this.bcquestionpicfile = bcquestionpicfile;
	}

	public String getSummarypicfile() {
		return summarypicfile;
	}

	public void setSummarypicfile(String summarypicfile) {
		this.summarypicfile = summarypicfile;
	}

	public int getSummaryresid() {
		return summaryresid;
	}

	public void setSummaryresid(int summaryresid) {
		this.summaryresid = summaryresid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusinfo() {
		return statusinfo;
	}

	public void setStatusinfo(String statusinfo) {
		this.statusinfo = statusinfo;
	}

	public String getStatusmsg() {
		return statusmsg;
	}

	public void setStatusmsg(String statusmsg) {
		this.statusmsg = statusmsg;
	}

	public int getCurrusers() {
		return currusers;
	}

	public void setCurrusers(int currusers) {
		this.currusers = currusers;
	}

	public int[] getAllmembers() {
		return allmembers;
	}

	public void setAllmembers(int[] allmembers) {
		this.allmembers = allmembers;
	}

	public boolean isHasvideo() {
		return hasvideo;
	}

	public void setHasvideo(boolean hasvideo) {
		this.hasvideo = hasvideo;
	}

	/**
	 * Named islivevideo() instead of isIslivevideo(), so it does not follow the is/set naming that
	 * pairs the other flags with their setters; search for this name when tracing reads.
	 */
	public boolean islivevideo() {
		return islivevideo;
	}

	public void setIslivevideo(boolean islivevideo) {
		this.islivevideo = islivevideo;
	}

	public String getM3u8url() {
		return m3u8url;
	}

	public void setM3u8url(String m3u8url) {
		this.m3u8url = m3u8url;
	}

	public String getMp4url() {
		return mp4url;
	}

	public void setMp4url(String mp4url) {
		this.mp4url = mp4url;
	}

	public String getSpeakeraudiofile() {
		return speakeraudiofile;
	}

	public void setSpeakeraudiofile(String speakeraudiofile) {
		this.speakeraudiofile = speakeraudiofile;
	}

	public int getInternflag() {
		return internflag;
	}

	public void setInternflag(int internflag) {
		this.internflag = internflag;
	}

	public int getViplevel() {
		return viplevel;
	}

	public void setViplevel(int viplevel) {
		this.viplevel = viplevel;
	}

	public int getInterestcnt() {
		return interestcnt;
	}

	public void setInterestcnt(int interestcnt) {
		this.interestcnt = interestcnt;
	}

	public int getLearncnt() {
		return learncnt;
	}

	public void setLearncnt(int learncnt) {
		this.learncnt = learncnt;
	}

	public boolean isReviewauth() {
		return reviewauth;
	}

	public void setReviewauth(boolean reviewauth) {
		this.reviewauth = reviewauth;
	}

	public String getPartnerPromptUrl() {
		return partnerPromptUrl;
	}

	/**
	 * Stored and returned as given, with no format check.
	 */
	public void setPartnerPromptUrl(String partnerPromptUrl) {
		this.partnerPromptUrl = partnerPromptUrl;
	}

	public int getReviewfreedays() {
		return reviewfreedays;
	}

	public void setReviewfreedays(int reviewfreedays) {
		this.reviewfreedays = reviewfreedays;
	}

	public String getSharetitle() {
		return sharetitle;
	}

	public void setSharetitle(String sharetitle) {
		this.sharetitle = sharetitle;
	}

	public String getSharecontent() {
		return sharecontent;
	}

	public void setSharecontent(String sharecontent) {
		this.sharecontent = sharecontent;
	}

	public String getShareiconfile() {
		return shareiconfile;
	}

	public void setShareiconfile(String shareiconfile) {
		this.shareiconfile = shareiconfile;
	}

}
