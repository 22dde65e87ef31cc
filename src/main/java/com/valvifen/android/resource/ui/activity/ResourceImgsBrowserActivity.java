/*
 * An Android screen that pages through image URLs passed in the launching intent, shows each one
 * in a zoomable view with a row of dot indicators, and lets the user save the image on the current
 * page. The lifecycle hooks share state: prev builds imgs and the adapter, find attaches the pager
 * and looks up the dot container, and rend adds one dot per image. Page changes update index,
 * which both the dots and the save action read. Saving goes through a choice dialog, then a
 * name-and-folder dialog, then an optional folder picker whose result comes back through
 * onActivityResult and a Handler, and ends in ImageDownloadManager.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.photoview.PhotoView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.adapter.ImageBrowserAdapter;
import com.valvifen.android.resource.util.ImageDownloadManager;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源平台的图片浏览
 * 
 */
public class ResourceImgsBrowserActivity extends UBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, ImageBrowserAdapter.ImageBrowserListener , IConfig{
	private static final Logger logger = LoggerFactory
			.getLogger(ResourceImgsBrowserActivity.class);
	private ViewPager m_viewPager;// 页卡内容
	private ViewGroup m_indicator;// 圆点
	private ArrayList<View> m_img_views;// 滑动的图片集合
	/**
	 * Raw URL array from the intent extra "imgs"; prev copies it into imgs, and the adapter, the
	 * dots and the save action all read that list.
	 */
	private String[] m_imgs;
	/**
	 * Position of the visible page: it starts from the intent extra "index", defaulting to 0 (the
	 * first image), and onPageSelected keeps it current so onILClick saves what is on screen.
	 */
	private int index;
	private List<String> imgs;
	private ImageBrowserAdapter m_adapter;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_resource_imgs_browser);
		m_img_views = new ArrayList<View>();
		m_imgs = getIntent().getStringArrayExtra("imgs");
		index = getIntent().getIntExtra("index", 0);
		imgs = new ArrayList<String>();
		for (String img : m_imgs) {
			imgs.add(img);
		}
		m_adapter = new ImageBrowserAdapter(this, imgs,false);
		m_adapter.setImageBrowserListener(this);
	}

	@Override
	public void find() {
		m_viewPager = (ViewPager) findViewById(R.id.viewPager);
		m_viewPager.setAdapter(m_adapter);
		// The adapter must be set before this call, or the pager has no items to move to.
		m_viewPager.setCurrentItem(index);
		m_indicator = (ViewGroup) findViewById(R.id.viewGroup);
	}

	@Override
	public void bind() {
		m_viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void rend() {
		showTitleBar(true);
		setCenterTitle("图片浏览");
		setLeftImage(R.drawable.ic_main_title_back, this);
		// Each image gets one dot, and only the dot at index uses R.drawable.dot; with 3 images
		// and index 1 the row reads gray, dot, gray.
		for (int i = 0; i < imgs.size(); i++) {
			PhotoView iv = new PhotoView(this);
			ImageLoader.getInstance().displayImage(imgs.get(i), iv);
			// The size of m_img_views bounds the loop in setImageBackground, so it has to stay
			// equal to the number of dots added to m_indicator.
			m_img_views.add(iv);
			// 生成ImageView对象并添加到view对象数组中
			ImageView dot = new ImageView(this);
			dot.setBackgroundResource(i == index ? R.drawable.dot
					: R.drawable.dotgray);
			m_indicator.addView(dot);
		}

	}

	@Override
	public void destroy() {

	}

	@Override
	public void post() {

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	/**
	 * Child i of m_indicator is taken to be the dot for page i, so this relies on rend having
	 * added dots in page order.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < m_img_views.size(); i++) {
			ImageView dot = (ImageView) m_indicator.getChildAt(i);
			if (i == selectItems) {
				dot.setBackgroundResource(R.drawable.dot);
			} else {
				dot.setBackgroundResource(R.drawable.dotgray);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int i) {
		index = i;
		logger.info("index=" + index);
		setImageBackground(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_bar_left_txt:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onIPZClick() {
	}

	// 图片另存为
	@Override
	public void onILClick() {
		// The URL of the page currently selected; empty or null entries are skipped and no dialog
		// opens.
		String imgUrl = imgs.get(index);
		if (!StringUtil.isNullOrEmpty(imgUrl)) {
			proc_save_img(imgUrl);
		}
	}

	/**
	 * Set by proc_save_img from the image URL and read when the name dialog fills in its default
	 * file name.
	 */
	private String defaultPath = null;
	private String imgName;
	private Dialog saveImageToChoosePath;
	private EditText imgSaveName;
	private TextView choosePath;
	public static final int REQUEST_DEFAULT = -10;
	/**
	 * Used both as the request code for the folder picker and as the Message.what that
	 * save_handler checks.
	 */
	public static final int REQUEST_SAVE_IMAGE_PATH = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// choosePath is null until the name dialog has been built, so a picker result that arrives
		// earlier is dropped.
		if (requestCode == REQUEST_SAVE_IMAGE_PATH
				&& resultCode == RESULT_OK
				&& data != null) {
			if (choosePath != null) {
				String savePath = data.getStringExtra("savePath");
				save_handler.obtainMessage(REQUEST_SAVE_IMAGE_PATH, savePath)
						.sendToTarget();
			}
		}
	}

	private Handler save_handler;

	private void proc_save_img(final String img) {
		String defaultImgRoot = Environment.getExternalStorageDirectory()
				+ File.separator + "DCIM";
		File f = new File(defaultImgRoot);
		if (!f.exists()) {
			f.mkdirs();
		}
		// The name is the part after the last separator, placed under DCIM: "a/b/photo.gif" gives
		// DCIM/photo.jpg and "a/b/pic" gives DCIM/pic.jpg, while .jpg and .png are kept. The dot
		// test runs on the whole path, so a dot anywhere in it counts. Without a separator,
		// defaultPath keeps its earlier value.
		if (!StringUtil.isNullOrEmpty(img)
				&& img.lastIndexOf(File.separator) != -1) {
			defaultPath = defaultImgRoot
					+ File.separator
					+ img.substring(img.lastIndexOf(File.separator) + 1);
			if (defaultPath.lastIndexOf(".") == -1) {
				defaultPath = defaultPath + ".jpg";
			} else if (!defaultPath.endsWith(".jpg")
					&& !defaultPath.endsWith(".png")) {
				defaultPath = defaultPath.substring(0,
						defaultPath.lastIndexOf("."))
						+ ".jpg";
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(img);
		final ListView listview = new ListView(this);
		final ArrayList<String> list = new ArrayList<String>();
		list.add("保存图片");
		list.add("取消");
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, list);
		listview.setAdapter(adapter);
		builder.setView(listview);
		final Dialog dialog = builder.show();
		// A new handler is made on every call, and onActivityResult posts to whichever one was
		// made last.
		save_handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Messages whose what is 0 or whose obj is null are passed on without changing the
				// path text.
				if (msg != null && msg.what != 0 && msg.obj != null) {
					switch (msg.what) {
					case REQUEST_SAVE_IMAGE_PATH: {
						String savePath = (String) msg.obj;
						choosePath.setText(savePath);
						break;
					}
					}
				}
				super.handleMessage(msg);
			}

		};
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Position 0 is "save" and 1 is "cancel"; both go on to dismiss the choice dialog
				// below.
				switch (position) {
				case 0:
					View dialogSaveImg = LayoutInflater.from(
							ResourceImgsBrowserActivity.this).inflate(
							R.layout.dialog_saveimg, null);
                      imgSaveName = (EditText) dialogSaveImg
							.findViewById(R.id.dialog_fileName_input);
					choosePath = (TextView) dialogSaveImg
							.findViewById(R.id.dialog_savePath_enter);
					// The default file name is the last "/" segment of defaultPath, for example
					// photo.jpg.
					imgName = defaultPath.substring(defaultPath
							.lastIndexOf("/") + 1);
					imgSaveName.setText(imgName);
					String defaultImgRoot = Environment
							.getExternalStorageDirectory() + File.separator
							+ "DCIM";
					choosePath.setText(defaultImgRoot);
					// Tapping the path opens ResourceFileActivity with the current folder; the
					// chosen folder comes back through onActivityResult.
					choosePath.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent imgSavePath = new Intent(
									ResourceImgsBrowserActivity.this,
									ResourceFileActivity.class);
							imgSavePath.putExtra("savePath", choosePath
									.getText().toString());
							startActivityForResult(imgSavePath,
									REQUEST_SAVE_IMAGE_PATH);
						}
					});
					saveImageToChoosePath = new AlertDialog.Builder(
							ResourceImgsBrowserActivity.this)
							.setTitle("选择保存路径")
							.setView(dialogSaveImg)
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											if (TextUtils.isEmpty(imgSaveName
													.getText())) {
												Toast.makeText(
														ResourceImgsBrowserActivity.this,
														"文件名不能为空", Toast.LENGTH_LONG)
														.show();
											} else {
												String filename = imgSaveName.getText()
														.toString().trim();
												// This is a substring test that matches only
												// lower-case or all-upper-case extensions, so
												// "a.jpg.txt" passes and "a.Jpg" is rejected.
												if (filename.contains(".jpg")
														|| filename.contains(".png")
														|| filename.contains(".JPG")
														|| filename.contains(".PNG")) {
													Log.i("AAA",
															"fileName:"
																	+ filename
																	+ ",filePath:"
																	+ choosePath
																			.getText()
																			.toString());
													// Arguments are passed in order: the file name the
													// user typed, the source URL, and the trimmed target
													// folder.
													new ImageDownloadManager(
															ResourceImgsBrowserActivity.this)
															.execute(
																	filename,
																	img,
																	choosePath.getText()
																			.toString()
																			.trim());
												} else {
													Toast.makeText(
															ResourceImgsBrowserActivity.this,
															"文件名非法，不是图片格式",
															Toast.LENGTH_LONG).show();
												}
											}
										}
									}).setNegativeButton("取消", null).create();
					saveImageToChoosePath.show();
					break;
				case 1:
				}
				// Only the choice dialog closes here; the name dialog stays open on its own.
				dialog.dismiss();
			}
		});
	}

}
