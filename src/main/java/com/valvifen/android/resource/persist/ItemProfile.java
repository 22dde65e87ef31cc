/*
 * Row model for a list: an image resource id, a name, an unread flag, a score count, a target
 * Class and a ShowType. The six-argument constructor fills every field, while the ShowType-only
 * constructor leaves the rest at 0, null and false.
 */
package com.valvifen.android.resource.persist;

/**
 * 个人信息ListItem项目bean
 */
public class ItemProfile {
	
	/**
	 * Display types a row can take, declared in the order all, top, middle, buttom, line, empty,
	 * so ordinal() runs from 0 to 5.
	 */
	public enum ShowType{all,top,middle,buttom,line,empty};
	private int iamegResid;
	private String itemName;
	private boolean unRead;//true:有未读消息，false：无未读信息
	private int scoreCount;
	/**
	 * Holds a Class object rather than an instance; it is null for rows built with the
	 * ShowType-only constructor.
	 */
	private Class<?> startclass;//跳转的类
	private ShowType type;//条目的显示类型
	
	public ItemProfile(int iamegResid, String itemName, boolean unRead,
			int scoreCount, Class<?> startclass, ShowType type) {
		super();
		this.iamegResid = iamegResid;
		this.itemName = itemName;
		this.unRead = unRead;
		this.scoreCount = scoreCount;
		this.startclass = startclass;
		this.type = type;
	}
	
	/**
	 * Leaves itemName and startclass null, so code reading them for such rows must handle null.
	 */
	public ItemProfile(ShowType type) {
		super();
		this.type = type;
	}

	public int getIamegResid() {
		return iamegResid;
	}
	public void setIamegResid(int iamegResid) {
		this.iamegResid = iamegResid;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public boolean isUnRead() {
		return unRead;
	}
	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}
	public int getScoreCount() {
		return scoreCount;
	}
	public void setScoreCount(int scoreCount) {
		this.scoreCount = scoreCount;
	}
	public Class<?> getStartclass() {
		return startclass;
	}
	public void setStartclass(Class<?> startclass) {
		this.startclass = startclass;
	}
	public ShowType getType() {
		return type;
	}
	public void setType(ShowType type) {
		this.type = type;
	}
	@Override
	public String toString() {
		return "ItemProfile [iamegResid=" + iamegResid + ", itemName="
				+ itemName + ", unRead=" + unRead + ", scoreCount="
				+ scoreCount + ", startclass=" + startclass + ", type=" + type
				+ "]";
	}
	
}
