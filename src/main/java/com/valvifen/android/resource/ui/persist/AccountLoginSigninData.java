/*
 * Holds the account returned by a log-on style reply: the identity, the access token with its
 * expiry, a password-change flag, the role type, and profile fields such as contact handles,
 * school, credits and a share link. Every field is private and has a getter but no setter, so
 * values only change when the fields are written directly. Booleans default to false, ints and
 * longs to 0, and strings to null when nothing writes them.
 */
package com.valvifen.android.resource.ui.persist;

/**
 * Data of the log-on, sign-up and third-party log-on replies: the account, its token and its
 * profile.
 */
public class AccountLoginSigninData {

	private long userid;

	private String username;

	private String accesstoken;

	private long expiretime;

	private boolean changepasswd;

	private int roletype;

	private String mobilephone;

	private String headfile;

	private String realname;

	private String nickname;

	private String gender;

	private String introduce;

	private String schoolname;

	private String qq;

	private String wx;

	private String wb;

	private String email;

	private boolean ispub;

	private String qrcodefile;

	private int credits;

	private int creditcnt;

	private String appshareurl;

	public long getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public long getExpiretime() {
		return expiretime;
	}

	public boolean isChangepasswd() {
		return changepasswd;
	}

	public int getRoletype() {
		return roletype;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getHeadfile() {
		return headfile;
	}

	public String getRealname() {
		return realname;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public String getQq() {
		return qq;
	}

	public String getWx() {
		return wx;
	}

	public String getWb() {
		return wb;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * This getter keeps the field's own is-prefix and adds another one, giving isIspub, so callers
	 * must use that exact name.
	 */
	public boolean isIspub() {
		return ispub;
	}

	public String getQrcodefile() {
		return qrcodefile;
	}

	public int getCredits() {
		return credits;
	}

	public int getCreditcnt() {
		return creditcnt;
	}

	public String getAppshareurl() {
		return appshareurl;
	}

}
