// Stand-in for cc.zuv.android.ffmpeg.FFMpegKit, the binding to a native ffmpeg library that this build does not have.
package cc.zuv.android.ffmpeg;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 视频压缩. 原版调用本地 ffmpeg 库, 本构建不带该库: compress 不转码, 返回 false, 调用方照常上传原文件.
 */
public class FFMpegKit {
	private static final Logger logger = LoggerFactory.getLogger(FFMpegKit.class);

	/**
	 * 压缩 src 到 dst, 成功返回 true
	 */
	public boolean compress(File src, File dst) {
		logger.info("ffmpeg not available, keep original : " + src);
		return false;
	}
}
