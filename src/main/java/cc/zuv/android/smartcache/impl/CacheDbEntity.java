package cc.zuv.android.smartcache.impl;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.smartcache.ICacheEntity;
import cc.zuv.utility.CodecUtils;

/**
 * 数据库缓存记录; key = md5(catalog + "-" + identity)
 */
@Table(name = "tbl_cache")
public class CacheDbEntity implements ICacheEntity {

	@Id
	private long id;
	private int sequence;
	private String catalog;
	private String identity;
	private String key;
	private long timestamp;
	private String value;
	private boolean empired;

	public CacheDbEntity() {
	}

	/**
	 * 设置目录与标识, 并生成 key
	 */
	public void setKey(String catalog, String identity) {
		this.catalog = catalog;
		this.identity = identity;
		this.key = CodecUtils.md5(catalog + "-" + identity);
	}

	@Override
	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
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

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean isEmpired() {
		return empired;
	}

	public void setEmpired(boolean empired) {
		this.empired = empired;
	}
}
