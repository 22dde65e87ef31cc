/*
 * Event carrying one client id string; with the no-argument constructor it stays null until
 * setClientid is called.
 */
package com.valvifen.android.common.event;

public class EventUpdateClientId {

	public EventUpdateClientId(){
	}
	
	public EventUpdateClientId(String _clientid){
		this.clientid = _clientid;
	}
	
	private String clientid;

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

}
