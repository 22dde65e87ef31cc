/*
 * Subclass of the cropper library's CropImageView that offers its code and XML constructors under
 * this package; all cropping is done by the library.
 */
package cc.zuv.android.wspace.widget.cropper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * cc.zuv.android.wspace.widget.cropper.CropImageView<br>
 * 图片裁剪视图，由 com.edmodo.cropper 完成。
 */
public class CropImageView extends com.edmodo.cropper.CropImageView
{
	public CropImageView(Context context)
	{
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
