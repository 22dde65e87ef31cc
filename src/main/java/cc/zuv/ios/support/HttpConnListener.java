/*
 * Callbacks for the start, failure and end of a connection, each identified by a hash.
 */
package cc.zuv.ios.support;

public interface HttpConnListener {
	public abstract void onBegin(String hash);

	public abstract void onError(String hash, String msg);

	public abstract void onFinish(String hash);
}
