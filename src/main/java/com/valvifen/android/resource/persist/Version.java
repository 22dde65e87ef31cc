/*
 * Carries the newest app version's code, name, download address, description, file MD5 and upgrade
 * type, readable only through getters.
 */
package com.valvifen.android.resource.persist;

/**
 * Latest app version offered by the server.
 */
public class Version {

	private int appvercode;

	private String appvername;

	private String appurl;

	private String description;

	/**
	 * Only stored here; the class computes or compares no digest itself.
	 */
	private String filemd5;

	private String upgradetype;

	public int getAppvercode() {
		return appvercode;
	}

	public String getAppvername() {
		return appvername;
	}

	public String getAppurl() {
		return appurl;
	}

	public String getDescription() {
		return description;
	}

	public String getFilemd5() {
		return filemd5;
	}

	public String getUpgradetype() {
		return upgradetype;
	}

}
