/*
 * A seek bar with tickCount evenly spaced ticks and one thumb. The bar is inset by the thumb
 * radius so the thumb fits at both ends. While dragging, thumbX follows the finger within the bar.
 * On release or cancel, the position rounds to the nearest tick, index is stored and the listener
 * is called only if the index changed. When thumbX is -1, the thumb is drawn at the tick for
 * index.
 */
package com.valvifen.android.widget.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 分档拖动条：4 档（0 ~ 3），单个滑块，松手时吸附到最近的刻度，
 * 刻度变化时回调 OnRangeBarChangeListener。
 */
public class CSeekbar extends View
{
	private final static int	DEFAULT_TICK_COUNT	= 4;

	public interface OnRangeBarChangeListener
	{
		void onIndexChangeListener(CSeekbar bar, int index);
	}

	private int							tickCount	= DEFAULT_TICK_COUNT;
	private float						tickHeight;
	private int							index;
	private Bitmap						thumbNormal;
	private Bitmap						thumbPressed;
	private boolean						pressed;
	/**
	 * -1 means no drag in progress.
	 */
	private float						thumbX		= -1;
	private final Paint					barPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint					thumbPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeBarChangeListener	listener;

	public CSeekbar(Context context)
	{
		this(context, null);
	}

	public CSeekbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		tickHeight = 8 * density;
		barPaint.setColor(Color.BLACK);
		barPaint.setStrokeWidth(density);
		thumbPaint.setColor(Color.WHITE);
	}

	/** 条和刻度的颜色（颜色资源 id） */
	public void setBarColor(int colorResId)
	{
		barPaint.setColor(ContextCompat.getColor(getContext(), colorResId));
		invalidate();
	}

	/** 刻度高度（dp） */
	public void setTickHeight(int tickHeightDp)
	{
		this.tickHeight = tickHeightDp * getResources().getDisplayMetrics().density;
		invalidate();
	}

	/** 滑块图片（图片资源 id） */
	public void setThumbImageNormal(int resId)
	{
		thumbNormal = BitmapFactory.decodeResource(getResources(), resId);
		// Thumb size sets the measured height, so a layout pass is needed.
		requestLayout();
		invalidate();
	}

	/** 按下时的滑块图片（图片资源 id） */
	public void setThumbImagePressed(int resId)
	{
		thumbPressed = BitmapFactory.decodeResource(getResources(), resId);
		invalidate();
	}

	/** 滑块所在刻度 */
	public void setThumbIndices(int index)
	{
		// Clamped into 0..tickCount-1: with 4 ticks, 7 gives 3 and -2 gives 0. The listener is not
		// called.
		this.index = Math.max(0, Math.min(index, tickCount - 1));
		thumbX = -1;
		invalidate();
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener)
	{
		this.listener = listener;
	}

	private float thumbRadius()
	{
		Bitmap thumb = thumbNormal;
		// Half the larger side of the normal thumb, or 12 dp with no image. The pressed image is
		// not considered.
		return thumb != null ? Math.max(thumb.getWidth(), thumb.getHeight()) / 2f : 12 * getResources().getDisplayMetrics().density;
	}

	private float barLeft()
	{
		return getPaddingLeft() + thumbRadius();
	}

	private float tickSpace()
	{
		// For example, width 400, no padding and radius 20 give 360 / 3 = 120 px between ticks.
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius();
		return tickCount > 1 ? width / (tickCount - 1) : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height fits the larger of the thumb diameter and the tick height, plus padding. Width is
		// the spec size as given.
		int height = (int) (Math.max(2 * thumbRadius(), tickHeight)) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float left = barLeft();
		float space = tickSpace();
		// Vertical center of the content area.
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawLine(left, cy, left + space * (tickCount - 1), cy, barPaint);
		for (int i = 0; i < tickCount; i++)
		{
			float x = left + space * i;
			canvas.drawLine(x, cy - tickHeight / 2, x, cy + tickHeight / 2, barPaint);
		}
		float x = thumbX >= 0 ? thumbX : left + space * index;
		Bitmap thumb = pressed && thumbPressed != null ? thumbPressed : thumbNormal;
		if (thumb != null)
		{
			canvas.drawBitmap(thumb, x - thumb.getWidth() / 2f, cy - thumb.getHeight() / 2f, null);
		}
		else
		{
			canvas.drawCircle(x, cy, thumbRadius(), thumbPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
		{
			return false;
		}
		float left = barLeft();
		float space = tickSpace();
		// The finger x is clamped to the bar so the thumb never leaves it.
		float x = Math.max(left, Math.min(event.getX(), left + space * (tickCount - 1)));
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Stops a parent, such as a scrolling list, from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				pressed = true;
				thumbX = x;
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				thumbX = x;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				thumbX = -1;
				// For example, left 20, space 120 and x 200 give 180 / 120 = 1.5, which rounds to
				// index 2. A cancel snaps to the last x the same way.
				int newIndex = space > 0 ? Math.round((x - left) / space) : 0;
				boolean changed = newIndex != index;
				index = newIndex;
				invalidate();
				if (changed && listener != null)
				{
					listener.onIndexChangeListener(this, index);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
