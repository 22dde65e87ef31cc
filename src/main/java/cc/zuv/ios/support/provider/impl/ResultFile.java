/*
 * Result with a File payload, mapped as an XML root element. file() and file(File) read and write
 * the same payload as get_result and set_result.
 */
package cc.zuv.ios.support.provider.impl;

import java.io.File;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResultFile extends Result<File> {
	
	public ResultFile() {
		super();
	}
	
	public ResultFile(File _result) {
		super(_result);
	}
	public ResultFile(int _errcode, String _message) {
		super(_errcode, _message);
	}
	public ResultFile(File _result, int _errcode, String _message) {
		super(_result, _errcode, _message);
	}
	public File file() {
		return get_result();
	}
	public void file(File f){
		set_result(f);
	}
}
