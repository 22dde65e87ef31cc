/*
 * Public-field holder for a banner item list, an enable flag and a data version; nothing here
 * validates or copies them.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.ResourceItemInfo;

import java.util.List;

/**
 * Banner数据
 */
public class BannerData2 {

	/** 轮播图点击过后是否可以进入详情页 */
	public boolean enable;
	/** banner对应的列表项 */
	public List<ResourceItemInfo> items;
	public int dataversion;

}
