/*
 * Groups a ForumMsg, an int position and a ChatRoomAdapter into one mutable object. The
 * constructor fills every field, and the setters let a receiver overwrite any of them later. No
 * field is validated, so a negative position or null message or adapter is stored as given.
 */
package com.valvifen.android.resource.event;

import com.valvifen.android.resource.persist.ForumMsg;
import com.valvifen.android.resource.ui.adapter.ChatRoomAdapter;

public class AutoPlayVoiceEvent {
	
	private ForumMsg msg;
	private int current_pos;
	
	private ChatRoomAdapter adapter;
	
	public AutoPlayVoiceEvent(ForumMsg msg,int current_pos,ChatRoomAdapter adapter){
		this.msg=msg;
		this.current_pos=current_pos;
		this.adapter=adapter;
	}

	public ForumMsg getMsg() {
		return msg;
	}

	public void setMsg(ForumMsg msg) {
		this.msg = msg;
	}

	public int getCurrent_pos() {
		return current_pos;
	}

	public void setCurrent_pos(int current_pos) {
		this.current_pos = current_pos;
	}

	public ChatRoomAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ChatRoomAdapter adapter) {
		this.adapter = adapter;
	}
	
}
