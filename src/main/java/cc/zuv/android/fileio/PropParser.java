/*
 * Loads Java properties from a stream and looks up values by key.
 */
package cc.zuv.android.fileio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 属性文件解析 */
public class PropParser
{
	private static final Logger logger = LoggerFactory.getLogger(PropParser.class.getSimpleName());

	/**
	 * Shared across parse calls, so loading several streams merges them, and a later key overrides
	 * an earlier one.
	 */
	private Properties props = new Properties();

	/**
	 * 加载属性文件
	 *
	 * @param input 属性文件输入流
	 * @return 加载是否成功
	 */
	public boolean parse(InputStream input)
	{
		boolean success = false;
		try
		{
			// The stream is not closed here; the caller keeps it.
			props.load(input);
			success = true;
		}
		catch (IOException e)
		{
			logger.error("load properties file failure", e);
			success = false;
		}
		return success;
	}

	public String getValue(String key)
	{
		return props.getProperty(key);
	}

	/**
	 * Returns defval when the key is absent, where the one-argument form returns null.
	 */
	public String getValue(String key, String defval)
	{
		return props.getProperty(key, defval);
	}
}
