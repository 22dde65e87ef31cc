/*
 * Draws a read-only 3x3 preview of a code. Cell i (0 to 8, row-major) is filled when the string
 * contains the digit i + 1 and outlined otherwise, so the order of digits and any repeats have no
 * effect.
 */
package cc.zuv.android.wspace.widget.gesturepass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码的小预览：3x3 圆圈，路径中的点（点号串中的 1~9）画成实心
 */
public class GestureLockIndicator extends View
{
	private final Paint	normalPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint	selectPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Never null; setPath maps null to an empty string, which leaves every circle unfilled.
	 */
	private String		path		= "";

	public GestureLockIndicator(Context context)
	{
		this(context, null);
	}

	public GestureLockIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		normalPaint.setStyle(Paint.Style.STROKE);
		normalPaint.setStrokeWidth(1 * density);
		normalPaint.setColor(Color.GRAY);
		selectPaint.setStyle(Paint.Style.FILL);
		selectPaint.setColor(Color.rgb(0x2D, 0x9B, 0xF0));
	}

	public void setPath(String code)
	{
		path = code == null ? "" : code;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		// The grid fits the smaller side: a 90px view at density 2 gives a cell of 30 and a radius
		// of 15 - 4 = 11.
		float radius = cell / 2 - normalPaint.getStrokeWidth() * 2;
		for (int i = 0; i < 9; i++)
		{
			float cx = (i % 3) * cell + cell / 2;
			float cy = (i / 3) * cell + cell / 2;
			boolean selected = path.indexOf((char) ('1' + i)) >= 0;
			canvas.drawCircle(cx, cy, radius, selected ? selectPaint : normalPaint);
		}
	}
}
