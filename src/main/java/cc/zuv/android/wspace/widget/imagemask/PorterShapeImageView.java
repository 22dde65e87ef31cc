/*
 * Masks the image with a shape drawable read from the siShape attribute. The shape is drawn into
 * an offscreen layer and the image into a nested SRC_IN layer, so only pixels where the shape has
 * alpha survive.
 */
package cc.zuv.android.wspace.widget.imagemask;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.zuv.android.widget.R;

/**
 * cc.zuv.android.wspace.widget.imagemask.PorterShapeImageView<br>
 * 以形状图（XML 属性 siShape）为遮罩的图片视图：图片只在形状不透明处显示（PorterDuff SRC_IN）。
 * 未设形状时按普通 ImageView 绘制。
 */
public class PorterShapeImageView extends ImageView
{
	private Drawable	mShape;
	private final Paint	mMaskPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);

	public PorterShapeImageView(Context context)
	{
		this(context, null);
	}

	public PorterShapeImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PorterShapeImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Read once here; the shape does not change for the life of the view.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PorterShapeImageView, defStyle, 0);
		mShape = a.getDrawable(R.styleable.PorterShapeImageView_siShape);
		a.recycle();
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onDraw(Canvas canvas)
	{
		// Without a shape, or while the view has no size, the view draws as a plain ImageView.
		if (mShape == null || getWidth() == 0 || getHeight() == 0)
		{
			super.onDraw(canvas);
			return;
		}
		int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		// Bounds are set on every draw, so the shape follows size changes.
		mShape.setBounds(0, 0, getWidth(), getHeight());
		mShape.draw(canvas);
		// 图片画在 SRC_IN 图层上，合成时只留下形状覆盖处
		canvas.saveLayer(0, 0, getWidth(), getHeight(), mMaskPaint, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// Pops both layers: the inner one merges onto the shape through mMaskPaint, then the outer
		// one merges onto the view.
		canvas.restoreToCount(saved);
	}
}
