/*
 * Plain holder for one cache record whose fields are exposed only through the ICacheEntity
 * getters. The fields are protected so subclasses such as CacheDbEntity can fill them.
 */
package cc.zuv.android.smartcache.impl;

import cc.zuv.android.smartcache.ICacheEntity;

/**
 * 文件缓存记录(以 JSON 存取)
 */
public class CacheEntity implements ICacheEntity {

	protected int sequence;
	protected String catalog;
	protected String identity;
	/**
	 * Nothing here computes key, so it holds whatever value the subclass or reader wrote.
	 */
	protected String key;
	protected long timestamp;
	protected String value;
	protected boolean empired;

	@Override
	public int getSequence() {
		return sequence;
	}

	@Override
	public String getCatalog() {
		return catalog;
	}

	@Override
	public String getIdentity() {
		return identity;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public boolean isEmpired() {
		return empired;
	}
}
