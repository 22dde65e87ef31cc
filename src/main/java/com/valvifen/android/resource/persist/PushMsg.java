/*
 * Stores one push notification for the cc.zuv database layer, under table name tbl_pushmsg_1 with
 * id marked by @Id. The constructor stamps the current time and derives notiid from it. trans then
 * fills the object from a raw PushMsgOrigin: it replaces the time and notiid with the push time
 * and its hash. It maps the pushed object type, and for type 14 a nested resource type, to an
 * action string, the para1 to para4 values and the notify and launch flags. Getters and setters
 * expose each field.
 */
package com.valvifen.android.resource.persist;

import android.util.Log;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

@Table(name = "tbl_pushmsg_1")
public class PushMsg {
	/**
	 * Nothing in this class assigns id except setId, so it stays 0 until set.
	 */
	@Id
	private long id;
	private String title;
	private String content;
	// 应用域名
	private String domain;
	// 打开什么类型的页面，有效值: “native”、“viewer”、“none”
	private String action;
	// 推送对象类型
	private int cataid;
	// 推送对象ID
	private int itemid;
	
	/**
	 * para1 to para4 hold whatever the chosen branch of trans puts in them: a page name, a web
	 * URL, a title, extra data, or the strings "true" or "false".
	 */
	private String para1;
	private String para2;
	private String para3;
	private String para4;

	private String verc;
	private String sign;
	/**
	 * Derived from tstamp by BKDRHash, so two messages with the same timestamp get the same
	 * notiid.
	 */
	private int notiid;
	private long tstamp;
	private boolean readed;
	private boolean notify;
	private boolean launch;

