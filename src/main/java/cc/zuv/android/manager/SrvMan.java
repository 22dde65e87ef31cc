/*
 * Queries ActivityManager for running services and running app processes and matches them by class
 * name or pid.
 */
package cc.zuv.android.manager;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 服务/进程管理
 */
public class SrvMan {

	private final ActivityManager _actman;

	public SrvMan(Context context) {
		_actman = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * 指定类名的服务是否在运行
	 */
	public boolean isServiceRunning(String classname) {
		// Integer.MAX_VALUE is the upper bound on the list size, so the limit itself drops no
		// entry.
		List<ActivityManager.RunningServiceInfo> services = _actman.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				// Compares the fully qualified class name exactly, e.g. "com.app.SyncService"; a
				// simple name never matches.
				if (info.service != null && classname.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 进程名, 找不到时为 null
	 */
	public String getProcessName(int pid) {
		List<ActivityManager.RunningAppProcessInfo> processes = _actman.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Returns the name of the first process whose pid matches.
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
