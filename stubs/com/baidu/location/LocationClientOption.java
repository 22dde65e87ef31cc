/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not served by any
 * registry): how a LocationClient locates.
 */
package com.baidu.location;

public class LocationClientOption {

	String coorType = "gcj02";
	int scanSpan;
	boolean openGps;

	/** "bd09ll" or "gcj02" (the default); any other value gives the device's WGS84 coordinates. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Interval between fixes in ms; below 1000 the client locates once per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
