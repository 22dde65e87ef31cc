/*
 * Stand-in for the easemob IM SDK's com.easemob.chat.EMMessage (not served by any registry): an IM
 * message, only held by the app as a type.
 */
package com.easemob.chat;

public class EMMessage {
}
