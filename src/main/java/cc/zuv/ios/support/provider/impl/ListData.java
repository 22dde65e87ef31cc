/*
 * Holds one page of a listed result: the page's items together with the total count and the paging
 * figures. The two-argument constructor sets only list and count, which leaves secidx, secnum and
 * seclen at zero. Nothing here computes or checks the paging values, so callers must keep them
 * consistent with list and count.
 */
package cc.zuv.ios.support.provider.impl;

import java.util.List;

public class ListData<T> {
	/**
	 * 总数
	 */
	private long count;
	/**
	 * list
	 */
	private List<T> list;
	/**
	 * 开始索引
	 */
	private long secidx;
	/**
	 * 总页数
	 */
	private long secnum;
	/**
	 * 每页多少条
	 */
	private long seclen;
	public ListData() {
	}
	public ListData(List<T> list, long count) {
		this.list = list;
		this.count = count;
	}
	public ListData(List<T> list, long count, long secidx, long secnum,
			long seclen) {
		this.list = list;
		this.count = count;
		this.secidx = secidx;
		this.secnum = secnum;
		this.seclen = seclen;
	}
	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public long getSecidx() {
		return secidx;
	}

	public void setSecidx(long secidx) {
		this.secidx = secidx;
	}

	public long getSecnum() {
		return secnum;
	}

	public void setSecnum(long secnum) {
		this.secnum = secnum;
	}

	public long getSeclen() {
		return seclen;
	}

	public void setSeclen(long seclen) {
		this.seclen = seclen;
	}

}
