/*
 * Shows a row of star images as a rating in half-star steps, with optional touch input. The
 * constructor reads the star count, drawables, size, spacing, clickability and starting value from
 * attributes, then adds one ImageView per star. It finishes by calling setStar, which every later
 * change also goes through. setStar clamps the value, fills whole stars, draws at most one half
 * star, and keeps the value for getStarStep.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvifen.android.resource.R;

/**
 * 星级评分：starCount 颗星，按半颗显示；starClickable 为 true 时可点按/滑动打分（半颗为步长）。
 */
public class MRatingBar extends LinearLayout
{
	private int			starCount;
	private float		starStep;
	private Drawable	starEmpty;
	private Drawable	starFill;
	private boolean		starClickable;

	public MRatingBar(Context context)
	{
		this(context, null);
	}

	public MRatingBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MRatingBar);
		// The default is five stars; the child count is fixed here, and setStar and onTouchEvent
		// index children 0 to starCount - 1.
		starCount = a.getInt(R.styleable.MRatingBar_starCount, 5);
		starEmpty = a.getDrawable(R.styleable.MRatingBar_starEmpty);
		starFill = a.getDrawable(R.styleable.MRatingBar_starFill);
		int starSize = a.getDimensionPixelSize(R.styleable.MRatingBar_starImageSize, LayoutParams.WRAP_CONTENT);
		int starPadding = a.getDimensionPixelSize(R.styleable.MRatingBar_starPadding, 0);
		starClickable = a.getBoolean(R.styleable.MRatingBar_starClickable, false);
		float star = a.getFloat(R.styleable.MRatingBar_starStep, 0f);
		a.recycle();
		if (starEmpty == null)
		{
			// Without these attributes the platform's big star drawables are used, so both
			// drawables are set before setStar runs.
			starEmpty = ContextCompat.getDrawable(context, android.R.drawable.star_big_off);
		}
		if (starFill == null)
		{
			starFill = ContextCompat.getDrawable(context, android.R.drawable.star_big_on);
		}
		for (int i = 0; i < starCount; i++)
		{
			ImageView image = new ImageView(context);
			LayoutParams lp = new LayoutParams(starSize, starSize);
			if (i > 0)
			{
				// Padding goes only between stars, not before the first one.
				lp.leftMargin = starPadding;
			}
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(image, lp);
		}
		setStar(star);
	}

	public void setStar(int star)
	{
		setStar((float) star);
	}

	/** 设置星数（0 ~ starCount，按半颗显示） */
	public void setStar(float star)
	{
		// The value is clamped to 0..starCount, and any fraction above zero shows as a half star.
		// For example, 3.7 gives full 3 with half true, so stars 0 to 2 are filled, star 3 is half
		// and star 4 is empty, while 3.7 is kept as the value.
		starStep = Math.max(0f, Math.min(star, starCount));
		int full = (int) starStep;
		boolean half = starStep - full > 0;
		for (int i = 0; i < starCount; i++)
		{
			ImageView image = (ImageView) getChildAt(i);
			if (i < full)
			{
				// Each star gets its own new drawable from the constant state, so changing one
				// image's drawable does not affect another.
				image.setImageDrawable(starFill.getConstantState().newDrawable());
			}
			else if (i == full && half)
			{
				ClipDrawable clip = new ClipDrawable(starFill.getConstantState().newDrawable(), Gravity.LEFT, ClipDrawable.HORIZONTAL);
				// Level 5000 out of 10000 clips the filled star to its left half, which is layered
				// over a whole empty star.
				clip.setLevel(5000);
				image.setImageDrawable(new LayerDrawable(new Drawable[] { starEmpty.getConstantState().newDrawable(), clip }));
			}
			else
			{
				image.setImageDrawable(starEmpty.getConstantState().newDrawable());
			}
		}
	}

	/** 当前星数 */
	public float getStarStep()
	{
		return starStep;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!starClickable)
		{
			return super.onTouchEvent(event);
		}
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// 点在第 i 颗星的左半为 i + 0.5 颗，右半为 i + 1 颗
				float x = event.getX();
				// This starts at starCount, so a touch right of the last star gives the full
				// rating, while a touch left of the first star gives 0.5.
				float star = starCount;
				for (int i = 0; i < starCount; i++)
				{
					ImageView image = (ImageView) getChildAt(i);
					if (x < image.getRight())
					{
						// Example: with 40 px stars starting at x 0, a touch at x 100 lies in star
						// 2 (80 to 120) and is 20 px in, which is not past half, so the rating is
						// 2.5.
						star = x - image.getLeft() <= image.getWidth() / 2f ? i + 0.5f : i + 1f;
						break;
					}
				}
				setStar(star);
				// DOWN, MOVE and UP are all consumed, so dragging keeps updating the rating.
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