	/**
	 * Sets tstamp to the current wall-clock time in milliseconds and notiid to its hash, so even a
	 * message never passed through trans has both values.
	 */
	public PushMsg() {
		tstamp = System.currentTimeMillis();
		notiid = BKDRHash(tstamp);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getCataid() {
		return cataid;
	}

	public void setCataid(int cataid) {
		this.cataid = cataid;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public String getPara1() {
		return para1;
	}

	public void setPara1(String para1) {
		this.para1 = para1;
	}

	public String getPara2() {
		return para2;
	}

	public void setPara2(String para2) {
		this.para2 = para2;
	}

	public String getPara3() {
		return para3;
	}

	public void setPara3(String para3) {
		this.para3 = para3;
	}

	public String getPara4() {
		return para4;
	}

	public void setPara4(String para4) {
		this.para4 = para4;
	}

	public String getVerc() {
		return verc;
	}

	public void setVerc(String verc) {
		this.verc = verc;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getNotiid() {
		return notiid;
	}

	public void setNotiid(int notiid) {
		this.notiid = notiid;
	}

	public long getTstamp() {
		return tstamp;
	}

	public void setTstamp(long tstamp) {
		this.tstamp = tstamp;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public boolean isNotify() {
		return notify;
	}

	public void setLaunch(boolean launch) {
		this.launch = launch;
	}

	public boolean isLaunch() {
		return launch;
	}

	// BKDR Hash Function
	private int BKDRHash(long stamp) {
		String strstamp = String.valueOf(stamp);
		int seed = 131; // 31 131 1313 13131 131313 etc..
		int hash = 0;

		for (int i = 0; i < strstamp.length(); i++) {
			hash = (hash * seed) + strstamp.charAt(i);
		}

		return (hash & 0x7FFFFFFF);
	}

	/**
	 * Copies title, content and push time from origin, resets readed to false, sets fixed domain,
	 * verc and sign strings, and takes cataid and itemid from objtype and objid. It then routes by
	 * cataid. Fields a branch does not assign keep their prior values, which are null or false on
	 * a fresh object. Returns this so the call can follow new PushMsg().
	 */
	public PushMsg trans(PushMsgOrigin origin) {
		domain = "ysbd";
		verc = "verc";
		sign = "xbd__edu";
		title = origin.locktitle;
		content = origin.lockmsg;
		tstamp = origin.pushtime;
		readed = false;

		cataid = origin.objtype;
		itemid = origin.objid;

		// Must come after the tstamp assignment above, otherwise notiid would still hash the
		// construction time.
		notiid = BKDRHash(tstamp);

		// Handled branches set action to "viewer", "native" or "none". Para values read from
		// origin.data are assigned only when data is non-null, while fixed page names such as
		// "score" are set regardless. Every branch that sets launch sets it to false.
		switch (cataid) {
		case 1:
			action = "viewer";
			// Objtype 1 opens the pushed weburl with its title and para3 and para4 set to "false";
			// objtype 3 below fills the same fields but with "true".
			if (origin.data != null) {
				para1 = (String) origin.data.get("weburl");
				para2 = (String) origin.data.get("title");
				para3 = String.valueOf(false);
				para4 = String.valueOf(false);
			}
			notify = true;
			launch = false;
			break;
		case 2:
			action = "native";
			para1 = "score";
			if (origin.data != null) {
				para2 = (String) origin.data.get("weburl");
				para3 = (String) origin.data.get("extdata");
			}
			notify = true;
			launch = false;
			break;
		case 3:
			action = "viewer";
			if (origin.data != null) {
				para1 = (String) origin.data.get("weburl");
				para2 = (String) origin.data.get("title");
				para3 = String.valueOf(true);
				para4 = String.valueOf(true);
			}
			notify = true;
			launch = false;
			break;
		case 4:
			action = "native";
			para1 = "series";
			if (origin.data != null) {
				para2 = (String) origin.data.get("weburl");
				para3 = (String) origin.data.get("title");
			}
			notify = true;
			launch = false;
			break;
		case 5:
			// Objtypes 5 and 6 both get action "none" with notify false.
			action = "none";
			notify = false;
			launch = false;
			break;
		case 6:
			action = "none";
			notify = false;
			launch = false;
			break;
		case 7:
			action = "native";
			para1 = "message_c";
			notify = true;
			launch = false;
			break;
		case 8:
			action = "native";
			para1 = "message_p";
			notify = true;
			launch = false;
			break;
		case 9:
			action = "native";
			para1 = "message_f";
			notify = true;
			launch = false;
			break;
		case 10:
			action = "native";
			para1 = "message_s";
			notify = true;
			launch = false;
			break;
		case 11: {
			action = "native";
			para1 = "chatroom";
			// This branch reads origin.data directly, so data must be non-null and hold resid as a
			// Double. A missing key or another number type fails on unboxing, and a whole value
			// outside the int range makes parseInt throw.
			double resid = (double) origin.data.get("resid");
			// The id is applied only when the double has no fraction; 123.0 is taken as a long,
			// written as "123" and parsed to 123.
			boolean isPureInt = resid % 1 == 0;
			if (isPureInt) {
				// Going through long keeps plain digits even at 10^7 and above, where a double
				// would be written in scientific form such as "1.0E7".
				itemid = Integer.parseInt(String.valueOf((long) resid));
			}
			notify = true;
			launch = false;
			break;
		}
		case 12:
			action = "native";
			para1 = "message_j";
			if (origin.data != null) {
				para2 = (String) origin.data.get("url");
			}
			notify = true;
			launch = false;
			break;
		case 13:
			action = "native";
			para1 = "weike";
			notify = true;
			launch = false;
			break;
		// restype, resid and linktype must be present in origin.data as Double values, while
		// weburl and modtype are read only when present. A fractional resid keeps itemid at objid,
		// and a fractional restype stays 0, which matches no case below.
		case 14: {
			int restype = 0;
			int linktype = 0;
			int moduletype = 0;
			String url = "";

			double restypeValue = (double) origin.data.get("restype");
			boolean isPureInt = restypeValue % 1 == 0;
			if (isPureInt) {
				// Keeps the text before the decimal point: 3.0 prints as "3.0", indexOf finds the
				// point at 1, and substring gives "3", which parses to 3.
				String idstr = String.valueOf(restypeValue);
				int idx = idstr.indexOf(".");
				idstr = idstr.substring(0, idx);
				restype = Integer.parseInt(idstr);
			}

			double resid = (double) origin.data.get("resid");
			isPureInt = resid % 1 == 0;
			if (isPureInt) {
				itemid = Integer.parseInt(String.valueOf((long) resid));
			}

			double linktypeValue = (double) origin.data.get("linktype");
			isPureInt = linktypeValue % 1 == 0;
			if (isPureInt) {
				String idstr = String.valueOf(linktypeValue);
				int idx = idstr.indexOf(".");
				idstr = idstr.substring(0, idx);
				linktype = Integer.parseInt(idstr);
			}

			if (origin.data.containsKey("weburl")) {
				url = (String) origin.data.get("weburl");
			}

			// A missing modtype leaves moduletype at 0, which selects no module when restype is
			// 14.
			if (origin.data.containsKey("modtype")) {
				double modtype = (double) origin.data.get("modtype");
				isPureInt = modtype % 1 == 0;
				if (isPureInt) {
					String idstr = String.valueOf(modtype);
					int idx = idstr.indexOf(".");
					idstr = idstr.substring(0, idx);
					moduletype = Integer.parseInt(idstr);
				}
			}

			// url is gathered only for this log line; the branches below read weburl from
			// origin.data again.
			Log.i("PushMsg", "itmeid=" + itemid + ", restype=" + restype + ", linktype=" + linktype + ", url=" + url
					+ ", moduletype=" + moduletype);
			// Routes by restype. Values with no case, such as 3 or 9, leave action and the para
			// fields unset.
			switch (restype) {
			case 1:
				action = "viewer";
				if (origin.data != null) {
					para1 = (String) origin.data.get("weburl");
					para2 = (String) origin.data.get("title");
					para3 = String.valueOf(true);
					para4 = String.valueOf(true);
				}
				notify = true;
				launch = false;
				break;
			case 2:
				action = "native";
				para1 = "series";
				if (origin.data != null) {
					para2 = (String) origin.data.get("weburl");
					para3 = (String) origin.data.get("title");
				}
				notify = true;
				launch = false;
				break;
			case 4:
				action = "native";
				para1 = "chatroom";
				notify = true;
				launch = false;
				break;
			case 5:
				action = "viewer";
				if (origin.data != null) {
					para1 = (String) origin.data.get("weburl");
					para2 = (String) origin.data.get("title");
					para3 = String.valueOf(true);
					para4 = String.valueOf(true);
				}
				notify = true;
				launch = false;
				break;
			case 6:
				action = "native";
				para1 = "weike";
				notify = true;
				launch = false;
				break;
			case 7:
				action = "native";
				para1 = "chatroomspecial";
				notify = true;
				launch = false;
				break;
			case 8:
				action = "native";
				para1 = "score";
				if (origin.data != null) {
					para2 = (String) origin.data.get("weburl");
					para3 = (String) origin.data.get("extdata");
				}
				notify = true;
				launch = false;
				break;
			case 10:
				action = "native";
				para1 = "dynamicpage";
				notify = true;
				launch = false;
				break;
			// For restypes 11 and 12, linktype 3 opens the native score page with weburl and
			// extdata. Any other linktype opens weburl in the viewer with para3 and para4 set to
			// "false".
			case 11:
				if (linktype == 3) {
					action = "native";
					para1 = "score";
					if (origin.data != null) {
						para2 = (String) origin.data.get("weburl");
						para3 = (String) origin.data.get("extdata");
					}
					notify = true;
					launch = false;
				} else {
					action = "viewer";
					if (origin.data != null) {
						para1 = (String) origin.data.get("weburl");
						para2 = (String) origin.data.get("title");
						para3 = String.valueOf(false);
						para4 = String.valueOf(false);
					}
					notify = true;
					launch = false;
				}
				break;
			case 12:
				if (linktype == 3) {
					action = "native";
					para1 = "score";
					if (origin.data != null) {
						para2 = (String) origin.data.get("weburl");
						para3 = (String) origin.data.get("extdata");
					}
					notify = true;
					launch = false;
				} else {
					action = "viewer";
					if (origin.data != null) {
						para1 = (String) origin.data.get("weburl");
						para2 = (String) origin.data.get("title");
						para3 = String.valueOf(false);
						para4 = String.valueOf(false);
					}
					notify = true;
					launch = false;
				}
				break;
			case 13:
				action = "native";
				para1 = "catalog";
				notify = true;
				launch = false;
				break;
			case 14:
				// Routes by moduletype. Knowledge and attention pass as para2 the title already
				// copied from origin.locktitle, and module values with no case leave action unset.
				switch (moduletype) {
				case 1:
					action = "native";
					para1 = "knowledge";
					para2 = title;
					notify = true;
					launch = false;
					break;
				case 2:
					action = "native";
					para1 = "attention";
					para2 = title;
					notify = true;
					launch = false;
					break;
				case 6:
					action = "native";
					para1 = "reel";
					notify = true;
					launch = false;
					break;
				case 7:
					action = "native";
					para1 = "youyitian";
					notify = true;
					launch = false;
					break;
				case 9:
					action = "native";
					para1 = "forum";
					notify = true;
					launch = false;
					break;
				case 10:
					action = "native";
					para1 = "wkdefault";
					notify = true;
					launch = false;
					break;
				}
				break;
			case 15:
				action = "native";
				para1 = "cmd";
				notify = true;
				launch = false;
				break;
			case 16:
				action = "native";
				para1 = "personalpage";
				notify = true;
				launch = false;
				break;
			}
			break;
		}
		case 15:
			action = "native";
			para1 = "message";
			notify = true;
			launch = false;
			break;
		// Unlisted objtypes keep only the common fields set before the switch.
		default:
			break;
		}
		return this;
	}
}
