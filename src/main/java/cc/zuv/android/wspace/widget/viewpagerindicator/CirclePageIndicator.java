/*
 * Draws one outlined dot per ViewPager page in a centered horizontal row and paints the current
 * page's dot solid on top. setViewPager registers this view as the pager's page-change listener,
 * drops any earlier pager and sets the starting page. onPageSelected updates the current page and
 * redraws. The page count is read from the pager's adapter on every measure and draw, so with no
 * pager or no adapter nothing is drawn. The radius is 3 dp and the dots sit one radius apart.
 */
package cc.zuv.android.wspace.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * cc.zuv.android.wspace.widget.viewpagerindicator.CirclePageIndicator<br>
 * ViewPager 的圆点页码：每页一个描边圆，当前页实心，水平居中。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener
{
	private final Paint	mPaintPageFill	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint	mPaintStroke	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint	mPaintFill		= new Paint(Paint.ANTI_ALIAS_FLAG);
	private float		mRadius;
	private ViewPager	mViewPager;
	private int			mCurrentPage;

	public CirclePageIndicator(Context context)
	{
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintPageFill.setStyle(Paint.Style.FILL);
		// The page fill starts fully transparent, so onDraw skips it until setPageColor gives it
		// some alpha.
		mPaintPageFill.setColor(0x00000000);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(1 * density);
		mPaintStroke.setColor(0xFFDDDDDD);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFFFFFFFF);
	}

	public void setPageColor(int pageColor)
	{
		mPaintPageFill.setColor(pageColor);
		invalidate();
	}

	public void setFillColor(int fillColor)
	{
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor)
	{
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition)
	{
		if (mViewPager != null)
		{
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setCurrentItem(initialPosition);
		mCurrentPage = initialPosition;
		requestLayout();
		invalidate();
	}

	private int getPageCount()
	{
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) return;

		float spacing = mRadius * 3;
		// The row width is count diameters plus count-1 gaps of one radius. Example: density 2
		// gives a radius of 6 px, and three pages give 36 + 12 = 48 px. The centers then fall at
		// left, left + 18 and left + 36.
		float width = count * 2 * mRadius + (count - 1) * mRadius;
		// Centers the row inside the padded area, then shifts by one radius because drawCircle
		// takes centers rather than left edges.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2f + mRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		for (int i = 0; i < count; i++)
		{
			float cx = left + i * spacing;
			if (mPaintPageFill.getAlpha() > 0)
			{
				canvas.drawCircle(cx, cy, mRadius, mPaintPageFill);
			}
			if (mPaintStroke.getStrokeWidth() > 0)
			{
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			}
		}
		canvas.drawCircle(left + mCurrentPage * spacing, cy, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int count = getPageCount();
		// The +1 covers the truncation of the float sizes to int.
		int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius + 1);
		int desiredHeight = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
