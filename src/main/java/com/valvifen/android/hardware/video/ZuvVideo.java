/*
 * Declares a no-argument init method whose body does nothing.
 */
package com.valvifen.android.hardware.video;

public class ZuvVideo {

	public void init(){
    }
}
