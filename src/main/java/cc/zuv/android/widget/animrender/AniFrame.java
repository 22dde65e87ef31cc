/*
 * Sets a frame-animation resource as an ImageView background and returns that background for
 * starting.
 */
package cc.zuv.android.widget.animrender;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

public class AniFrame {

	public void rend(ImageView imageview, int resid) {
		imageview.setBackgroundResource(resid);
	}
	
	public AnimationDrawable build(ImageView imageview){
		// Throws ClassCastException unless the background is an AnimationDrawable, so rend must
		// have set such a resource first.
		return ((AnimationDrawable) imageview.getBackground());
	}
	
}
