/*
 * Shares a single UTF-8 encoder and decoder instance with every type that implements it.
 */
package com.valvifen.engine;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public interface IProtocol {

	public static final CharsetEncoder ce = Charset.forName("UTF-8").newEncoder();

	public static final CharsetDecoder cd = Charset.forName("UTF-8").newDecoder();
}
