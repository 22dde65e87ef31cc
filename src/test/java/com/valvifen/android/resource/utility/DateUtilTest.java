/*
 * Checks the labels getElapsedTime gives just now, minutes, hours and days back, and for a moment
 * two years back, where it gives a plain date. It also checks that isCloseEnough groups two times
 * 29 seconds apart in either order, but not 31 seconds apart.
 */
package com.valvifen.android.resource.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * The relative times the lists show (comments, reels, posts) and the chat time-stamp grouping.
 */
public class DateUtilTest {

    /**
     * One minute in milliseconds.
     */
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void elapsedTimeSteps() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtil.getElapsedTime(now - 30 * 1000L));
        // The extra second keeps the elapsed time above the whole count, and getElapsedTime
        // reading the clock a little later only adds to it; 5 minutes 1 second gives "5分钟前".
        assertEquals("5分钟前", DateUtil.getElapsedTime(now - 5 * MINUTE - 1000));
        assertEquals("3小时前", DateUtil.getElapsedTime(now - 3 * 60 * MINUTE - 1000));
        assertEquals("2天前", DateUtil.getElapsedTime(now - 2 * 24 * 60 * MINUTE - 1000));

        Calendar old = Calendar.getInstance();
        old.add(Calendar.YEAR, -2);
        // The expected label is formatted with the same yyyy-MM-dd pattern and China locale the
        // method is checked against.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(old.getTime()),
                DateUtil.getElapsedTime(old.getTimeInMillis()));
    }

    @Test
    public void chatTimestampsWithinHalfAMinuteAreGrouped() {
        long t = new Date().getTime();
        assertTrue(DateUtil.isCloseEnough(t, t - 29 * 1000L));
        // Same pair in reverse order: the grouping must not depend on which time comes first.
        assertTrue(DateUtil.isCloseEnough(t - 29 * 1000L, t));
        assertFalse(DateUtil.isCloseEnough(t, t - 31 * 1000L));
    }
}
