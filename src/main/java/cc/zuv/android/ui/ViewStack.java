/*
 * Process-wide registry of activities kept as a stack and created lazily by instance(). Pushing
 * and reading the top first drop entries whose activity is finishing, so the top is the newest
 * activity still running. closeApplication pops every entry, finishes those not already finishing,
 * then kills the current process.
 */
package cc.zuv.android.ui;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cc.zuv.android.ui.ViewStack<br>
 * Activity 栈，单例。退出程序时结束栈内全部 Activity。
 */
public class ViewStack
{
	private static final Logger		logger		= LoggerFactory.getLogger(ViewStack.class.getSimpleName());

	/**
	 * Created on the first call to instance(); the synchronized getter keeps two threads from
	 * creating two instances.
	 */
	private static ViewStack		_instance_;

	private final Stack<Activity>	_stack_		= new Stack<Activity>();

	private ViewStack()
	{
	}

	public static synchronized ViewStack instance()
	{
		if (_instance_ == null)
		{
			_instance_ = new ViewStack();
		}
		return _instance_;
	}

	/**
	 * 入栈
	 */
	public void pushActivity(Activity activity)
	{
		pruneFinished();
		_stack_.push(activity);
	}

	private void pruneFinished()
	{
		// Uses the iterator's remove so entries can be dropped while walking the stack; null
		// entries are kept.
		for (Iterator<Activity> it = _stack_.iterator(); it.hasNext();)
		{
			Activity a = it.next();
			if (a != null && a.isFinishing())
			{
				it.remove();
			}
		}
	}

	/**
	 * 栈顶 Activity，栈空时为 null
	 */
	public Activity currentActivity()
	{
		pruneFinished();
		// lastElement is the most recently pushed entry, that is, the top of the stack.
		return _stack_.isEmpty() ? null : _stack_.lastElement();
	}

	/**
	 * 结束全部 Activity 并退出进程
	 */
	public static void closeApplication()
	{
		ViewStack stack = instance();
		logger.info("close application, activities " + stack._stack_.size());
		while (!stack._stack_.isEmpty())
		{
			Activity activity = stack._stack_.pop();
			if (activity != null && !activity.isFinishing())
			{
				activity.finish();
			}
		}
		// The process is killed even when the stack was already empty.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
