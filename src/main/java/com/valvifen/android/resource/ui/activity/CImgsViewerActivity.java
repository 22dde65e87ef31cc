/*
 * Shows a set of images, given as an "imgs" string array and a start "index" from the launching
 * Intent, in a swipeable pager and lets the user save the current or a long-pressed image. prev
 * reads the extras, and rend and bind use them to fill the pager and keep the "n/total" label and
 * index in step with the selected page. Saving goes through proc_save_img. Local files are copied
 * into the public DCIM folder at once, while http(s) images are handed off as a
 * FileDownloadProduceEvent whose outcome comes back through onEventMainThread.
 */
package com.valvifen.android.resource.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.smartfile.SmartFile;
import cc.zuv.android.smartfile.event.FileDownloadProduceEvent;
import cc.zuv.android.smartfile.event.FileDownloadResultEvent;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.view.HackyViewPager;
import com.valvifen.android.resource.utility.MediaScannerNotifierUtils;

import io.github.changjiashuai.library.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CImgsViewerActivity extends CBaseCommonActivity {

    private static final Logger logger = LoggerFactory.getLogger(CImgsViewerActivity.class);
    private HackyViewPager _viewpager;
    private TextView _tv_nums, _tv_save;
    /**
     * Image sources, each either an http(s) URL or a local file path; may be null when the extra
     * is missing.
     */
    private String[] imgs;
    /**
     * Zero-based position of the shown image; starts from the "index" extra and is updated on
     * every page change so the save button acts on the visible image.
     */
    private int index;

    @Override
    public void prev(Bundle arg0) {
	super.prev(arg0);
	getView(R.id.vv_status_background).setBackgroundResource(R.color.black);
	imgs = getIntent().getStringArrayExtra("imgs");
	index = getIntent().getIntExtra("index", 0);
    }

    @Override
    protected int layoutResourceId() {
	return R.layout.activity_imgs_viewer;
    }

    @Override
    public void find() {
	_viewpager = (HackyViewPager) getView(R.id.view_pager);
	_tv_nums = (TextView) getView(R.id.tv_nums);
	_tv_save = (TextView) getView(R.id.tv_save);
    }

    @Override
    public void rend() {
	if (null != imgs && imgs.length != 0) {
	    // 设置指示器
	    _tv_nums.setText(String.valueOf((index + 1) + "/" + imgs.length));
	}
	_viewpager.setIsShowIndicator(false);
	// Keeps two pages on each side of the current one alive, so neighbouring PhotoViews are not
	// rebuilt on every swipe.
	_viewpager.setOffscreenPageLimit(2);
	_viewpager.setAdapter(new PagerAdapter() {

	    @Override
	    public int getCount() {
		return imgs != null ? imgs.length : 0;
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, final int position) {
		String img = imgs[position];
		PhotoView photoView = new PhotoView(_context_);
		// The default icon is shown until Glide finishes, and also stays if the load fails.
		photoView.setImageResource(R.mipmap.icon_res_default);
		// Remote URLs are cached on disk; any other string is treated as a local file path.
		if (img.startsWith("http://") || img.startsWith("https://")) {
		    Glide.with((Activity) _container_).load(img).diskCacheStrategy(DiskCacheStrategy.ALL)
			    .error(R.mipmap.icon_res_default).into(photoView);
		} else {
		    Glide.with((Activity) _container_).load(new File(img)).error(R.mipmap.icon_res_default)
			    .into(photoView);
		}
		// Warms the cache for the next image, if one exists, so the next swipe shows it sooner.
		if (imgs.length > position + 1) {
		    // 预加载 imgs[+1]
		    Glide.with((Activity) _container_).load(imgs[position + 1]).downloadOnly(50, 50);
		}
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		photoView.setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View view) {
			final String[] opts = new String[] { "保存", "取消" };
			AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
			builder.setTitle("保存图片").setItems(opts, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int item) {
				if (opts[item].equals("保存")) {
				    proc_save_img(imgs[position], ".png");
				} else if (opts[item].equals("取消")) {
				    dialog.dismiss();
				}
			    }
			});
			builder.create().show();
			// Returning false leaves the long click unconsumed.
			return false;
		    }
		});
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
		    @Override
		    public void onPhotoTap(View view, float x, float y) {
			// A single tap on the photo closes the viewer.
			CImgsViewerActivity.this.finish();
		    }
		});
		return photoView;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
		logger.debug("destroyItem:" + position);
		// The view instantiateItem added is itself the page object, which is also why
		// isViewFromObject compares by identity.
		container.removeView((View) object);
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
		return view == object;
	    }
	});
	_viewpager.setCurrentItem(index);
    }

    @Override
    public void bind() {
	_tv_save.setOnClickListener(clickListener);
	_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	    @Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	    }

	    @Override
	    public void onPageSelected(int position) {
		index = position;
		_tv_nums.setText(String.valueOf((index + 1) + "/" + imgs.length));
	    }

	    @Override
	    public void onPageScrollStateChanged(int state) {
	    }
	});
    }

    @Override
    public void post() {
    }

    @Override
    public void _destroy() {
	super._destroy();
    }

    @Override
    public void cancel_loaddata() {
	super.cancel_loaddata();
    }

    /**
     * Only results whose task id begins with this activity's class name are handled, so download
     * results started elsewhere are ignored. Result 1 counts as success; anything else is reported
     * as a failure.
     */
    public void onEventMainThread(FileDownloadResultEvent pEvent) {
	logger.trace("file download result");
	if (pEvent != null) {
	    String taskid = pEvent.getTaskId();
	    if (!StringUtils.IsEmpty(taskid) && taskid.startsWith(CImgsViewerActivity.this.getClass().getName())) {
		if (pEvent.getResult() == 1) {
		    toast("图片已保存到相册");
		    SmartFile file = pEvent.getFile();
		    // notify other app refresh album
		    new MediaScannerNotifierUtils(_context_, file.getFilePath());
		} else {
		    toast("图片保存失败");
		}
	    }
	}
    }

    /**
     * 点击事件的监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
	@Override
	public void onClick(View view) {
	    switch (view.getId()) {
	    case R.id.tv_save:
		// Guards against a missing image list or an index outside the array before saving.
		if (imgs == null || imgs.length == 0 || index < 0 || index >= imgs.length) {
		    break;
		}
		proc_save_img(imgs[index], ".png");
		break;
	    default:
		break;
	    }
	}
    };

    /**
     * Does nothing when the storage permission check fails. A source without a path separator is
     * rejected. Otherwise the target is a new file in DCIM named by the current millisecond time
     * plus suffix, and both callers pass ".png".
     */
    private void proc_save_img(String img, String suffix) {
	final int permission = 5;
	boolean granted = checkMPermission(
		permission, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	if (granted) {
	    if (StringUtils.NotEmpty(img) && img.lastIndexOf(File.separator) != -1) {
		File fileRootDir = Storage.ExternalStorage.getStoragePublicDir(Environment.DIRECTORY_DCIM);
		FileIoUtil.makeFolder(fileRootDir.getPath());
		String imageSavePath = fileRootDir.getPath() + "/" + System.currentTimeMillis() + suffix;
		if (img.startsWith("http://") || img.startsWith("https://")) {
		    SmartFile smartfiled = new SmartFile(CImgsViewerActivity.this.getClass(), //
			    "", //
			    img, //
			    imageSavePath);
		    // Remote images are not copied here; the download runs elsewhere and reports back
		    // through onEventMainThread.
		    postEvent(new FileDownloadProduceEvent(smartfiled));
		} else {
		    save_local_img(img, imageSavePath);
		}
	    } else {
		toast("保存失败，非法的图片");
	    }
	}
    }

    /**
     * Copies source to destination in 1024-byte chunks until read returns -1, then asks the media
     * scanner to register the new file. Any exception during the copy shows a failure toast
     * instead.
     */
    private void save_local_img(String source, String destination) {
	FileInputStream fis = null;
	FileOutputStream fos = null;
	try {
	    fis = new FileInputStream(source);
	    fos = new FileOutputStream(destination);
	    byte[] buffer = new byte[1024];
	    while (true) {
		int len = fis.read(buffer);
		if (len == -1) {
		    break;
		}
		fos.write(buffer, 0, len);
		fos.flush();
	    }
	    toast("图片保存成功");
	    // notify other app refresh album
	    new MediaScannerNotifierUtils(_context_, destination);
	} catch (Exception e) {
	    toast("图片保存失败");
	    logger.error(e.getMessage(), e);
	} finally {
	    try {
		if (fis != null) {
		    fis.close();
		}
		if (fos != null) {
		    fos.close();
		}
	    } catch (IOException e) {
		logger.error(e.getMessage(), e);
	    }
	}
    }
}
