/*
 * Declares key lookup, catalog listing with optional paging, put, remove, contain and clearing for
 * one entry type T that implements ICacheEntity.
 */
package cc.zuv.android.smartcache;

import java.util.List;

/**
 * 用于缓存数据存储的管理接口
 *
 */
public interface ICacheMan<T extends ICacheEntity> {

	public T get(String key);

	public List<T> getCatalog(String catalog);

	public List<T> getCatalog(String catalog, int start, int limit);

	public void put(T data);

	public void remove(String key);

	public boolean contain(String key);

	public void clear();

	public void clear(String catalog);
}
