/*
 * Holds the state of one forum as a mutable bean: identity, timing, speaker, member id arrays,
 * status text, share fields, stream and playback addresses, and gift and counter fields, each read
 * and written by a plain getter and setter with no checks or copying. Two nested classes hold the
 * selectable admire price options: AdmirePrice wraps a list of AdmirePriceItem entries and is
 * reached through the admirepricelist field. The class defines no equals or hashCode, so two
 * instances are equal only when they are the same object, whatever their ids.
 */
package com.valvifen.android.resource.persist;

import java.util.List;

/**
 * Field declarations are spread among the accessors further down. Java resolves fields anywhere in
 * the class body, so their order only affects where a maintainer must look, and each field starts
 * at 0, false or null until it is set.
 */
public class Forum {
	/**
	 * Plain long id; unlike the id in Favorite it plays no part in equality or hashing here.
	 */
	private long id;
	private String huanxinid;
	private String name;
	private String descrip;
	private int maxusers;
	private int currusers;
	/**
	 * starttime, endtime, currtime, questiondeadtime and createtime are all longs passed through
	 * unchanged; this class does no comparison or conversion between them.
	 */
	private long starttime;
	private long endtime;
	private long currtime;
	private String picfile;
	private long speaker;
	private String speakername;
	private String speakericonfile;
	/**
	 * managers, allmembers and guests are int arrays, while speaker and id are longs. All three
	 * arrays are stored and returned by reference, so writing into an array obtained from a getter
	 * changes this object's contents.
	 */
	private int[] managers;
	private String bcpicfile;
	private int bcresid;
	private String summarypicfile;
	private int summaryresid;
	private int status;
	private long questiondeadtime;
	private String statusinfo;
	private String statusmsg;
	private int[] allmembers;
	private int version;
	private boolean testflag;
	private String pushlockmsg;
	private String shareurl;
	private long createtime;
	private int viplevel;
	private String bcquestionpicfile;
	private int[] guests;
	private int internflag;
	//视频直播相关参数
	private boolean hasvideo;
	private String m3u8url;
	private String mp4url;
	private boolean islivevideo;
	//音频相关参数
	private String speakeraudiofile;
	//关注数
	private int interestcnt;
	//学习数
	private int learncnt;
	//审核权限
	private boolean reviewauth;
	private String partnerPromptUrl;
	
	//随时随地 分享信息
	private String sharetitle;
	private String sharecontent;
	private String shareiconfile;
	
	//免费进入时间
	private int reviewfreedays;
	
	/**
	 * These accessors sit above the livestreamurl field they use; the field is declared just below
	 * them and stays null until this setter runs.
	 */
	public String getLivestreamurl() {
		return livestreamurl;
	}

	public void setLivestreamurl(String livestreamurl) {
		this.livestreamurl = livestreamurl;
	}

	private String livestreamurl;
	
	//随时随地礼物赠送
	private int leftflowercnt;//剩余红花数
	private boolean hasadmireconf;  //是否支持钻石赞赏
	/**
	 * Null until setAdmirepricelist is called. A caller reading getAdmirepricelist().getItems()
	 * needs a non-null value at both steps, because the items list inside AdmirePrice is also null
	 * until it is set.
	 */
	private AdmirePrice admirepricelist; //钻石赞赏可选项列表
	
	
	public boolean islivevideo() {
		return islivevideo;
	}

	public void setIslivevideo(boolean islivevideo) {
		this.islivevideo = islivevideo;
	}

	public int getLeftflowercnt() {
		return leftflowercnt;
	}

	public void setLeftflowercnt(int leftflowercnt) {
		this.leftflowercnt = leftflowercnt;
	}

	public boolean isHasadmireconf() {
		return hasadmireconf;
	}

	public void setHasadmireconf(boolean hasadmireconf) {
		this.hasadmireconf = hasadmireconf;
	}

	public AdmirePrice getAdmirepricelist() {
		return admirepricelist;
	}

	public void setAdmirepricelist(AdmirePrice admirepricelist) {
		this.admirepricelist = admirepricelist;
	}

	/**
	 * Reads the islivepublish field, which is declared further down with the other live and
	 * counter fields.
	 */
	public boolean islivepublish() {
		return islivepublish;
	}

	public void setIslivepublish(boolean islivepublish) {
		this.islivepublish = islivepublish;
	}

	public String getLivestreamhttpurl() {
		return livestreamhttpurl;
	}

