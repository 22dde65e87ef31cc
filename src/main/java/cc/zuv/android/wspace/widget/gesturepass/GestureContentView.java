/*
 * Builds a 3x3 gesture-lock grid sized to the screen width. The constructor computes each cell's
 * bounds, creates an ImageView for each point, and hands the point list to a GestureDrawline that
 * draws the connecting lines. setParentView must then place the line layer and this grid into a
 * parent so both cover the same square. onMeasure and onLayout size and place each child at its
 * computed bounds.
 */
package cc.zuv.android.wspace.widget.gesturepass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码盘：屏幕宽的正方形，3x3 个点（图标按 普通/选中/错误 三种资源显示），下面叠一层连线。
 */
public class GestureContentView extends ViewGroup
{
	private final int					width;
	private final int					blockWidth;
	private final int					spacing;
	private final List<GesturePoint>	list	= new ArrayList<GesturePoint>();
	private final GestureDrawline		gestureDrawline;

	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack, int nodeNormalRes, int nodePressedRes, int nodeWrongRes)
	{
		super(context);
		width = context.getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080 px wide screen gives 360 px cells, 60 px spacing and a 240 px icon.
		blockWidth = width / 3;
		spacing = blockWidth / 6;
		int[] stateRes = { nodeNormalRes, nodePressedRes, nodeWrongRes };
		for (int i = 0; i < 9; i++)
		{
			ImageView image = new ImageView(context);
			addView(image);
			// The column is i % 3 and the row is i / 3; with the 1080 px example, i = 4 sits at
			// left 420 and top 420.
			int left = (i % 3) * blockWidth + spacing;
			int top = (i / 3) * blockWidth + spacing;
			list.add(new GesturePoint(left, left + blockWidth - 2 * spacing, top, top + blockWidth - 2 * spacing,
					image, i + 1, stateRes));
		}
		gestureDrawline = new GestureDrawline(context, list, isVerify, passWord, callBack, width);
	}

	/**
	 * 把连线层与点阵加入父容器（点阵在上）
	 */
	public void setParentView(ViewGroup parent)
	{
		// Both layers get the same width-by-width size so their coordinates line up.
		gestureDrawline.setLayoutParams(new ViewGroup.LayoutParams(width, width));
		setLayoutParams(new ViewGroup.LayoutParams(width, width));
		parent.addView(gestureDrawline);
		parent.addView(this);
	}

	public void clearDrawlineState(long delayTime)
	{
		gestureDrawline.clearDrawlineState(delayTime);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Each icon is measured exactly to its cell width minus spacing on both sides.
		int size = blockWidth - 2 * spacing;
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, width);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			// Relies on child order matching list order, which holds because each ImageView is
			// added as its point is created.
			GesturePoint p = list.get(i);
			View v = getChildAt(i);
			v.layout(p.leftX, p.topY, p.rightX, p.bottomY);
		}
	}
}
