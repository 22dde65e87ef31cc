/*
 * ResultBatch with a String payload, mapped as an XML root element. The four constructors forward
 * unchanged, so a non-null string always sets the success code.
 */
package cc.zuv.ios.support.provider.implb;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResultBatchString extends ResultBatch<String> {
	
	public ResultBatchString() {
		super();
	}
	
	public ResultBatchString(String _result) {
		super(_result);
	}
	
	public ResultBatchString(int _errcode, String _message) {
		super(_errcode, _message);
	}
	public ResultBatchString(String _result, int _errcode, String _message){
		super(_result, _errcode, _message);
	}
	
}