	public void setLivestreamhttpurl(String livestreamhttpurl) {
		this.livestreamhttpurl = livestreamhttpurl;
	}

	public String getLivepublishurl() {
		return livepublishurl;
	}

	public void setLivepublishurl(String livepublishurl) {
		this.livepublishurl = livepublishurl;
	}

	public int getFlowercnt() {
		return flowercnt;
	}

	public void setFlowercnt(int flowercnt) {
		this.flowercnt = flowercnt;
	}

	public int getAdmirermbcnt() {
		return admirermbcnt;
	}

	public void setAdmirermbcnt(int admirermbcnt) {
		this.admirermbcnt = admirermbcnt;
	}

	/**
	 * Returns the stored list without copying, so edits made through the result change this
	 * object, and it may be null.
	 */
	public List<String> getPptpiclist() {
		return pptpiclist;
	}

	public void setPptpiclist(List<String> pptpiclist) {
		this.pptpiclist = pptpiclist;
	}

	/**
	 * Declared after the accessors that use them, which Java allows; all of these start at false,
	 * null or 0 until their setters run.
	 */
	private boolean islivepublish;
	private String livestreamhttpurl;
	private String livepublishurl; //直播推流
	private int flowercnt;  //总收到红花
	private int admirermbcnt;  //收到钻石数
	private List<String> pptpiclist;  //ppt 图片列表
	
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

	public boolean isReviewauth() {
		return reviewauth;
	}

	public void setReviewauth(boolean reviewauth) {
		this.reviewauth = reviewauth;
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

	/**
	 * Hands out the internal array itself, and setManagers likewise keeps the caller's array
	 * rather than a copy.
	 */
	public int[] getManagers() {
		return managers;
	}

	public void setManagers(int[] managers) {
		this.managers = managers;
	}
	
	/**
	 * 前台背景图片
	 */
	public String getBcpicfile() {
		return bcpicfile;
	}

	public void setBcpicfile(String bcpicfile) {
		this.bcpicfile = bcpicfile;
	}
	
	/**
	 * 前台postilCard id
	 */
	public int getBcresid() {
		return bcresid;
	}

	public void setBcresid(int bcresid) {
		this.bcresid = bcresid;
	}
	
	/**
	 * 努力界面背景图
	 */
	public String getBcquestionpicfile() {
		return bcquestionpicfile;
	}

	public void setBcquestionpicfile(String bcquestionpicfile) {
		this.bcquestionpicfile = bcquestionpicfile;
	}
	
	/**
	 * 收获界面背景图
	 */
	public String getSummarypicfile() {
		return summarypicfile;
	}

	public void setSummarypicfile(String summarypicfile) {
		this.summarypicfile = summarypicfile;
	}
	
	/**
	 * 收获界面PostilCard Id
	 */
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

	/**
	 * Keeps the caller's array, so any later writes the caller makes into it show through
	 * getAllmembers.
	 */
	public void setAllmembers(int[] allmembers) {
		this.allmembers = allmembers;
	}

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

	public int[] getGuests() {
		return guests;
	}

	/**
	 * Stores the array as given; passing null is accepted and later returned by getGuests.
	 */
	public void setGuests(int[] guests) {
		this.guests = guests;
	}

	public boolean isHasvideo() {
		return hasvideo;
	}

	public void setHasvideo(boolean hasvideo) {
		this.hasvideo = hasvideo;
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
	
	/**
	 * 钻石赞赏可选项
	 *   dispname->显示套餐包名称    rmb->充人民币价格
	 */
	public static class AdmirePriceItem{
		/**
		 * Both fields start as null and 0 and change only through the setters below, since the
		 * class declares no constructor taking values.
		 */
		private String dispname;
		private int rmb;
		public String getDispname() {
			return dispname;
		}
		public void setDispname(String dispname) {
			this.dispname = dispname;
		}
		public int getRmb() {
			return rmb;
		}
		public void setRmb(int rmb) {
			this.rmb = rmb;
		}
	};
	/**
	 * Being static, it can be created without a Forum instance. items is null, not empty, until
	 * setItems is called, and the list is stored and returned by reference.
	 */
	public static class AdmirePrice{
		private List<AdmirePriceItem> items;
		public List<AdmirePriceItem> getItems() {
			return items;
		}
		public void setItems(List<AdmirePriceItem> items) {
			this.items = items;
		}
	}
}
