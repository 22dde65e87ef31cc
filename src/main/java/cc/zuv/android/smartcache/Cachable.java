/*
 * Declares one method that gives the identity string of a cacheable object.
 */
package cc.zuv.android.smartcache;

/**
 * 可以缓存的接口实现
 * 
 */
public interface Cachable {
	public String getIdentity();
}
