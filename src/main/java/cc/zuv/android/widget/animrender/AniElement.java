/*
 * Runs a prepared Animation on a given view.
 */
package cc.zuv.android.widget.animrender;

import android.view.View;
import android.view.animation.Animation;

public class AniElement {

	public void rend(View view, Animation animation) {
		view.startAnimation(animation);
	}
	
}
