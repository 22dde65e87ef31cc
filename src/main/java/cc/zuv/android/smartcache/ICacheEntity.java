/*
 * Lists the read-only accessors a cached entry exposes, from sequence number to expiry flag.
 */
package cc.zuv.android.smartcache;

/**
 * 用于缓存的数据实体的接口
 *
 */
public interface ICacheEntity {
	public int getSequence();
	public String getCatalog();
	public String getIdentity();
	public String getKey();
	public long getTimestamp();
	public Object getValue();
	public boolean isEmpired();
}
