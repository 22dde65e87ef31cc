/*
 * Static helpers: a click debouncer that keeps the last clicked view id and time in shared static
 * fields, and a millisecond-to-mm:ss formatter used by Player's ticker.
 */
package com.valvifen.android.resource.utility;

import android.view.View;

import java.util.Locale;

/**
 * 播放时间格式化与防重复点击
 */
public class PlayerTimeUtils {

    /** 同一视图两次点击的最小间隔(毫秒) */
    private static final long CLICK_INTERVAL = 1000;

    private static long lastClickTime;
    private static int lastClickViewId;

    /** 同一视图在间隔内的再次点击为重复点击 */
    public static synchronized boolean isFastDoubleClick(View v) {
        long now = System.currentTimeMillis();
        int viewId = v == null ? 0 : v.getId();
        // A null view counts as id 0. The time is updated on every call, so a run of fast clicks
        // keeps counting as duplicates, while a click on a different view always passes.
        boolean fast = viewId == lastClickViewId && now - lastClickTime < CLICK_INTERVAL;
        lastClickTime = now;
        lastClickViewId = viewId;
        return fast;
    }

    /** 毫秒转为 分:秒, 如 65000 为 01:05 */
    public static String convertMilliSecondToMinute2(int millisecond) {
        // Minutes are not capped at 59: 3725000 ms gives 62:05.
        int seconds = millisecond / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
