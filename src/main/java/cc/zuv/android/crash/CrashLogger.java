/*
 * Appends crash text to one log file per instance, named by the creation time in yyyyMMdd-HHmmss
 * form inside the given folder.
 */
package cc.zuv.android.crash;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.lang.StringUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 异常日志记录 */
public class CrashLogger
{
	private String file;

	public CrashLogger(String path)
	{
		FileIoUtil.makeFolder(path);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINESE);
		String name = sdf.format(new Date());
		// E.g. path "logs" gives "logs/<stamp>.log.txt".
		file = path + "/" + name + ".log.txt";
	}

	/**
	 * 获取日志记录文件路径
	 *
	 * @return 日志文件路径
	 */
	public String getFilePath()
	{
		return file;
	}

	/**
	 * Empty content is skipped. Each call reopens the file in append mode, and write or close
	 * failures are dropped silently.
	 */
	public void append(String content)
	{
		if(StringUtils.IsEmpty(content)){
			return;
		}
		FileWriter fw = null;
		try
		{
			fw = new FileWriter(file, true);
			fw.write(content);
		}
		catch (IOException e)
		{
		}
		finally
		{
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}
