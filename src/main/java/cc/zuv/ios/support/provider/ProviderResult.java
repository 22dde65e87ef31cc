/*
 * Lets a caller read and set an integer status on a result.
 */
package cc.zuv.ios.support.provider;

/**
 * 供应商接口返回
 */
public interface ProviderResult {

	public int status();
	public void status(int _status);
	
}
