/*
 * Holds the profile of the signed-in user as one table row: account and login data, role, contact
 * details, third-party bindings (qq, wx, wb with open ids and nicknames), school and position,
 * counters, and share and invite links. Each field is private with a plain setter; many also have
 * a getter, while some, such as userPass, userType and roleName, can only be written here. id is
 * the row key and userId the account key, which getIdentity turns into text for the cache. No
 * method validates or derives a value, so everything is stored exactly as given.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;
import cc.zuv.android.smartcache.Cachable;

/**
 * The logged-on user of the main version, kept in the database; userId is unique. loginType 3 is
 * the anonymous device login.
 */
@Table(name = "tbl_user_c2")
public class User implements Cachable {

	/**
	 * Row key of the table, distinct from userId, the account id that getIdentity uses.
	 */
	@Id
	private int id;

	@Unique
	private long userId;

	private String userName;

	/**
	 * Has a setter but no getter in this class.
	 */
	private String userPass;

	private String userType;

	/**
	 * A plain int code; this class neither checks nor maps its values.
	 */
	private int loginType;

	private int roletype;

	private String roleName;

	private String nickName;

	private String realName;

	private String pyshortName;

	private String gender;

	private String headFile;

	private String mobilePhone;

	private String email;

	private String qq;

	private String wx;

	private String wb;

	/**
	 * Each third-party binding is an open id plus a nickname, set and read independently of the
	 * other bindings.
	 */
	private String qqOpenId;

	private String qqNickName;

	private String wxOpenId;

	private String wxNickName;

	private String wbOpenId;

	private String wbNickName;

	private String introduce;

	private String schoolName;

	/**
	 * positionId and positionName are set separately; nothing keeps them in step.
	 */
	private int positionId;

	private String positionName;

	private int edugrade;

	private int workyear;

	/**
	 * False until set, as for every boolean here.
	 */
	private boolean pub;

	/**
	 * Set-only in this class.
	 */
	private boolean needChgpass;

	/**
	 * The counters down to myordercount are plain ints, 0 until set, with no range checks;
	 * favorcount and myordercount have setters only.
	 */
	private int creditCnt;

	private int fanscount;

	private int favorcount;

	private int subscount;

	private int myordercount;

	/**
	 * qrCode, appShareUrl and myInviteCode are set-only here; inviteCodeUrl and helpOrFeedbackUrl
	 * also have getters.
	 */
	private String qrCode;

	private String appShareUrl;

	private String inviteCodeUrl;

	private String myInviteCode;

	private String helpOrFeedbackUrl;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getRoletype() {
		return roletype;
	}

	public void setRoletype(int roletype) {
		this.roletype = roletype;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setPyshortName(String pyshortName) {
		this.pyshortName = pyshortName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeadFile() {
		return headFile;
	}

	public void setHeadFile(String headFile) {
		this.headFile = headFile;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWx() {
		return wx;
	}

	public void setWx(String wx) {
		this.wx = wx;
	}

	public void setWb(String wb) {
		this.wb = wb;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}

	public String getQqNickName() {
		return qqNickName;
	}

	public void setQqNickName(String qqNickName) {
		this.qqNickName = qqNickName;
	}

	public String getWxOpenId() {
		return wxOpenId;
	}

	public void setWxOpenId(String wxOpenId) {
		this.wxOpenId = wxOpenId;
	}

	public String getWxNickName() {
		return wxNickName;
	}

	public void setWxNickName(String wxNickName) {
		this.wxNickName = wxNickName;
	}

	public String getWbOpenId() {
		return wbOpenId;
	}

	public void setWbOpenId(String wbOpenId) {
		this.wbOpenId = wbOpenId;
	}

	public String getWbNickName() {
		return wbNickName;
	}

	public void setWbNickName(String wbNickName) {
		this.wbNickName = wbNickName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getPositionId() {
		return positionId;
	}

	public void setPositionId(int positionId) {
		this.positionId = positionId;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public int getEdugrade() {
		return edugrade;
	}

	public void setEdugrade(int edugrade) {
		this.edugrade = edugrade;
	}

	public int getWorkyear() {
		return workyear;
	}

	public void setWorkyear(int workyear) {
		this.workyear = workyear;
	}

	public boolean isPub() {
		return pub;
	}

	public void setPub(boolean pub) {
		this.pub = pub;
	}

	public void setNeedChgpass(boolean needChgpass) {
		this.needChgpass = needChgpass;
	}

	public int getCreditCnt() {
		return creditCnt;
	}

	public void setCreditCnt(int creditCnt) {
		this.creditCnt = creditCnt;
	}

	public int getFanscount() {
		return fanscount;
	}

	public void setFanscount(int fanscount) {
		this.fanscount = fanscount;
	}

	public void setFavorcount(int favorcount) {
		this.favorcount = favorcount;
	}

	public int getSubscount() {
		return subscount;
	}

	public void setSubscount(int subscount) {
		this.subscount = subscount;
	}

	public void setMyordercount(int myordercount) {
		this.myordercount = myordercount;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public void setAppShareUrl(String appShareUrl) {
		this.appShareUrl = appShareUrl;
	}

	public String getInviteCodeUrl() {
		return inviteCodeUrl;
	}

	public void setInviteCodeUrl(String inviteCodeUrl) {
		this.inviteCodeUrl = inviteCodeUrl;
	}

	public void setMyInviteCode(String myInviteCode) {
		this.myInviteCode = myInviteCode;
	}

	public String getHelpOrFeedbackUrl() {
		return helpOrFeedbackUrl;
	}

	public void setHelpOrFeedbackUrl(String helpOrFeedbackUrl) {
		this.helpOrFeedbackUrl = helpOrFeedbackUrl;
	}

	/**
	 * Derived from userId on each call, so a later setUserId changes the identity this object
	 * reports.
	 */
	@Override
	public String getIdentity() {
		// The user id as text keys the notifications of this user.
		return String.valueOf(this.userId);
	}

}
