package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cc.zuv.android.manager.WinMan;
import cc.zuv.android.wspace.widget.photoview.PhotoView;
import cc.zuv.android.wspace.widget.photoview.PhotoViewAttacher;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageBrowserAdapter extends PagerAdapter {
	private List<String> imagelist;
	private boolean isLocal;
	private ImageBrowserListener ibListener;
	private Context context;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ImageBrowserAdapter(Context context, List<String> localimagelist, boolean isLocal) {
		this.imagelist = localimagelist;
		this.isLocal = isLocal;
		this.context = context;

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.single_bigpic).showImageForEmptyUri(R.drawable.single_bigpic)
				.showImageOnFail(R.drawable.single_bigpic).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return imagelist != null ? imagelist.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every existing page as stale, so each notifyDataSetChanged destroys
		// and re-creates the visible pages; this keeps removeImage from leaving a deleted image on
		// screen.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned from instantiateItem is the PhotoView itself, so an identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(container.getContext());

		String loaclphoto = imagelist.get(position);
		// With an empty or null path, the view gets no image and is not added to the container,
		// but it is still returned as the page key.
		if (StringUtils.NotEmpty(loaclphoto)) {
			String str = isLocal ? "file://" : "";
			imageLoader.displayImage(str + loaclphoto, photoView, options);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			WinMan winman = new WinMan(context);
			photoView.setMaxWidth(winman.getDefaultWidth());
			photoView.setMaxHeight(winman.getDefaultHeight());
		}

		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				onIpzClick();
			}
		});

		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onIlClick();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the PhotoView returned by instantiateItem.
		container.removeView((View) object);
	}

	public interface ImageBrowserListener {
		public void onIPZClick();

		public void onILClick();
	}

	public void setImageBrowserListener(ImageBrowserListener l) {
		this.ibListener = l;
	}

	private void onIpzClick() {
		if (ibListener != null) {
			ibListener.onIPZClick();
		}
	}

	private void onIlClick() {
		if (ibListener != null) {
			ibListener.onILClick();
		}
	}

	public void setImageList(List<String> imagelist) {
		this.imagelist = imagelist;
	}

	public void removeImage(int position){
		// Out-of-range positions, such as 3 in a three-item list, remove nothing, but the pager is
		// still notified.
		if (imagelist != null && getCount() > position) {
			imagelist.remove(position);
		}
		
		notifyDataSetChanged();
	}
}
