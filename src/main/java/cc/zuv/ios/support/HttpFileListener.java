/*
 * Callbacks for a transfer's total length, progress steps and failure, each keyed by hash.
 */
package cc.zuv.ios.support;

public interface HttpFileListener {

	public void onLength(String hash, long length);

	public void onProgess(String hash, long step);

	public void onError(String hash, Throwable e);
}
