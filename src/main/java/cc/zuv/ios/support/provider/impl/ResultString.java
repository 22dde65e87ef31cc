/*
 * Result with a String payload, mapped as an XML root element. Each constructor passes straight to
 * the matching Result constructor and so keeps its success rules.
 */
package cc.zuv.ios.support.provider.impl;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResultString extends Result<String> {

	public ResultString() {
		super();
	}
	
	public ResultString(String _result) {
		super(_result);
	}
	
	public ResultString(int _errcode, String _message) {
		super(_errcode, _message);
	}
	public ResultString(String _result, int _errcode, String _message){
		super(_result, _errcode, _message);
	}

}
