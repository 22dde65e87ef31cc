/*
 * Begins fragment transactions already set up with a standard transition, a transition style, or
 * custom enter and exit animations. Each returned transaction is not yet committed, so the caller
 * adds the fragment operations and commits.
 */
package cc.zuv.android.widget.animrender;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class AniFragment {

	public FragmentTransaction rend(FragmentManager fragmgr,int transit){
		return fragmgr.beginTransaction().setTransition(transit);
	}
	
	public FragmentTransaction rendstyle(FragmentManager fragmgr,int resstyle){
		return fragmgr.beginTransaction().setTransitionStyle(resstyle);
	}
	
	public FragmentTransaction rend(FragmentManager fragmgr,int resenter,int resexit){
		return fragmgr.beginTransaction().setCustomAnimations(resenter,resexit);
	}

	/**
	 * The pop animations play when this transaction is reversed by popping the back stack.
	 */
	public FragmentTransaction rend(FragmentManager fragmgr,int resenter,int resexit,int respopenter,int respopexit){
		return fragmgr.beginTransaction().setCustomAnimations(resenter,resexit,respopenter,respopexit);
	}
	
}
