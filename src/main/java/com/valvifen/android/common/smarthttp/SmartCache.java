/*
 * The constructor creates a CacheDbMan and configures it with the given SmartRecord, passing null
 * as the first argument.
 */
package com.valvifen.android.common.smarthttp;

import cc.zuv.android.database.SmartRecord;
import cc.zuv.android.smartcache.impl.CacheDbMan;

/**
 * 请求缓存 : 以数据库保存
 */
public class SmartCache {

	private CacheDbMan cacheman;

	public SmartCache(SmartRecord smartrecord) {
		this.cacheman = new CacheDbMan();
		this.cacheman.configureCache(null, smartrecord);
	}

}
