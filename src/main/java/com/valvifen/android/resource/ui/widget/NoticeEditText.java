/*
 * Multi-line EditText that draws a gray horizontal rule under each line of text, then draws the
 * text itself on top.
 */
package com.valvifen.android.resource.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * EditText显示的格式
 * 
 */
public class NoticeEditText extends EditText {
	private Paint paint;

	public NoticeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = this.getLineCount();// 获取行数
		int height = this.getLineHeight();// 或取行高度

		int paddtop = this.getPaddingTop();// 上边空白
		int paddleft = this.getPaddingLeft();// 左边边空白

		int left = this.getLeft();// 左边

		float textsize = this.getTextSize();

		int right = this.getRight();// 右边
		this.setGravity(Gravity.TOP|Gravity.LEFT);
		// paddtop + textsize approximates the first line's baseline, and each rule goes 20 px
		// below it, one line height apart; with padding 10, text size 40 and line height 50, the
		// rules fall at y 70, 120 and 170.
		int top = (int) (paddtop + textsize);

		// 每行文字下方画一条横线
		for (int i = 0; i < count; i++) {

			// right - left is the view's width, so the rule runs from the left padding to the
			// width minus the left padding.
			canvas.drawLine(paddleft, top + 20, right - left - paddleft, top
					+ 20, paint);
			top = top + height;
		}
		canvas.translate(0, 0);
		// Drawing the text after the rules puts it above them.
		super.onDraw(canvas);
	}
}
