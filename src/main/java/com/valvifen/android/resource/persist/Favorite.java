/*
 * Holds one favorited item as a mutable bean: content and display fields, author fields, pricing
 * fields, a list of picture items and a list of tag strings, each reached through a plain getter
 * and setter. Instances are built either empty and filled through setters, or all at once through
 * the long constructor, which copies every argument straight into its field with no checks.
 * Identity is the id alone: equals and hashCode read only that field, so every other field can
 * change without affecting lookups in hash-based collections.
 */
package com.valvifen.android.resource.persist;

import java.util.ArrayList;
import java.util.List;

public class Favorite {

	/**
	 * Sole key for equals and hashCode. It is a long, but the full constructor takes an int, so
	 * ids built that way stay within the int range while setId accepts the full long range.
	 */
	private long id;
	
	private String topLevel;
	
	private String otherLevel;

	private String imgUrl;
	
	private String title;
	
	private long time;
	
	private int readedNum;
	
	private int favoriteNum;
	
	private boolean isFavorite;
	
	private String webUrl;
	
	private String formate;
	
	private int favoriteId;
	
	private int flowerId;
	
	private String content;
	
	private String shareUrl;
	
	/**
	 * Starts as an empty list only for objects made through the no-argument constructor; the full
	 * constructor replaces it with whatever list it is given, including null. The list is stored
	 * and returned by reference, never copied.
	 */
	private List<Resource.PicItem> pics = new ArrayList<Resource.PicItem>();
	
	private int showstyle;
	
	private int doctype;
	
	private String type;
	
	private String redirect;
	
	private long authoruserid;
	
	private String authorname;
	
	private String authordescription;
	
	private String authoriconfile;
	
	private boolean issubscribed;
	
	private String authorschool;
	
	private int videocnt;
	
	private boolean isDir;
	
	private int doccount;
	
	private int viplevel;
	
	private int chargeflag;
	
	private int creditprice;
	
	private int rmbprice;
	
	private int mybuyid;
	
	private String goodsbrief;
	
	private boolean sfIsOrig;
	
	/**
	 * Unlike pics this has no initial value, so it is null until setShowtags or the full
	 * constructor supplies a list.
	 */
	private List<String> showtags;
	
	/**
	 * Leaves every field at its Java default (0, false or null) except pics, which is an empty
	 * list; callers fill the rest through setters.
	 */
	public Favorite(){
		
	}
	
