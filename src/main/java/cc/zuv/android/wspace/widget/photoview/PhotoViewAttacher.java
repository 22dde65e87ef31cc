/*
 * Only forwards its constructor to the library class, which does all the work for the given
 * ImageView.
 */
package cc.zuv.android.wspace.widget.photoview;

import android.widget.ImageView;

/**
 * cc.zuv.android.wspace.widget.photoview.PhotoViewAttacher<br>
 * 由 uk.co.senab.photoview 完成；其回调接口（OnPhotoTapListener 等）经继承可按本类名使用。
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher
{
	public PhotoViewAttacher(ImageView imageView)
	{
		super(imageView);
	}
}
