/*
 * Stand-in for the easemob IM SDK's com.easemob.chat.EMContactListener (not served by any
 * registry): contact list changes.
 */
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

	void onContactAdded(List<String> usernames);

	void onContactDeleted(List<String> usernames);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
