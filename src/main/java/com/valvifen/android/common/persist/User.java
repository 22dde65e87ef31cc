/*
 * Holds one user's account, login, preference and profile state as a plain bean whose class
 * annotation names the table tbl_user_s3 and whose userId field carries @Unique. Almost every
 * member is a field with a getter and setter that store and return values unchanged. The exception
 * is the three login-mode setters, which keep thirdLogin, userLogin and anonymousLogin mutually
 * exclusive by clearing the other two whenever one is set to true. A fresh instance starts with
 * autoLogin and wifiLimit true and every other flag false.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

@Table(name = "tbl_user_s3")
public class User {
	private int id;
	@Unique
	private long userId;
	private String userAccount;
	private String userEncpass;
	private String userGesture;
	private String userMobile;
	private String userLogoURL;
	private String userRealName;
	private String userNickName;
	private String userGender;
	/**
	 * userCredits and creditcnt further down are independent int fields; no method here copies one
	 * into the other.
	 */
	private int userCredits;
	private String userToken;
	private boolean needChgPass;
	private boolean active;
	private boolean useGesture;
	/**
	 * Unlike the neighbouring flags, these two start true, so a newly constructed User has both
	 * enabled until a setter clears them.
	 */
	private boolean autoLogin = true;
	private boolean wifiLimit = true;
	
	private boolean freshman;
	private boolean simulate;
	
	/**
	 * After any sequence of setter calls at most one of these three modes is true; all three may
	 * be false, since setting one to false clears nothing else.
	 */
	private boolean thirdLogin;
	private boolean userLogin;
	private boolean anonymousLogin;
	
	/**
	 * Stored as a plain long; the class never sets or reads it on its own beyond the accessors.
	 */
	private long updateDate;
	
	/**
	 * These last-selected ids default to 0 until a setter stores one, and nothing here checks that
	 * they agree with each other.
	 */
	private long lastBabyId;
	private long lastStudentId;
	private long lastSchoolId;
	private long lastGradeId;
	private long lastClassId;
	private long lastGroupId;
	
	private String schoolName;
	private String introduce;
	private String qq;
	private String weixin;
	private String email;
	/**
	 * The accessors for this field are isPub and setPub, so the setter drops the field's is-
	 * prefix.
	 */
	private boolean isPub;
	private String qrcodefile;
	private String appshareurl;
	private int creditcnt;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getUserAccount() {
		return userAccount;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	public String getUserEncpass() {
		return userEncpass;
	}
	public void setUserEncpass(String userEncpass) {
		this.userEncpass = userEncpass;
	}
	public String getUserGesture() {
		return userGesture;
	}
	
	public void setUserGesture(String userGesture) {
		this.userGesture = userGesture;
	}
	public String getUserMobile() {
		return userMobile;
	}
	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}
	public String getUserLogoURL() {
		return userLogoURL;
	}
	public void setUserLogoURL(String userLogoURL) {
		this.userLogoURL = userLogoURL;
	}
	public String getUserRealName() {
		return userRealName;
	}
	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}
	public String getUserNickName() {
		return userNickName;
	}
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}
	public String getUserGender() {
		return userGender;
	}
	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}
	public int getUserCredits() {
		return userCredits;
	}
	public void setUserCredits(int userCredits) {
		this.userCredits = userCredits;
	}
	public String getUserToken() {
		return userToken;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	public boolean isNeedChgPass() {
		return needChgPass;
	}
	public void setNeedChgPass(boolean needChgPass) {
		this.needChgPass = needChgPass;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public boolean isUseGesture() {
		return useGesture;
	}
	public void setUseGesture(boolean useGesture) {
		this.useGesture = useGesture;
	}
	public boolean isAutoLogin() {
		return autoLogin;
	}
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	public boolean isWifiLimit() {
		return wifiLimit;
	}
	public void setWifiLimit(boolean wifiLimit) {
		this.wifiLimit = wifiLimit;
	}
	public boolean isFreshman() {
		return freshman;
	}
	public void setFreshman(boolean freshman) {
		this.freshman = freshman;
	}
	public boolean isSimulate() {
		return simulate;
	}
	public void setSimulate(boolean simulate) {
		this.simulate = simulate;
	}
	public boolean isThirdLogin() {
		return thirdLogin;
	}
	public void setThirdLogin(boolean thirdLogin) {
		// Clears the other two modes first, e.g. setThirdLogin(true) on a user with userLogin true
		// leaves thirdLogin true and both userLogin and anonymousLogin false.
		if (thirdLogin) {
			// Each nested call passes false, so it skips its own if-block and the mutual calls
			// never recurse further.
			setUserLogin(false);
			setAnonymousLogin(false);
		}
		// A false argument only clears this flag and leaves the other modes as they were.
		this.thirdLogin = thirdLogin;
	}
	public boolean isUserLogin() {
		return userLogin;
	}
	public void setUserLogin(boolean userLogin) {
		// Same exclusion as setThirdLogin: switching to account login drops the third-party and
		// anonymous modes.
		if (userLogin) {
			setThirdLogin(false);
			setAnonymousLogin(false);
		}
		this.userLogin = userLogin;
	}
	public boolean isAnonymousLogin() {
		return anonymousLogin;
	}
	public void setAnonymousLogin(boolean anonymousLogin) {
		// Switching to anonymous mode clears both other modes; passing false leaves them
		// unchanged, so leaving anonymous mode does not select another mode.
		if(anonymousLogin) {
			setUserLogin(false);
			setThirdLogin(false);
		}
		this.anonymousLogin = anonymousLogin;
	}
	public long getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}
	public long getLastBabyId() {
		return lastBabyId;
	}
	public void setLastBabyId(long lastBabyId) {
		this.lastBabyId = lastBabyId;
	}
	public long getLastStudentId() {
		return lastStudentId;
	}
	public void setLastStudentId(long lastStudentId) {
		this.lastStudentId = lastStudentId;
	}
	
	public long getLastGroupId() {
		return lastGroupId;
	}
	public void setLastGroupId(long lastGroupId) {
		this.lastGroupId = lastGroupId;
	}
	public long getLastSchoolId() {
		return lastSchoolId;
	}
	public void setLastSchoolId(long lastSchoolId) {
		this.lastSchoolId = lastSchoolId;
	}
	public long getLastGradeId() {
		return lastGradeId;
	}
	public void setLastGradeId(long lastGradeId) {
		this.lastGradeId = lastGradeId;
	}
	public long getLastClassId() {
		return lastClassId;
	}
	public void setLastClassId(long lastClassId) {
		this.lastClassId = lastClassId;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getWeixin() {
		return weixin;
	}
	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public boolean isPub() {
		return isPub;
	}
	public void setPub(boolean isPub) {
		this.isPub = isPub;
	}
	public String getQrcodefile() {
		return qrcodefile;
	}
	public void setQrcodefile(String qrcodefile) {
		this.qrcodefile = qrcodefile;
	}
	public String getAppshareurl() {
		return appshareurl;
	}
	public void setAppshareurl(String appshareurl) {
		this.appshareurl = appshareurl;
	}
	public int getCreditcnt() {
		return creditcnt;
	}
	public void setCreditcnt(int creditcnt) {
		this.creditcnt = creditcnt;
	}
	
}
