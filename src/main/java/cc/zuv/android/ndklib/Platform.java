package cc.zuv.android.ndklib;

/**
 * NDK library
 * 
 */
public class Platform {

	/**
	 * get platform name
	 */
	public native String getPlatformName();

	/**
	 * get platform code
	 */
	public native int getPlatformCode();

	static {
		/* NDK library to load */
		System.loadLibrary("zuva-ndklib");
	}
}
