/*
 * Pages through a list of image paths, creating one zoomable PhotoView per page and loading it
 * through the shared ImageLoader. Local paths get a file scheme prefix, while other paths are
 * passed unchanged. Taps and long presses are forwarded to an optional ImageBrowserListener.
 * getItemPosition always returns POSITION_NONE, so after setImageList and notifyDataSetChanged
 * every page is rebuilt.
 */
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

/**
 * 圖片ViewPager适配器.
 */
public class PreviewImageBrowserAdapter extends PagerAdapter {
	private Context context;
	private List<String> imagelist;
	private boolean isLocal;
	private ImageBrowserListener ibListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PreviewImageBrowserAdapter(Context context, List<String> imagelist, boolean isLocal) {
		this.imagelist = imagelist;
		this.isLocal = isLocal;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.single_bigpic) //设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.single_bigpic)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.single_bigpic)  //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
				.build();//创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		return imagelist!=null? imagelist.size():0;
	}
	
	@Override  
    public int getItemPosition(Object object) {  
        return POSITION_NONE;  
    } 
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the PhotoView itself, so identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(container.getContext());
		String loaclphoto = imagelist.get(position);
		if(StringUtils.NotEmpty(loaclphoto)){
			String s = isLocal? "file://":"";
		    imageLoader.displayImage(s+loaclphoto, photoView, options);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			WinMan winman = new WinMan(context);
			// The photo is capped at WinMan's default width and height.
			photoView.setMaxWidth(winman.getDefaultWidth());
			photoView.setMaxHeight(winman.getDefaultHeight());
		}
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				onIpzClick();
			}
		});
		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				onIlClick();
				// Returning false leaves the long press unconsumed, so other handlers on the view
				// still receive it.
				return false;
			}
		});
		
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object here is the PhotoView that instantiateItem returned for this position.
		container.removeView((View) object);
	}
	
	public void setImageBrowserListener(ImageBrowserListener l){
		ibListener = l;
	}

	public interface ImageBrowserListener{
		public void onIPZClick();
		public void onILClick();
	}
	
	/**
	 * Both forwarders do nothing while no listener is set, so the pager works without one.
	 */
	private void onIpzClick(){
		if(ibListener!=null){
			ibListener.onIPZClick();
		}
	}
	
	private void onIlClick(){
		if(ibListener!=null){
			ibListener.onILClick();
		}
	}
	
	public void setImageList(List<String> s_imagelist){
		// No refresh happens here; the caller must call notifyDataSetChanged for the pager to
		// rebuild its pages.
		imagelist = s_imagelist;
	}
	
	public List<String> getImageList(){
		return imagelist;
	}
	
}
