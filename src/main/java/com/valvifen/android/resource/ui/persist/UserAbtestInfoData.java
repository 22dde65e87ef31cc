package com.valvifen.android.resource.ui.persist;

/**
 * 用户AB测试信息
 * 
 * 
 */
public class UserAbtestInfoData {
	// D 是否是实验组
	public boolean isexpuser;
	// D 强制跳转到firstpage
	public int firstpage;
	
//	1: 资源页面
//	2: 搜索页面
//	3: 版块页面
//	4: 微信登录
//	5:议答页center
//	6:老师介绍页center
//	7:新老用户引导页2屏center
//	8:股票邀请h5
//	9:股票推荐h5
}
