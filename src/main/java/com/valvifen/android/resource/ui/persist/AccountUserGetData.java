/*
 * Holds a user's profile as a user reply gives it: identity and role, display names, handles for
 * three contact services, school and position details, publication and credit data, activity
 * counters, and several share and invite links. Every field is private and has a getter but no
 * setter. Unlike the log-on data, it carries no user id and no access token.
 */
package com.valvifen.android.resource.ui.persist;

/**
 * Profile of a user as the user reply gives it.
 */
public class AccountUserGetData {

	private String username;

	private String usertype;

	private String displayname;

	private int roletype;

	private String rolename;

	private String pyshortname;

	private String realname;

	private String nickname;

	private String gender;

	private String headfile;

	private String mobilephone;

	private boolean changepasswd;

	/**
	 * Each boolean here defaults to false, and each int counter to 0, when nothing writes it;
	 * strings default to null.
	 */
	private boolean onlythird;

	private boolean onlyanony;

	/**
	 * Each of qq, wx and wb comes as a group of three fields: the handle plus its openid and
	 * nickname, each with its own getter.
	 */
	private String qq;

	private String qqopenid;

	private String qqnickname;

	private String wx;

	private String wxopenid;

	private String wxnickname;

	private String wb;

	private String wbopenid;

	private String wbnickname;

	private String email;

	private String introduce;

	private String schoolname;

	/**
	 * The position is given both as an id and as a name; the two are read separately and are never
	 * checked against each other here.
	 */
	private int positionid;

	private String positionname;

	private int edugrade;

	private int workyears;

	private boolean ispub;

	private String qrcodefile;

	private int credits;

	/**
	 * The fan, subscription, favorite and order counters are kept as int and returned unchanged.
	 */
	private int fanscount;

	private int subscount;

	private int favorcount;

	private int myordercount;

	private String appshareurl;

	private String invitecodeurl;

	private String myinvitecode;

	private String helpOrFeedbackUrl;

	public String getUsername() {
		return username;
	}

	public String getUsertype() {
		return usertype;
	}

	public String getDisplayname() {
		return displayname;
	}

	public int getRoletype() {
		return roletype;
	}

	public String getRolename() {
		return rolename;
	}

	public String getPyshortname() {
		return pyshortname;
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

	public String getHeadfile() {
		return headfile;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public boolean isChangepasswd() {
		return changepasswd;
	}

	public boolean isOnlythird() {
		return onlythird;
	}

	public boolean isOnlyanony() {
		return onlyanony;
	}

	public String getQq() {
		return qq;
	}

	public String getQqopenid() {
		return qqopenid;
	}

	public String getQqnickname() {
		return qqnickname;
	}

	public String getWx() {
		return wx;
	}

	public String getWxopenid() {
		return wxopenid;
	}

	public String getWxnickname() {
		return wxnickname;
	}

	public String getWb() {
		return wb;
	}

	public String getWbopenid() {
		return wbopenid;
	}

	public String getWbnickname() {
		return wbnickname;
	}

	public String getEmail() {
		return email;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public int getPositionid() {
		return positionid;
	}

	public String getPositionname() {
		return positionname;
	}

	public int getEdugrade() {
		return edugrade;
	}

	public int getWorkyears() {
		return workyears;
	}

	/**
	 * This getter is named ispub rather than isIspub as in the log-on data, so callers of the two
	 * classes use different method names for the same field.
	 */
	public boolean ispub() {
		return ispub;
	}

	public String getQrcodefile() {
		return qrcodefile;
	}

	public int getCredits() {
		return credits;
	}

	public int getFanscount() {
		return fanscount;
	}

	public int getSubscount() {
		return subscount;
	}

	public int getFavorcount() {
		return favorcount;
	}

	public int getMyordercount() {
		return myordercount;
	}

	public String getAppshareurl() {
		return appshareurl;
	}

	public String getInvitecodeurl() {
		return invitecodeurl;
	}

	public String getMyinvitecode() {
		return myinvitecode;
	}

	public String getHelpOrFeedbackUrl() {
		return helpOrFeedbackUrl;
	}

}
