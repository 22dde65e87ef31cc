package com.valvifen.android.resource.ui.persist;

/**
 * Reply data of sending a forum message.
 */
public class ForumMsgSendData {

}
