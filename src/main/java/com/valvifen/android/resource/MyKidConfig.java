/*
 * Shared compile-time constants for the app: recording-length limits, chat message type codes, SMS
 * code, password and mobile length bounds, pattern point states, Handler message tags, request and
 * result codes, a broadcast action, login modes, Bundle keys and group tab indices. As interface
 * fields they are implicitly public static final, so a class implementing the interface can use
 * them unqualified.
 */
package com.valvifen.android.resource;

public interface MyKidConfig 
{
	
	public final static int		RECORD_MIN_TIME				= 2 ;					// 最小录音时长
	public final static int		RECORD_MAX_TIME				= 60 ;					// 最大录音时长
	
	/** 聊天类型 */
	public final static int MSG_TYPE_TEXT = 1; 									// 1 文字
	public final static int MSG_TYPE_VOICE = 2; 								// 2 语音
	
    /**
     * Interval between SMS code resends; the unit is set by the code that reads it.
     */
    public final static int SMS_RESEND_INTERVAL = 60;
    /**
     * The SMS code length bounds run from 4 to 6 and the password length bounds from 6 to 16.
     */
    public final static int MAX_SMSCODE_LENGTH = 6;
    public final static int MIN_SMSCODE_LENGTH = 4;
    
	public static final int MIN_PASSWORD_LENGTH = 6;
	public static final int MAX_PASSWORD_LENGTH = 16;
	/**
	 * The mobile number length bounds allow 11 to 13 characters.
	 */
	public static final int MIN_MOBILE_LENGTH = 11;
	public static final int MAX_MOBILE_LENGTH = 13;
    	
	/**
	 * Pattern point states are 0, 1 and 2, so each point holds exactly one state at a time.
	 */
	public static final int POINT_STATE_NORMAL = 0;
	public static final int POINT_STATE_SELECTED = 1;
	public static final int POINT_STATE_WRONG = 2;
	
	/**
	 * Handler message tags 1 to 4 are distinct so one handleMessage switch can tell them apart.
	 */
	public static final int TAG_HANDLE_RESEND 		= 0x01;
	public static final int TAG_HANDLE_SOFTINPUT 	= 0x02;
	public static final int TAG_HANDLE_AUTOSEND 	= 0x03;
	public static final int TAG_HANDLE_PLAYER_OVER 	= 0x04;
	
	public static final int TAG_CHAT_VOICE_REQCODE = 0x01;
	/**
	 * Senders and receivers must use this exact action string for the message to match.
	 */
	public static final String ACTION_SERVICE_MESSAGE = "com.valvifen.android.resource.action.message";
	
	public static final int IMAGESVIEWER_SINGLE = 0x666;
	public static final int IMAGESVIEWER_GROUP = 0x555;
	
	public static final int CAMERA_TAKPICTURE 	= 0x321;
	public static final int CAMERA_PHOTOALBUM 	= 0x322;
	public static final int CRCA_PREVIEWCODE  = 0x877;// 设置预览的宽高，已经裁剪的宽高
	public static final int CRCA_REQUESTCODE  = 0x878;// 跳到裁剪界面的请求码
	public static final int CRCA_SUCESS       = 0x879;// 裁剪完
	

	public static final int LOGON_DEFAULT = 0;
	public static final int LOGON_WEBVIEW = 1;
	
	/**
	 * Bundle keys; the putting and getting sides must use the same constant, or the lookup finds
	 * nothing.
	 */
	public static final String PARAM_BUNDLE_MOBILE = "MOBILE";
	public static final String PARAM_BUNDLE_BABYNAME = "BABYNAME";
	public static final String PARAM_BUNDLE_BABYMALE = "BABYMALE";
	public static final String PARAM_BUNDLE_BABYID = "BABYID";
	public static final String PARAM_BUNDLE_SMSCODE = "SMSCODE";
	
	/**
	 * Tab indices in order: public first (0), private second (1).
	 */
	public static final int	GROUP_FRAGMENT_PUBLIC_TAB_INDEX = 0;
	public static final int	GROUP_FRAGMENT_PRIVATE_TAB_INDEX = 1;
	
	public final static int COMMENTPHOTOSTYPE_SINGLE = 0x444;
	public final static int COMMENTPHOTOSTYPE_GROUP = 0x333;
	
}
