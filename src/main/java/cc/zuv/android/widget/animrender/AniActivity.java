/*
 * Starts an activity with custom enter and exit animations, optionally finishing the current one.
 */
package cc.zuv.android.widget.animrender;

import android.app.Activity;
import android.content.Intent;

public class AniActivity {

	public void rend(Activity activity,Intent intent,int resenter,int resexit,boolean needfinish){
		activity.startActivity(intent);
		if(needfinish){
			activity.finish();
		}
		// The transition is set right after startActivity and finish. The platform only applies it
		// when called immediately after one of these.
		activity.overridePendingTransition(resenter,resexit);
	}
	
	public void rend(Activity activity,Intent intent,int resenter,int resexit){
		this.rend(activity, intent, resenter, resexit, false);
	}
	
}