	/**
	 * Takes id as an int, widened to long on assignment, and stores both lists by reference
	 * without copying or null checks. The arguments are positional, with several neighbouring ints
	 * and Strings of the same type, so two swapped arguments still compile and land in each
	 * other's fields.
	 */
	public Favorite(int id, String topLevel, String otherLevel, String imgUrl,
			String title, long time, int readedNum, int favoriteNum,
			boolean isFavorite, String webUrl, String formate, int favoriteId,
			int flowerId, String content, String shareUrl, List<Resource.PicItem> pics, 
			int showstyle, int doctype, String type, String redirect,
			long authoruserid, String authorname, String authordescription,
			String authoriconfile, boolean issubscribed, String authorschool,
			int videocnt, boolean isDir, int doccount, int viplevel,
			int chargeflag, int creditprice, int rmbprice, int mybuyid,
			String goodsbrief, boolean sfIsOrig, List<String> showtags) {
		super();
		this.id = id;
		this.topLevel = topLevel;
		this.otherLevel = otherLevel;
		this.imgUrl = imgUrl;
		this.title = title;
		this.time = time;
		this.readedNum = readedNum;
		this.favoriteNum = favoriteNum;
		this.isFavorite = isFavorite;
		this.webUrl = webUrl;
		this.formate = formate;
		this.favoriteId = favoriteId;
		this.flowerId = flowerId;
		this.content = content;
		this.shareUrl = shareUrl;
		this.pics = pics;
		this.showstyle = showstyle;
		this.doctype = doctype;
		this.type = type;
		this.redirect = redirect;
		this.authoruserid = authoruserid;
		this.authorname = authorname;
		this.authordescription = authordescription;
		this.authoriconfile = authoriconfile;
		this.issubscribed = issubscribed;
		this.authorschool = authorschool;
		this.videocnt = videocnt;
		this.isDir = isDir;
		this.doccount = doccount;
		this.viplevel = viplevel;
		this.chargeflag = chargeflag;
		this.creditprice = creditprice;
		this.rmbprice = rmbprice;
		this.mybuyid = mybuyid;
		this.goodsbrief = goodsbrief;
		this.sfIsOrig = sfIsOrig;
		this.showtags = showtags;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTopLevel() {
		return topLevel;
	}

	public void setTopLevel(String topLevel) {
		this.topLevel = topLevel;
	}

	public String getOtherLevel() {
		return otherLevel;
	}

	public void setOtherLevel(String otherLevel) {
		this.otherLevel = otherLevel;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getReadedNum() {
		return readedNum;
	}

	public void setReadedNum(int readedNum) {
		this.readedNum = readedNum;
	}

	public int getFavoriteNum() {
		return favoriteNum;
	}

	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getFormate() {
		return formate;
	}

	public void setFormate(String formate) {
		this.formate = formate;
	}

	public int getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(int favoriteId) {
		this.favoriteId = favoriteId;
	}

	public int getFlowerId() {
		return flowerId;
	}

	public void setFlowerId(int flowerId) {
		this.flowerId = flowerId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from the result changes this
	 * object.
	 */
	public List<Resource.PicItem> getPics() {
		return pics;
	}

	public void setPics(List<Resource.PicItem> pics) {
		this.pics = pics;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	/**
	 * Both setAuthoruserid overloads write this one field; the int overload widens its argument,
	 * so 42 passed to either gives the same stored value.
	 */
	public long getAuthoruserid() {
		return authoruserid;
	}

	/**
	 * An int argument selects this overload over the long one further down, because an exact int
	 * match is preferred; only a long argument reaches the other overload.
	 */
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
	 * Reads the same field as issubscribed() further down, so the two always return the same
	 * value.
	 */
	public boolean isIssubscribed() {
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

	public boolean isDir() {
		return isDir;
	}

	public void setDir(boolean isDir) {
		this.isDir = isDir;
	}

	public int getDoccount() {
		return doccount;
	}

	public void setDoccount(int doccount) {
		this.doccount = doccount;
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

	public boolean isSfIsOrig() {
		return sfIsOrig;
	}

	public void setSfIsOrig(boolean sfIsOrig) {
		this.sfIsOrig = sfIsOrig;
	}

	public void setAuthoruserid(long authoruserid) {
		this.authoruserid = authoruserid;
	}

	/**
	 * Same result as isIssubscribed(); both read the single issubscribed field.
	 */
	public boolean issubscribed() {
		return issubscribed;
	}

	/**
	 * Returns the stored list or null, without copying, so a caller must handle both.
	 */
	public List<String> getShowtags() {
		return showtags;
	}

	public void setShowtags(List<String> showtags) {
		this.showtags = showtags;
	}

	/**
	 * Narrows the long id to its low 32 bits: ids 1 and 4294967297 both hash to 1. Equal ids
	 * always give equal hashes, so this stays consistent with equals; distinct ids that share low
	 * bits only collide in buckets.
	 */
	@Override
	public int hashCode() {
		return (int)id;
	}

	/**
	 * Any argument that is not a Favorite, null included, gives false, since instanceof is false
	 * for null. Two Favorites with the same id are equal even when every other field differs, so
	 * adding the second to a HashSet returns false and keeps the first.
	 */
	@Override
	public boolean equals(Object o) {
		if(o!=null && o instanceof Favorite){
			Favorite res = (Favorite)o;
			return id == res.id;
		}
		return false;
	}
	
	
}
