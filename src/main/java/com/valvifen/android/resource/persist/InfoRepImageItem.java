/*
 * Serializable entry holding a local resource id, an image id and url, and a text message, built
 * empty or through a four-argument constructor and changed with setters.
 */
package com.valvifen.android.resource.persist;

import java.io.Serializable;

/**
 * 资讯报告中一条“报告内容”的class（一条报告中可有多张图片）
 */
public class InfoRepImageItem implements Serializable{

	/**
	 * Fixed version id for Java serialization; changing it breaks deserialization of instances
	 * serialized earlier.
	 */
	private static final long serialVersionUID = 7216900941103096984L;
	private int localResId;//本地图片的资源id
	private String imageId;//图片id
	private String imageurl;//图片路径
	private String imageMsg;//该条资讯报告的文字描述
	public InfoRepImageItem() {
		super();
	}
	
	
	/**
	 * localResId and imageurl can both be set at once, and nothing here chooses between them;
	 * imageId is a String, not a number.
	 */
	public InfoRepImageItem(int localResId, String imageId, String imageurl,
			String imageMsg) {
		super();
		this.localResId = localResId;
		this.imageId = imageId;
		this.imageurl = imageurl;
		this.imageMsg = imageMsg;
	}


	public int getLocalResId() {
		return localResId;
	}
	public void setLocalResId(int localResId) {
		this.localResId = localResId;
	}
	public String getImageId() {
		return imageId;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getImageMsg() {
		return imageMsg;
	}
	public void setImageMsg(String imageMsg) {
		this.imageMsg = imageMsg;
	}
	/**
	 * Output starts with the label GroupImageItem, the same prefix GroupImageItem.toString uses,
	 * so log lines from the two classes look alike.
	 */
	@Override
	public String toString() {
		return "GroupImageItem [localResId=" + localResId + ", imageId="
				+ imageId + ", imageurl=" + imageurl + ", imageMsg=" + imageMsg
				+ "]";
	}
	
	
}
