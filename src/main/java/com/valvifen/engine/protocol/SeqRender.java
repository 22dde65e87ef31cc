/*
 * Issues sequence numbers from two static atomic counters shared by every caller.
 */
package com.valvifen.engine.protocol;

import java.util.concurrent.atomic.AtomicInteger;

public class SeqRender {
	private static AtomicInteger headerai  = new AtomicInteger();
	private static AtomicInteger messageai = new AtomicInteger();
	
	public static short header_rend(){
		// getAndUpdate returns the old value, so calls yield 0, 1, up to 32767, then 0 again.
		int cur = headerai.getAndUpdate(v -> v >= Short.MAX_VALUE ? 0 : v + 1);
		if(cur > Short.MAX_VALUE )cur = 0;
		return (short)cur;
	}
	public static int message_rend(){
		 return messageai.getAndIncrement();
	}
}
