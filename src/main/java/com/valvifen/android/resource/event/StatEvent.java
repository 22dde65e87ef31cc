/*
 * Mutable record of one statistics action, holding int codes for action, page and category,
 * several long ids, an optional web URL, a stay time and a search id. The numeric codes are
 * described in the field comments but are not checked here, so any int is stored.
 */
package com.valvifen.android.resource.event;

public class StatEvent {
	/**
	 * 动作 ; 0进入应用，1离开应用;2进入资源，3离开资源;4进入话题，5离开话题；6进入每期好文,7离开好文
	 */
	private int statid;

	/**
	 * 页面停留 ; 0今日焦点,1好文 ,2边看边聊,3猜TA ,4我的
	 */
	private int pageid;

	/**
	 * 30热点话题 ;31热点话题内容，32热点话题列表，33热点话题评论
	 * 
	 */
	private int catid;

	/**
	 * The full constructor sets resid, whereas pageresid below is filled only through its setter.
	 */
	private long resid;
	
	/**
	 * 设备的资源id ;可选
	 */
	private long pageresid;

	/**
	 * > 0 cid out
	 */
	private int postype;

	/**
	 * 如果 8，10，11,12,16，17，18，19 填写
	 */
	private int restype;

	/**
	 * chapterid is not a constructor parameter, so it stays 0 until setChapterid is called.
	 */
	private long chapterid;
	
	/**
	 * 设备的篇id ;可选
	 */
	private long paperid;
	
	/**
	 * 外部URL ;可选
	 */
	private String weburl;

	/**
	 * 0,1 都有时间
	 */
	private long staytime;
	
	/**
	 * 搜索 ;可选
	 */
	private long searchid;
	
	/**
	 * 如果是modid 6.7 modtype 模块ID ，1皮肤 , 2头像 , 3挂件 , 4插画 , 5字体 , 
	 */
	private int modtype;
	
    /**
     * Leaves every numeric field at 0 and weburl null, for callers to fill through setters.
     */
    public StatEvent() {

    }
	/**
	 * Sets eight of the thirteen fields, so chapterid, pageresid, postype, paperid and modtype
	 * stay at 0 until their setters are called. The parameter order starts with restype rather
	 * than statid, and the int _searchid widens to the long searchid field.
	 */
	public StatEvent(int _restype, int _statid, int _pageid, int _catid,
			long _resid, String _weburl, long _staytime, int _searchid) {
		this.restype = _restype;
		this.statid = _statid;
		this.pageid = _pageid;
		this.catid = _catid;
		this.resid = _resid;
		this.weburl = _weburl;
		this.staytime = _staytime;
		this.searchid = _searchid;

	}


	public int getStatid() {
		return statid;
	}

	public void setStatid(int statid) {
		this.statid = statid;
	}

	public int getPageid() {
		return pageid;
	}

	public void setPageid(int pageid) {
		this.pageid = pageid;
	}

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public long getResid() {
		return resid;
	}

	public void setResid(long resid) {
		this.resid = resid;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public long getStaytime() {
		return staytime;
	}

	public void setStaytime(long staytime) {
		this.staytime = staytime;
	}

	public long getSearchid() {
		return searchid;
	}

	public void setSearchid(long searchid) {
		this.searchid = searchid;
	}

	public int getRestype() {
		return restype;
	}

	public void setRestype(int restype) {
		this.restype = restype;
	}
	public long getChapterid() {
		return chapterid;
	}

	public void setChapterid(long chapterid) {
		this.chapterid = chapterid;
	}
	
	  public long getPageresid() {
			return pageresid;
		}
		public void setPageresid(long pageresid) {
			this.pageresid = pageresid;
		}
		public int getPostype() {
			return postype;
		}
		public void setPostype(int postype) {
			this.postype = postype;
		}
		public long getPaperid() {
			return paperid;
		}
		public void setPaperid(long paperid) {
			this.paperid = paperid;
		}
		public int getModtype() {
		    return modtype;
		}
		public void setModtype(int modtype) {
			this.modtype = modtype;
		}
	/**
	 * Lists all thirteen fields, with modtype printed before paperid. weburl is wrapped in single
	 * quotes, so a null URL prints as 'null'.
	 */
	@Override
	public String toString() {
		return "StatEvent{" + "statid=" + statid + ", pageid=" + pageid
				+ ", catid=" + catid + ", resid=" + resid + ", weburl='"
				+ weburl + '\'' + ", staytime=" + staytime + ", searchid="
				+ searchid + ", restype=" + restype + ", chapterid="
				+ chapterid + ", pageresid=" + pageresid + ", postype="
				+ postype + ", modtype=" + modtype + ", paperid=" + paperid +'}';
	}



}
