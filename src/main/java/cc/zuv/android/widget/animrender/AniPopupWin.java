/*
 * Inflates a layout into a wrap-content PopupWindow and shows it over a parent view with an
 * animation style.
 */
package cc.zuv.android.widget.animrender;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class AniPopupWin {

	public void rend(PopupWindow pupupwindow,View parent,int gravity,int styleid){
		pupupwindow.showAtLocation(parent, gravity, 0, 0);
		// The style is set after the window is already showing. The update call that follows
		// applies the change to it.
		pupupwindow.setAnimationStyle(styleid);
        pupupwindow.update();
	}
	
	public PopupWindow build(Context context,int layoutid){
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no root means layout parameters on the layout's top view are not applied.
        // The window size comes from the wrap-content values below.
        View layout = inflater.inflate(layoutid, null);
        PopupWindow win = new PopupWindow(layout, FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        return win;
	}
	
	
}
