/*
 * Mutable holder for network flags after a connectivity change: whether a network is active, and
 * whether it is mobile or wifi. All three flags default to false until set.
 */
package com.valvifen.android.common.event;

/**
 * Network state after a connectivity change.
 */
public class EventConnectivityChange {

	private boolean active;

	private boolean mobile;

	private boolean wifi;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isMobile() {
		return mobile;
	}

	public void setMobile(boolean mobile) {
		this.mobile = mobile;
	}

	public boolean isWifi() {
		return wifi;
	}

	public void setWifi(boolean wifi) {
		this.wifi = wifi;
	}

}
