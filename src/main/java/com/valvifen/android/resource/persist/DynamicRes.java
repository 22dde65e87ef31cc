/*
 * Forms a tree of resource lists, in which each node's reslist holds further DynamicRes nodes.
 */
package com.valvifen.android.resource.persist;

import java.util.List;

public class DynamicRes {
	/**
	 * 
	 * 列表类型：0=非分组，1=分组，
	 */
	public int type;

	/**
	 * 
	 * 标题，type=1时有效
	 */
	public String title;

	/**
	 * 
	 * 是否可以查看更多，type=1时有效
	 */
	public boolean hasmore;

	/**
	 * 
	 * 内容列表
	 */
	public List<DynamicRes> reslist;
}
