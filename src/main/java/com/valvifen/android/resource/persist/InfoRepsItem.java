/*
 * Serializable report entry holding a title, a publish time kept as a String, and a list of
 * InfoRepImageItem, each with a plain getter and setter.
 */
package com.valvifen.android.resource.persist;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯报告项目
 */
public class InfoRepsItem implements Serializable {
	private static final long serialVersionUID = 50992229585435809L;
    
	private String repTitle;// 电子报title
	private String repTime;// 电子报发布时间
	private List<InfoRepImageItem> imgs;// 电子报图片列表
    
	public String getRepTitle() {
		return repTitle;
	}
	public void setRepTitle(String repTitle) {
		this.repTitle = repTitle;
	}
	public String getRepTime() {
		return repTime;
	}
	public void setRepTime(String repTime) {
		this.repTime = repTime;
	}
	public List<InfoRepImageItem> getImgs() {
		return imgs;
	}
	public void setImgs(List<InfoRepImageItem> imgs) {
		this.imgs = imgs;
	}
	/**
	 * Prints the list through its own toString, so each InfoRepImageItem appears with its own
	 * formatted text.
	 */
	@Override
	public String toString() {
		return "RepsItem [repTitle=" + repTitle + ", repTime=" + repTime
				+ ", imgs=" + imgs + "]";
	}

}
