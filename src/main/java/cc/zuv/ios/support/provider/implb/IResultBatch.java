/*
 * Provider result that can also hand back its outcome as a File.
 */
package cc.zuv.ios.support.provider.implb;

import cc.zuv.ios.support.provider.ProviderResult;

import java.io.File;

public interface IResultBatch extends ProviderResult {
	/**
	 * 以文件的方式获取处理结果
	 * 
	 * @return
	 */
	File file();
	void file(File f);
}
