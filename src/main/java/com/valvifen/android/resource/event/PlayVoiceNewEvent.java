/*
 * Bundles a ForumMsg, an int position, an Android View and a ChatRoomAdapter into one mutable
 * object, with a getter and setter for each. Holding the View reference keeps that view reachable
 * for as long as this object is referenced.
 */
package com.valvifen.android.resource.event;

import android.view.View;

import com.valvifen.android.resource.persist.ForumMsg;
import com.valvifen.android.resource.ui.adapter.ChatRoomAdapter;

public class PlayVoiceNewEvent {
	
	private ForumMsg message;
	private int current_pos;
	private View view;
	private ChatRoomAdapter adapter;

	/**
	 * Fields are assigned in a different order from the parameters, but each argument lands in its
	 * matching field, so reordering these assignments changes nothing.
	 */
	public PlayVoiceNewEvent(ForumMsg message,int current_pos, View view, ChatRoomAdapter adapter){
		this.message = message;
		this.view = view;
		this.adapter = adapter;
		this.current_pos=current_pos;
	}

	public ForumMsg getMessage() {
		return message;
	}

	public void setMessage(ForumMsg message) {
		this.message = message;
	}

	public int getCurrent_pos() {
		return current_pos;
	}

	public void setCurrent_pos(int current_pos) {
		this.current_pos = current_pos;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public ChatRoomAdapter getAdapter() {
		return adapter;
	}



	public void setAdapter(ChatRoomAdapter adapter) {
		this.adapter = adapter;
	}

}
