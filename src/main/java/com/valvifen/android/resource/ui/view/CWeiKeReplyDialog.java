/*
 * A themed reply dialog that inflates dialog_weike_reply, puts an optional hint in its input and
 * places its window at a set vertical offset and width taken from dimension resources. Until
 * setSendReplyListener is called, the send and cancel buttons have no handlers. Neither button
 * dismisses the dialog here, so the listener decides when to close it.
 */
package com.valvifen.android.resource.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;

public class CWeiKeReplyDialog extends Dialog {

	private String				replyStr;
	private TextView			tv_reply_cancel;
	private TextView			tv_reply_send;
	private MEditText			et_reply_comment;
	private String				hintStr;

	public CWeiKeReplyDialog(Context context, String hint) {
		super(context, R.style.cscoredialog);
		hintStr = hint;
		initialView(context);
	}

	public CWeiKeReplyDialog(Context context, int theme, String hint) {
		super(context, theme);
		hintStr = hint;
		initialView(context);
	}

	private void initialView(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_weike_reply, null, false);
		setContentView(view);
		tv_reply_cancel = (TextView)view.findViewById(R.id.tv_reply_cancel);
		tv_reply_send = (TextView)view.findViewById(R.id.tv_reply_send);
		et_reply_comment= (MEditText)view.findViewById(R.id.et_reply_comment);
		// With an empty hint, the hint from the layout is kept.
		if(StringUtils.NotEmpty(hintStr)){
			et_reply_comment.setHint(hintStr);
		}

		
		// 设置window属性
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// The vertical offset and width come from dimension resources, so they scale with screen
		// density; the height wraps the content.
		p.y=context.getResources().getDimensionPixelSize(R.dimen.resource_evaluate_position_y);
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;

		p.width = context.getResources().getDimensionPixelSize(R.dimen.resource_evaluate_dilogwidth);


		// The edited params take effect only once they are written back here.
		window.setAttributes(p); // 设置生效
	}

	public void setSendReplyListener(final SendReplyListener listener){
		tv_reply_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the typed text, or "" when NotEmpty rejects it, and stores it in replyStr.
				replyStr = StringUtils.NotEmpty(et_reply_comment.getText().toString()) ?et_reply_comment.getText().toString(): "";
				listener.onSubmit(replyStr);
			}
		});

		tv_reply_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only notifies the listener; closing the dialog is left to it.
				listener.onCancel();
			}
		});
	}


	public  interface SendReplyListener{
		void onSubmit(String data);
		void onCancel();
	}
}
