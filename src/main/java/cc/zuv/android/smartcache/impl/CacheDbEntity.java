/*
 * Database-mapped cache row that adds an id primary key and setters to the read-only CacheEntity
 * fields; setKey derives the lookup key from catalog and identity together.
 */
package cc.zuv.android.smartcache.impl;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;
import cc.zuv.utility.CodecUtils;

/**
 * 数据库缓存记录; key = md5(catalog + "-" + identity)
 * 字段与读取方法沿用 CacheEntity, 这里加主键和设值方法.
 */
@Table(name = "tbl_cache")
public class CacheDbEntity extends CacheEntity {

	@Id
	private long id;

	public CacheDbEntity() {
	}

	/**
	 * 设置目录与标识, 并生成 key
	 */
	public void setKey(String catalog, String identity) {
		this.catalog = catalog;
		this.identity = identity;
		// Example: catalog "user" and identity "42" hash the string "user-42"; the hyphen keeps
		// pairs such as "a"+"bc" and "ab"+"c" from hashing the same text.
		this.key = CodecUtils.md5(catalog + "-" + identity);
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setEmpired(boolean empired) {
		this.empired = empired;
	}
}
