/*
 * Holds one page of resources under a tag, with a total count and sharing details, each returned
 * as last set.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Resource;

import java.util.List;

/**
 * 获取标签下资源返回分页数据
 * 
 * 
 */
public class TagResourcePagerData {
	private int totalcnt;
	private List<Resource> docs;
	/**
	 * The share picture, URL and title are separate strings set independently, so any one of them
	 * can be null while the others are set.
	 */
	private String sharepic;
	private String shareurl;
	private String sharetitle;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public List<Resource> getDocs() {
		return docs;
	}

	public void setDocs(List<Resource> docs) {
		this.docs = docs;
	}

	public String getSharepic() {
		return sharepic;
	}

	public void setSharepic(String sharepic) {
		this.sharepic = sharepic;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getSharetitle() {
		return sharetitle;
	}

	public void setSharetitle(String sharetitle) {
		this.sharetitle = sharetitle;
	}

}
