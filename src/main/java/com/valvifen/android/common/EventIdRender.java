/*
 * Hands out identifiers unique within the process from a shared atomic counter.
 */
package com.valvifen.android.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 事件标识生成器 : 进程内唯一
 */
public class EventIdRender {

	private static final AtomicLong sequence = new AtomicLong(0);

	/** 递增序号 */
	public static long render() {
		// Atomic, so concurrent callers never get the same value; the first call returns 1.
		return sequence.incrementAndGet();
	}

	/** 时间戳加递增序号 */
	public static String renderStamp() {
		// For example "<current millis>-1" on the first call.
		return System.currentTimeMillis() + "-" + render();
	}
}
