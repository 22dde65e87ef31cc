/*
 * Catches uncaught exceptions on Android. Once initial has stored the context, the prior default
 * handler, a CrashLogger and a listener, uncaughtException shows a toast on a helper thread and
 * builds a text report of package, MAC address, device, screen, time and stack trace. It appends
 * that report to the log file, passes the file path to the listener and then kills the process.
 * The one shared instance is reached through instance().
 */
package cc.zuv.android.crash;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import cc.zuv.android.manager.DevMan;
import cc.zuv.android.manager.PkgMan;
import cc.zuv.android.manager.WifiMan;
import cc.zuv.android.manager.WinMan;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

/** 异常捕捉.捕捉未处理异常 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private static final String newbrk = "\r\n";

	/**
	 * Section rule: CRLF, a dashed line, CRLF. newbrk alone ends each device-info line.
	 */
	private static final String newline = newbrk + "-----------------------" + newbrk;

	private static CrashHandler instance;

	private Context mContext;

	/**
	 * Fallback captured in initial. It is whatever the default handler was at that moment, so
	 * initial must run before this instance is registered, or the fallback would be this handler
	 * itself.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashLogger mLogger;

	private CrashCollectListener mListener;

	private CrashHandler()
	{
	}

	public static CrashHandler instance()
	{
		if (instance == null)
		{
			instance = new CrashHandler();
		}
		return instance;
	}

	public void initial(Context context,
	                    String logfolder,
	                    CrashCollectListener listener)
	{
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		mLogger = new CrashLogger(logfolder);
		mListener = listener;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Toast needs a Looper, so a fresh thread prepares one, and loop() keeps that thread alive
		// to show the message while this thread goes on to log and exit.
		new Thread()
		{
			@Override
			public void run()
			{
				Looper.prepare();
				Toast.makeText(mContext, "休息、休息一下.", Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		// handleException returns false only for a null throwable. Then the saved default handler
		// takes over, and if there is none the process is killed and exit(1) is called.
		if (handleException(ex))
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else
		{
			if (mDefaultHandler != null) // 调用系统默认的异常处理器来处理异常
			{
				mDefaultHandler.uncaughtException(thread, ex);
			}
			else
			{
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}
	}

	/**
	 * Report order is rule, "pkg-verName build verCode (mac)", rule, device lines, rule, screen
	 * info, rule, Date.toString(), rule, stack trace. The trace is also printed to standard error.
	 */
	private boolean handleException(Throwable ex)
	{
		if (ex == null)
		{
			return false;
		}
		String errorinfo = getErrorInfo(ex);
		System.err.println(errorinfo);

		StringBuffer sb = new StringBuffer();
		sb.append(newline);
		sb.append(getPkgInfo());
		sb.append(getWifiInfo());
		sb.append(newline);
		sb.append(getDevInfo());
		sb.append(newline);
		sb.append(getScreenInfo());
		sb.append(newline);
		sb.append(new Date());
		sb.append(newline);
		sb.append(errorinfo);

		// 保存到日志文件
		mLogger.append(sb.toString());

		// 回调
		mListener.notifyLogger(mLogger.getFilePath());

		return true;
	}

	private String getDevInfo()
	{
		DevMan devman = new DevMan(mContext);

		StringBuffer sb = new StringBuffer();

		sb.append(devman.getAndroidID()).append(newbrk);
		sb.append(devman.getVendorInfo()).append(newbrk);
		sb.append(devman.getDeviceInfo()).append(newbrk);
		sb.append(devman.getVersionInfo()).append(newbrk);
		sb.append(devman.getDeviceDebugInfo()).append(newbrk);

		return sb.toString();
	}

	private String getScreenInfo()
	{
		WinMan winman = new WinMan(mContext);
		return winman.getScreenDebugInfo();
	}

	private String getWifiInfo()
	{
		StringBuffer sb = new StringBuffer();
		WifiMan wifiman = new WifiMan(mContext);
		// The MAC address is wrapped in parentheses and follows the package text directly on the
		// same line, e.g. "app-1.0 build 3 (value)".
		sb.append("(").append(wifiman.getMacAddress()).append(")");
		return sb.toString();
	}

	private String getPkgInfo()
	{
		PkgMan pkgman = new PkgMan(mContext);

		StringBuffer sb = new StringBuffer();

		String pkgname = mContext.getPackageName();
		sb.append(pkgname).append("-");
		sb.append(pkgman.getVerName(pkgname)).append(" build ");
		sb.append(pkgman.getVerCode(pkgname)).append(" ");

		return sb.toString();
	}

	private String getErrorInfo(Throwable ex)
	{
		// printStackTrace into a StringWriter captures the whole trace, causes included, as one
		// string; closing pw flushes it into writer.
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		pw.close();
		return writer.toString();
	}

}
