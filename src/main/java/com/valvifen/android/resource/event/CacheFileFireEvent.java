/*
 * Pairs a CachedFile with an int action code drawn from the four constants below. The action field
 * is a plain int, so the constructor and setAction accept any value, not only those four codes.
 */
package com.valvifen.android.resource.event;

import com.valvifen.android.resource.persist.CachedFile;

public class CacheFileFireEvent {

	/**
	 * The codes are consecutive, each being the previous one plus one: CREATE is 1, DESTROY 2,
	 * RESUME 3 and PAUSE 4.
	 */
	public static final int ACTION_CREATE = 0x0001;

	public static final int ACTION_DESTROY = ACTION_CREATE + 1;

	public static final int ACTION_RESUME = ACTION_DESTROY + 1;
	
	public static final int ACTION_PAUSE = ACTION_RESUME + 1;

	private CachedFile cachedfile;

	/**
	 * 创建，销毁，暂停，继续
	 */
	private int action;

	public CacheFileFireEvent(CachedFile cachedfile, int action) {
		super();
		this.cachedfile = cachedfile;
		this.action = action;
	}

	public CachedFile getCachedfile() {
		return cachedfile;
	}

	public void setCachedfile(CachedFile cachedfile) {
		this.cachedfile = cachedfile;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

}
