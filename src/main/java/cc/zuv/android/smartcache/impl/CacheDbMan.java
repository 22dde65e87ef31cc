/*
 * Stores cache entries as database rows through a SmartRecord helper, building each where clause
 * from a key or catalog with single quotes doubled. configureCache must run first, since every
 * other method calls the helper it stores.
 */
package cc.zuv.android.smartcache.impl;

import android.content.Context;

import cc.zuv.android.database.SmartRecord;
import cc.zuv.android.smartcache.ICacheMan;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 迷你数据库操作类
 */
public class CacheDbMan implements ICacheMan<CacheDbEntity> {

	private static final Logger logger = LoggerFactory.getLogger(CacheDbMan.class.getSimpleName());
	/**
	 * Set only by configureCache and null until then.
	 */
	private SmartRecord m_dbhelper;

	public void configureCache(Context context, SmartRecord helper) {
		logger.trace("configure");
		this.m_dbhelper = helper;
	}

	// 转义单引号，防止拼接到 where 子句时被注入
	private static String escape(String value) {
		// String.valueOf turns a null value into the text null, so a null key matches rows whose
		// key is that text; O'Brien becomes O''Brien.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns the row matching the key, or null when none matches.
	 */
	@Override
	public CacheDbEntity get(String key) {
		List<CacheDbEntity> entitys = m_dbhelper.findAllByWhere(CacheDbEntity.class, "key = '" + escape(key) + "'");
		if (entitys == null || entitys.size() == 0)
			return null;
		// If several rows share the key, only the first one returned by the helper is used.
		return entitys.get(0);
	}

	@Override
	public List<CacheDbEntity> getCatalog(String catalog) {
		return m_dbhelper.findAllByWhere(CacheDbEntity.class, "catalog = '" + escape(catalog) + "'");
	}

	@Override
	public List<CacheDbEntity> getCatalog(String catalog, int start, int limit) {
		// Rows come newest sequence first, and start and limit are joined as text, so start 20 and
		// limit 10 are passed as "20,10".
		return m_dbhelper.findAllByWhere(CacheDbEntity.class, "catalog = '" + escape(catalog) + "'", "sequence desc", start + "," + limit);
	}

	@Override
	public void put(CacheDbEntity data) {
		// A put with a key already stored replaces that row, so get returns the newest value.
		remove(data.getKey());
		m_dbhelper.save(data);
	}

	@Override
	public void remove(String key) {
		m_dbhelper.deleteByWhere(CacheDbEntity.class, "key = '" + escape(key) + "'");
	}

	@Override
	public boolean contain(String key) {
		// True when a row has this key.
		return m_dbhelper.countByWhere(CacheDbEntity.class, "key = '" + escape(key) + "'") > 0 ? true : false;
	}

	@Override
	public void clear() {
		// Deletes every row of the entity table, across all catalogs.
		m_dbhelper.deleteAll(CacheDbEntity.class);
	}

	@Override
	public void clear(String catalog) {
		m_dbhelper.deleteByWhere(CacheDbEntity.class, "catalog = '" + escape(catalog) + "'");
	}
}
