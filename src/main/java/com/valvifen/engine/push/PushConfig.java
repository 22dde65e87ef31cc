/*
 * Constants shared by the push server: auth, client, app and logon-status codes, the frame header
 * ids checked by PushHandler, message type bytes and engine defaults. It also inherits the UTF-8
 * coders from IProtocol.
 */
package com.valvifen.engine.push;

import com.valvifen.engine.IProtocol;

public interface PushConfig extends IProtocol {
	public static final int AUTH_TYPE_BYPASS 		= 0;
	public static final int AUTH_TYPE_BYTOKEN 		= 1;
	//	PHONE
	public static final int CLIENT_TYPE_IOS 		= 17;
	public static final int CLIENT_TYPE_ANDROID 	= 18;
	
	//	client app type
	public static final int APP_TYPE_PARENT 		= 1;
	public static final int APP_TYPE_TEACHER 		= 2;

	// client logon status
	public static final int USER_LOGON_ONLINE		= 1;	//	在线
	public static final int USER_LOGON_OFFLINE		= 2;	//	离线
	
	//	protocol : service id
	public static final short PROTOCOL_SID_LOGON 		 			= 0x01;
	public static final short PROTOCOL_SID_MESSAGE 		 			= 0x03;
	/**
	 * PushHandler has no case for the group service, so frames carrying it are logged as a bad
	 * service id.
	 */
	public static final short PROTOCOL_SID_GROUP 		 			= 0x05;
	public static final short PROTOCOL_SID_OTHER 		 			= 0x07;
	
	//	protocol : client command id
	public static final short PROTOCOL_CID_HEARTBEAT 		 		= 0x01;
	/**
	 * A request and its response sit on consecutive ids, as logon 0x03/0x04 and logout 0x05/0x06.
	 */
	public static final short PROTOCOL_CID_LOGON_REQ 		 		= 0x03;
	public static final short PROTOCOL_CID_LOGON_RES 		 		= 0x04;
	public static final short PROTOCOL_CID_LOGOUT_REQ 		 		= 0x05;
	public static final short PROTOCOL_CID_LOGOUT_RES 		 		= 0x06;
	public static final short PROTOCOL_CID_KICKOFF			 		= 0x07;
	
	public static final short PROTOCOL_CID_MESSAGE_REQ				= 0x01;
	public static final short PROTOCOL_CID_MESSAGE_RES				= 0x02;
	public static final short PROTOCOL_CID_READED					= 0x03;
	public static final short PROTOCOL_CID_TIME_REQ					= 0x05;
	public static final short PROTOCOL_CID_TIME_RES					= 0x06;
	public static final short PROTOCOL_CID_MESSAGE_UNREAD_CNT_REQ	= 0x07;
	public static final short PROTOCOL_CID_MESSAGE_UNREAD_CNT_RES	= 0x08;
	public static final short PROTOCOL_CID_MESSAGE_UNREAD_MSG_REQ	= 0x09;
	public static final short PROTOCOL_CID_MESSAGE_UNREAD_MSG_RES	= 0x0e;
	
	public static final short PROTOCOL_VER_01        	  	 		= 0x0001;

	public static final byte  MESSAGE_TYPE_TEXT		 	 			= 0x01;	
	public static final byte  MESSAGE_TYPE_AUDIO		 	 			= 0x02;		
	public static final byte  MESSAGE_TYPE_IMAGE		 	 			= 0x03;	
	public static final byte  MESSAGE_TYPE_VIDEO		 	 			= 0x04;	
	public static final byte  MESSAGE_TYPE_PUBLIC		 	 			= 0x09;		

	//	Engine
	public static final String 	PUSHCENTER_HOST		 			= "203.0.113.10";		//	push server called	
	/**
	 * Default listening port used by the single-argument PushEngine constructor.
	 */
	public static final int 	PUSHCENTER_PORT		 			= 8200;				//	push server running port	
	public static final int 	MESSAGE_POOL_SIZE	 			= 1000;			//	sender message pool

}
