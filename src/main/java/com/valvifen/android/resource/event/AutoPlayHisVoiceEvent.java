/*
 * Mutable holder bundling a ForumMsg, an int position and the ChatRoomAdapter that owns the
 * message. The constructor sets all three, and each getter and setter pair reads or replaces one
 * field. Nothing is checked, so null references or any int position pass through unchanged.
 */
package com.valvifen.android.resource.event;

import com.valvifen.android.resource.persist.ForumMsg;
import com.valvifen.android.resource.ui.adapter.ChatRoomAdapter;

public class AutoPlayHisVoiceEvent {
	
	private ForumMsg msg;
	private int current_pos;
	
	private ChatRoomAdapter adapter;
	
	public AutoPlayHisVoiceEvent(ForumMsg msg,int current_pos,ChatRoomAdapter adapter){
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
