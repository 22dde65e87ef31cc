/*
 * Stand-in for the easemob IM SDK's com.easemob.chat.EMChatManager (not served by any registry).
 * No IM server can be reached here: login fails asynchronously through its callback, and the
 * connection is never up.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions options = new EMChatOptions();
	private final List<EMEventListener> eventListeners = new ArrayList<>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	/**
	 * Listeners are kept but never called here; the easemob SDK calls its registered listeners on
	 * IM events.
	 */
	public void registerEventListener(EMEventListener listener) {
		eventListeners.add(listener);
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void login(String username, String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onError(-1001, "IM service unavailable");
			}
		}, "EMChatManager-login").start();
	}

	public void loadAllConversations() {
	}

	public void logout() {
	}

	public boolean isConnected() {
		return false;
	}
}
