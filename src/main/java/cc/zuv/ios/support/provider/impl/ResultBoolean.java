/*
 * Result with a Boolean payload, mapped as an XML root element.
 */
package cc.zuv.ios.support.provider.impl;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResultBoolean extends Result<Boolean> {

	public ResultBoolean() {
		super();
	}
	
	public ResultBoolean(Boolean _result) {
		super(_result);
	}
	
	public ResultBoolean(int _errcode, String _message) {
		super(_errcode, _message);
	}
	/**
	 * Only true counts as success. Null or false keeps the given code and message and stores
	 * false, so this constructor never leaves a null payload.
	 */
	public ResultBoolean(Boolean _result, int _errcode, String _message){
		if (_result != null && _result){ //true success
			this.setErrcode(1);
			this.setMessage("操作成功.");
			this.set_result(_result);
		} else {
			this.setErrcode(_errcode);
			this.setMessage(_message);
			this.set_result(false);
		}
	}

}
