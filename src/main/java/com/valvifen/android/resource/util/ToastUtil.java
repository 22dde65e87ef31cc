/*
 * Shows short centered toasts that pair an image with text. showMyToast adds an image to the
 * platform's default toast layout, while showBGToast inflates a custom layout and sets its
 * background, icon and message.
 */
package com.valvifen.android.resource.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvifen.android.resource.R;

public class ToastUtil 
{
	public static void showMyToast(Context context, int resid, String str)
	{
        Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The cast assumes the default toast view is a LinearLayout; index 0 in addView puts the
        // image ahead of the text.
        LinearLayout toastView = (LinearLayout) toast.getView();
        // A transparent background leaves only the added image and the text visible.
        toastView.setBackgroundResource(R.drawable.bg_transparent);
        ImageView imageCodeProject = new ImageView(context);
        imageCodeProject.setImageResource(resid);               
        toastView.addView(imageCodeProject, 0);
        toast.show();    	
	}
	
	public static void showBGToast(Context context, int bg_resid, int image_resid, String str)
	{
		Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The throwaway LinearLayout only supplies layout params; attachToRoot false keeps the
        // inflated view detached until setView.
        RelativeLayout toastView = (RelativeLayout) mInflater.inflate(R.layout.widget_customtoast, new LinearLayout(context), false);
        toastView.setBackgroundResource(bg_resid);               
        ImageView imageCodeProject = (ImageView) toastView.findViewById(R.id.img_customtoast);
        imageCodeProject.setImageResource(image_resid);
        TextView tv_customtoast = (TextView) toastView.findViewById(R.id.tv_customtoast);
        tv_customtoast.setText(str);
        
        toast.setView(toastView);
        toast.show();    	
	}

}
