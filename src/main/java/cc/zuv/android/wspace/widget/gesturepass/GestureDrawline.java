/*
 * Turns touches on a 3x3 grid of GesturePoint cells into an ordered code string and draws the
 * connecting lines into an offscreen bitmap that onDraw copies. On down and move, the point under
 * the finger is selected once, an unselected point lying midway between it and the previous point
 * is selected first, and a loose line follows the finger. On up, the path becomes a string of
 * point numbers that is handed to the callback. Points stay selected after up, so
 * clearDrawlineState must be called before the next gesture or that gesture extends the old path.
 */
package cc.zuv.android.wspace.widget.gesturepass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的连线层：按下经过的点依次选中并连线，抬起时输出点号串（如 "1235"）。
 * 设置模式回调 onCodeInput；验证模式与密码比较，回调 onCheckedSuccess / onCheckedFailure。
 */
public class GestureDrawline extends View
{
	public interface GestureCallBack
	{
		void onCodeInput(String inputCode);

		void onCheckedSuccess();

		void onCheckedFailure();
	}

	private static final int		LINE_COLOR		= Color.rgb(0x2D, 0x9B, 0xF0);
	private static final int		WRONG_COLOR		= Color.rgb(0xC7, 0x0C, 0x1E);

	/**
	 * Points in row-major order; getBetweenPoint relies on index num - 1 holding point num.
	 */
	private final List<GesturePoint>	list;
	/**
	 * Selected points in the order they were selected; getCode reads their numbers from here.
	 */
	private final List<GesturePoint>	path		= new ArrayList<GesturePoint>();
	private final boolean			isVerify;
	private final String			passWord;
	private final GestureCallBack	callBack;
	private final Paint				paint;
	/**
	 * Sized width by width like the grid; all line drawing goes here and onDraw only copies it.
	 */
	private final Bitmap			bitmap;
	private final Canvas			canvas;
	private final Handler			handler		= new Handler();
	/**
	 * False while the wrong path is shown; touches are then swallowed but still reported as
	 * consumed.
	 */
	private boolean					isDrawEnable	= true;

	GestureDrawline(Context context, List<GesturePoint> list, boolean isVerify, String passWord,
			GestureCallBack callBack, int width)
	{
		super(context);
		this.list = list;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		paint.setColor(LINE_COLOR);
		bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	@Override
	protected void onDraw(Canvas c)
	{
		c.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isDrawEnable) return true;
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				GesturePoint point = getPointAt(x, y);
				// Already-selected points are skipped, so each number appears at most once in the
				// code.
				if (point != null && point.getPointState() != GesturePoint.POINT_STATE_SELECTED)
				{
					if (!path.isEmpty())
					{
						// Selecting the skipped midpoint first keeps the code in stroke order,
						// e.g. a stroke from 1 to 9 gives "159".
						GesturePoint between = getBetweenPoint(path.get(path.size() - 1), point);
						if (between != null && between.getPointState() != GesturePoint.POINT_STATE_SELECTED)
						{
							select(between);
						}
					}
					select(point);
				}
				// Redrawing from scratch and then adding the line to the finger removes the
				// previous frame's loose line.
				drawPath();
				if (!path.isEmpty())
				{
					GesturePoint last = path.get(path.size() - 1);
					canvas.drawLine(last.centerX, last.centerY, x, y, paint);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// Redrawn without the loose finger line, leaving only the segments between points.
				drawPath();
				invalidate();
				// A gesture that touched no point produces no callback.
				if (path.isEmpty()) break;
				String code = getCode();
				if (isVerify)
				{
					if (passWord.equals(code))
					{
						callBack.onCheckedSuccess();
					}
					else
					{
						callBack.onCheckedFailure();
					}
				}
				else
				{
					callBack.onCodeInput(code);
				}
				break;
		}
		return true;
	}

	/**
	 * 清除连线与选中状态；delayTime 大于 0 时先以错误样式显示当前路径，等这段时间再清除
	 */
	public void clearDrawlineState(long delayTime)
	{
		if (delayTime > 0)
		{
			// Blocks input until the delayed reset below sets this back to true.
			isDrawEnable = false;
			paint.setColor(WRONG_COLOR);
			for (GesturePoint p : path)
			{
				p.setPointState(GesturePoint.POINT_STATE_WRONG);
			}
			drawPath();
			invalidate();
		}
		// With delayTime 0 the reset is still posted to the handler rather than run inline, and no
		// error display is shown.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				path.clear();
				// Resets every point in the grid, not only those in path.
				for (GesturePoint p : list)
				{
					p.setPointState(GesturePoint.POINT_STATE_NORMAL);
				}
				paint.setColor(LINE_COLOR);
				drawPath();
				invalidate();
				isDrawEnable = true;
			}
		}, delayTime);
	}

	private void select(GesturePoint point)
	{
		point.setPointState(GesturePoint.POINT_STATE_SELECTED);
		path.add(point);
	}

	private String getCode()
	{
		StringBuilder sb = new StringBuilder();
		for (GesturePoint p : path)
		{
			sb.append(p.num);
		}
		return sb.toString();
	}

	private void drawPath()
	{
		// The CLEAR mode makes the whole bitmap transparent before the segments are redrawn.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for (int i = 1; i < path.size(); i++)
		{
			GesturePoint a = path.get(i - 1);
			GesturePoint b = path.get(i);
			canvas.drawLine(a.centerX, a.centerY, b.centerX, b.centerY, paint);
		}
	}

	private GesturePoint getPointAt(int x, int y)
	{
		for (GesturePoint p : list)
		{
			if (p.contains(x, y)) return p;
		}
		return null;
	}

	/**
	 * 两点同行、同列或同对角线且中间隔一点时，返回中间那点
	 */
	private GesturePoint getBetweenPoint(GesturePoint a, GesturePoint b)
	{
		// Row and column come from the row-major number: 5 gives row 1, column 1.
		int ra = (a.num - 1) / 3, ca = (a.num - 1) % 3;
		int rb = (b.num - 1) / 3, cb = (b.num - 1) % 3;
		if ((ra + rb) % 2 != 0 || (ca + cb) % 2 != 0) return null;
		// A midpoint exists only when both sums are even: 1 and 2 give a column sum of 1, so null;
		// 1 and 3 give point 2; 1 and 9 give point 5; 1 and 7 give point 4.
		int num = (ra + rb) / 2 * 3 + (ca + cb) / 2 + 1;
		if (num == a.num || num == b.num) return null;
		return list.get(num - 1);
	}
}
