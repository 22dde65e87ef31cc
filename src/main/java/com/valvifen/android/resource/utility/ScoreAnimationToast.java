/*
 * Builds a centered toast around a custom layout that shows a score gain such as "+ 5 积分";
 * makeText mirrors Toast.makeText, and show delegates to the wrapped toast.
 */
package com.valvifen.android.resource.utility;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvifen.android.resource.R;

/**
 * 积分动画
 */
public class ScoreAnimationToast {
	
	private Toast mToast;

    public ScoreAnimationToast(Context context, int score, int duration) {
        // Inflated with no parent, since the toast takes ownership of the view through setView.
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_score_animation, null);
        TextView tv_animation_score = (TextView) layout
                .findViewById(R.id.tv_animation_score);
        tv_animation_score.setText("+ " + score +" 积分");
        
        mToast = new Toast(context);
        // duration is passed straight to Toast, so callers should use Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        mToast.setDuration(duration);
        mToast.setView(layout);
        // Centered, then offset 50 pixels downward from the center.
        mToast.setGravity(Gravity.CENTER, 0, 50);
    }

    public static ScoreAnimationToast makeText(Context context, int score, int duration) {
        return new ScoreAnimationToast(context, score, duration);
    }

    public void show() {
        if (mToast != null) {
        	mToast.show();
        }
    }
	
}
