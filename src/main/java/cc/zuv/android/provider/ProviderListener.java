/*
 * Callbacks driven by ProviderConnector: prepare, then preload and loading in the background, then
 * render or cancel; error receives failure codes.
 */
package cc.zuv.android.provider;

import cc.zuv.ZuvException;
import cc.zuv.ios.support.provider.ProviderResult;

/**
 * Provider列表渲染接口
 * 
 * 
 * 
 * @param <T>接口结果类型VO
 */
public interface ProviderListener<T extends ProviderResult> {

	void prepare();

	void preload(Object... params) throws ZuvException;

	T loading() throws ZuvException;

	void render(final T result);

	void error(int errcode, String errmsg);

	void cancel(final T result);
}
