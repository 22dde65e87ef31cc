/*
 * A rating dialog with three star bars, a comment box and a submit button; on submit it reads the
 * three star steps and the comment and hands them to a SubmitListener. It also sizes and positions
 * its own window from dimension resources.
 */
package com.valvifen.android.resource.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;

public class CScoreDialog extends Dialog {
	
	MRatingBar cRatingBar1;
	MRatingBar cRatingBar2;
	MRatingBar cRatingBar3;
	EditText et_evaluate;
	Button bt_evaluate;
	
	/**
	 * Written on each submit click just before the listener call, so they hold the last submitted
	 * values.
	 */
	private int starcount1;
	private int starcount2;
	private int starcount3;
	private String compstr;
	
	/**
	 * 布局
	 * @param context
	 */
	public CScoreDialog(Context context){
		super(context, R.style.cscoredialog);
		initialView(context);
	}
	
	public CScoreDialog(Context context, int themeResId) {
		super(context, themeResId);
		initialView(context);
	}
	
	private void initialView(Context context)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_score, null, false);
		setContentView(view);
		
		cRatingBar1 = (MRatingBar)view.findViewById(R.id.rb_evaluate_star1);
		cRatingBar2 = (MRatingBar)view.findViewById(R.id.rb_evaluate_star2);
		cRatingBar3 = (MRatingBar)view.findViewById(R.id.rb_evaluate_star3);
		et_evaluate = (EditText)view.findViewById(R.id.et_evaluate_comp);
		bt_evaluate = (Button)view.findViewById(R.id.bt_evaluate_comp);
		
		// The window's y offset and width come from dimen resources and its height wraps the
		// content; setAttributes applies the edited parameters to the window.
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes(); 
		
		p.y = context.getResources().getDimensionPixelSize(R.dimen.resource_evaluate_position_y);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = context.getResources().getDimensionPixelSize(R.dimen.resource_evaluate_dilogwidth);
        
        window.setAttributes(p);
	}
	
	/**
	 * 设置评论内容
	 * @param text
	 */
	public void setTtextView(String text){
		et_evaluate.setText(text);
	}
	/**
	 * 评论信息提交
	 * @param listener
	 */
	public void setSubmitListener(final SubmitListener listener){
		
		bt_evaluate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // The int cast truncates toward zero, so a bar that reports a fractional step such
		        // as 3.5 is sent as 3.
		        starcount1 =(int) cRatingBar1.getStarStep();   
		        starcount2 =(int) cRatingBar2.getStarStep();   
		        starcount3 =(int) cRatingBar3.getStarStep();   
		        // The comment is sent as typed when StringUtils.NotEmpty accepts it, and as ""
		        // otherwise.
		        compstr = (StringUtils.NotEmpty(et_evaluate.getText().toString()))?et_evaluate.getText().toString(): "";
				listener.onSubmit(starcount1, starcount2,starcount3,compstr);				
			}
		});
	}
	
	public interface SubmitListener{
		void onSubmit(int starcount1, int starcount2,int starcount3,String compstr);
	}
}
