/*
 * Holds one grid cell's hit box and centre plus its state, and keeps its ImageView's picture in
 * step with that state by indexing stateRes with the state value.
 */
package cc.zuv.android.wspace.widget.gesturepass;

import android.widget.ImageView;

/**
 * 手势密码的一个点：所在格子范围、中心、图标与状态，num 为 1~9（行优先）
 */
class GesturePoint
{
	static final int			POINT_STATE_NORMAL		= 0;
	static final int			POINT_STATE_SELECTED	= 1;
	static final int			POINT_STATE_WRONG		= 2;

	final int					leftX;
	final int					rightX;
	final int					topY;
	final int					bottomY;
	final int					centerX;
	final int					centerY;
	final int					num;
	private final ImageView		image;
	/**
	 * Must hold an entry for each of the three state values 0, 1 and 2.
	 */
	private final int[]			stateRes;
	private int					pointState;

	GesturePoint(int leftX, int rightX, int topY, int bottomY, ImageView image, int num, int[] stateRes)
	{
		this.leftX = leftX;
		this.rightX = rightX;
		this.topY = topY;
		this.bottomY = bottomY;
		this.image = image;
		this.num = num;
		this.stateRes = stateRes;
		this.centerX = (leftX + rightX) / 2;
		this.centerY = (topY + bottomY) / 2;
		// Shows the normal image as soon as the point is built.
		setPointState(POINT_STATE_NORMAL);
	}

	int getPointState()
	{
		return pointState;
	}

	void setPointState(int state)
	{
		pointState = state;
		image.setImageResource(stateRes[state]);
	}

	boolean contains(int x, int y)
	{
		// Left and top edges count as inside, right and bottom as outside, so two adjacent cells
		// never both match.
		return x >= leftX && x < rightX && y >= topY && y < bottomY;
	}
}
