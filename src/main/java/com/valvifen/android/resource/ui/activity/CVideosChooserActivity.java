/*
 * Lets the user pick up to a capped number of local videos from the device media store, shown in a
 * grid, and hands the chosen items back to the caller as an activity result. A CursorLoader fills
 * the adapter with non-empty mp4, 3gpp and quicktime videos whose files exist. Tapping a cell
 * toggles it in m_selected_videos, which the adapter, the confirm label and proc_confirm all read.
 * When both forum and speaker ids are set, a Timer posts a message every five seconds. The handler
 * answers by fetching the forum's current-user state and closes the chooser if the user has been
 * muted or kicked out. _destroy stops the timer and cancels the latest request.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderFragmentActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.android.utility.ImageUtils;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.CurrUsersData;
import com.valvifen.android.resource.ui.result.CurrUsersResult;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CVideosChooserActivity extends CBaseCommonActivity {

	private static final Logger logger = LoggerFactory.getLogger(CVideosChooserActivity.class);
	private static final int LOADER_ALL = 0;
	private static final int MAX_SELECTED_COUNT = 8;
	private static final int HANDLER_REFRESH_MEMBERS = 1;
	/**
	 * Passed through unchanged into the result intent.
	 */
	private String m_class_from;
	private GridView m_gv_videos;
	private TextView m_tv_confirm;
	/**
	 * Falls back to MAX_SELECTED_COUNT (8) when the launching intent has no "max_chooser_count"
	 * extra.
	 */
	private int m_max_chooser_count;
	private TitleBar _titlebar_;
	private ZuvAdapter<VideoItem> m_videos_adapter;
	/**
	 * Holds the chosen items in tap order. Membership goes through VideoItem.equals, so items
	 * match by media id only, and a selection still matches the new item objects after the loader
	 * reloads the grid.
	 */
	private ArrayList<VideoItem> m_selected_videos;
	private SmartRefreshLayout smartRefreshLayout;
	/**
	 * Both ids are 0 when their extras are absent, and post only starts polling when both are
	 * nonzero.
	 */
	private long forumid;
	private long speakerid;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		m_selected_videos = new ArrayList<VideoItem>();
		m_class_from = getIntent().getStringExtra("class_from");
		m_max_chooser_count = getIntent().getIntExtra("max_chooser_count", MAX_SELECTED_COUNT);
		forumid = getIntent().getLongExtra("forumid", 0);
		speakerid = getIntent().getLongExtra("speakerid", 0);
		// The timer task posts HANDLER_REFRESH_MEMBERS through this handler, which passes it to
		// handlerlistener.
		handler = new ViewRenderFragmentActivity.SafeHandler(_container_, handlerlistener);
	}

	@Override
	protected int layoutResourceId() {
		// find looks up the title_bar, gv_imgs, tv_confirm and smartRefreshLayout ids in this
		// layout.
		return R.layout.activity_images_chooser;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		m_gv_videos = (GridView) getView(R.id.gv_imgs);
		m_tv_confirm = (TextView) getView(R.id.tv_confirm);
		smartRefreshLayout = (SmartRefreshLayout) getView(R.id.smartRefreshLayout);
	}

	@Override
	public void rend() {
		_titlebar_.setVisibility(View.GONE, View.VISIBLE);
		_titlebar_.setBtnRight(R.string.cancel);
		_titlebar_.setTitleText(R.string.file_chooser_video);
		// The label reads zero of zero until the loader has filled the grid.
		m_tv_confirm.setText("确定(0/0)");

		// The adapter starts with no data and onLoadFinished fills it. convert wires both the
		// image and the badge of a cell to the same selection toggle.
		m_videos_adapter = new ZuvAdapter<VideoItem>(_context_, null, R.layout.activity_video_item) {
			@Override
			public void convert(ZuvViewHolder holder, VideoItem item) {
				holder.setOnClickListener(R.id.id_item_image, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A selected item is removed. Otherwise it is added only while below the
						// cap, e.g. with a cap of 8 and 8 already chosen, the tap only shows the
						// limit toast.
						if (m_selected_videos.contains(item)) {
							m_selected_videos.remove(item);
							holder.setImageResource((Activity) _container_, R.id.id_item_select, (Object) R.mipmap.icon_picture_unselected);
						} else {
							if (m_selected_videos.size() < m_max_chooser_count) {
								m_selected_videos.add(item);
								holder.setImageResource((Activity) _container_, R.id.id_item_select, (Object) R.mipmap.icon_picture_selected);
							} else {
								toast("当前最多只能选择" + m_max_chooser_count + "个视频");
							}
						}
						// Label format is selected/total, e.g. 3 of 40 loaded videos gives
						// "(3/40)".
						m_tv_confirm.setText("确定(" + m_selected_videos.size() + "/" + m_videos_adapter.getCount() + ")");
					}
				});
				// Repeats the image listener exactly, so tapping either part of a cell behaves the
				// same. A change to one toggle must be made in both.
				holder.setOnClickListener(R.id.id_item_select, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_selected_videos.contains(item)) {
							m_selected_videos.remove(item);
							holder.setImageResource((Activity) _container_, R.id.id_item_select, (Object) R.mipmap.icon_picture_unselected);
						} else {
							if (m_selected_videos.size() < m_max_chooser_count) {
								m_selected_videos.add(item);
								holder.setImageResource((Activity) _container_, R.id.id_item_select, (Object) R.mipmap.icon_picture_selected);
							} else {
								toast("当前最多只能选择" + m_max_chooser_count + "个视频");
							}
						}
						m_tv_confirm.setText("确定(" + m_selected_videos.size() + "/" + m_videos_adapter.getCount() + ")");
					}
				});
				// The video file itself is given as the image source, with the default icon as
				// both placeholder and fallback.
				holder.setImageResource((Activity) _container_, R.id.id_item_image, new File(item.getVideo_path()), R.mipmap.icon_res_default,
						R.mipmap.icon_res_default);
				// Sets the badge on every bind, because a recycled cell may still show the
				// previous item's state.
				holder.setImageResource((Activity) _container_, R.id.id_item_select, (Object) (m_selected_videos.contains(item) ? R.mipmap.icon_picture_selected : R.mipmap.icon_picture_unselected));

			}
		};
		m_gv_videos.setAdapter(m_videos_adapter);
		// Starts loader LOADER_ALL, or reconnects to it if it already exists. Its rows arrive in
		// mLoaderCallback.onLoadFinished.
		getLoaderManager().initLoader(LOADER_ALL, null, mLoaderCallback);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(clicklistener);
		_titlebar_.setBtnRightOnclickListener(clicklistener);
		m_tv_confirm.setOnClickListener(clicklistener);
		// Both pull gestures only close their animation after 100 ms. They do not reload the media
		// list.
		smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				smartRefreshLayout.finishRefresh(100);
			}

			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				smartRefreshLayout.finishLoadMore(100);
			}
		});
	}

	@Override
	public void _destroy() {
		// Clearing and then notifying makes the grid drop its cells before teardown.
		if (m_videos_adapter != null) {
			m_videos_adapter.clear();
			m_videos_adapter.notifyDataSetChanged();
		}
		// The timer is created with its field, so this cancel runs even if polling never started.
		// destroy_members then stops the in-flight request.
		if (m_show_member_cnt_timer != null) {
			m_show_member_cnt_timer.cancel();
		}
		destroy_members();
	}

	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
		// Code below refers to columns by position: 0 path, 3 date added, 6 MIME type, 7 size, 8
		// id. Reordering this array changes which columns those indices read.
		private final String[] VIDEO_PROJECTION = {
				MediaStore.Video.Media.DATA,//视频文件的绝对路径
				MediaStore.Video.Media.DISPLAY_NAME,//视频名称
				MediaStore.Video.Media.DATE_MODIFIED,
				MediaStore.Video.Media.DATE_ADDED,
				MediaStore.Video.Media.MINI_THUMB_MAGIC,
				MediaStore.Video.Media.DURATION,//视频的时长
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media._ID,
		};

		private final String[] thumbColumns = {
				MediaStore.Video.Thumbnails.DATA,
				MediaStore.Video.Thumbnails.VIDEO_ID
		};

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = null;
			// Only LOADER_ALL gets a loader; any other id returns null. The selection keeps rows
			// with size above 0 and a MIME type equal to one of the three bound arguments, sorted
			// newest added first.
			if (id == LOADER_ALL)
				cursorLoader = new CursorLoader(
						_context_,
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						VIDEO_PROJECTION,
						VIDEO_PROJECTION[7] + ">0 and (" + VIDEO_PROJECTION[6] + "=? or " + VIDEO_PROJECTION[6] + "=? or " + VIDEO_PROJECTION[6] + "=?)", new String[]{"video/mp4", "video/3gpp", "video/quicktime"},
						VIDEO_PROJECTION[3] + " DESC");
			return cursorLoader;
		}

		private boolean fileExist(String path) {
			// Drops rows with an empty path or a path to a file that no longer exists, so the grid
			// lists only files present now.
			return StringUtils.NotEmpty(path) && (new File(path)).exists();
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			String path;
			int id;
			// A null or empty cursor leaves the adapter and label untouched, so earlier items stay
			// visible.
			if (data != null && data.getCount() > 0) {
				m_videos_adapter.clear();
				for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
					path = data.getString(data.getColumnIndexOrThrow(VIDEO_PROJECTION[0]));
					id = data.getInt(data.getColumnIndexOrThrow(VIDEO_PROJECTION[8]));
					logger.info("path=" + path + ", id=" + id);
					if (fileExist(path)) {
						// The file path serves as both thumbnail path and video path, since the
						// grid draws thumbnails straight from the video file.
						m_videos_adapter.add(new VideoItem(id, path, path));
					}
				}

				// The label shows the current selection over the reloaded total.
				m_tv_confirm.setText("确定(" + m_selected_videos.size() + "/" + m_videos_adapter.getCount() + ")");
				m_videos_adapter.notifyDataSetChanged();
			}
		}

		// Nothing to release here, because the adapter holds VideoItem copies, not the cursor.
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	/**
	 * The thumbnail name is the text between the last '/' and the last '.', e.g.
	 * "/sdcard/DCIM/clip.mp4" gives "clip.jpg" under the app's image save path. The path needs a
	 * '.' after its last '/', or substring throws. The mini thumbnail is cropped to 210x210 and
	 * compressed with a 1 MB cap. Returns "" when the save path is empty or no frame could be
	 * taken.
	 */
	private String getVideoThumbImg(String videopath) {
		String thumb_path;
		String _filename = videopath.substring(videopath.lastIndexOf("/") + 1, videopath.lastIndexOf("."));
		thumb_path = mapp.getImageSavePath(this, _filename + ".jpg");
		if (StringUtils.NotEmpty(thumb_path)) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videopath, MediaStore.Video.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 210, 210);
				thumb_path = ImageUtils.compressMaxsize(bitmap, thumb_path, 1024 * 1024);
				logger.info("thumb_path=" + thumb_path);
				return thumb_path;
			}
		}
		return "";
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The right title button is the cancel button set in rend.
				case R.id.title_right_btn:
					proc_back();
					break;
				case R.id.tv_confirm:
					proc_confirm();
					break;
				default:
					break;
			}
		}
	};

	private void proc_back() {
		// Finishes without setResult, so the caller receives Activity.RESULT_CANCELED.
		finish();
	}

	private void proc_confirm() {
		// An empty selection only shows a toast and keeps the chooser open.
		if (0 != m_selected_videos.size()) {
			Intent intent = new Intent(_context_, CReelChgImgActivity.class);
			intent.putExtra("videos", m_selected_videos);
			intent.putExtra("class_from", m_class_from);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			toast("请至少选择一个视频");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is consumed and routed to proc_back. Repeat events go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			proc_back();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Identity is the media id alone: equals and hashCode both use video_id. Two items with
	 * different paths but the same id therefore count as one in the selection list.
	 */
	public static class VideoItem implements Parcelable {
		private int video_id;
		private String video_thumb_path;
		private String video_path;

		public VideoItem(int video_id, String video_thumb_path, String video_path) {
			this.video_id = video_id;
			this.video_thumb_path = video_thumb_path;
			this.video_path = video_path;
		}

		public int getVideo_id() {
			return video_id;
		}

		public void setVideo_id(int video_id) {
			this.video_id = video_id;
		}

		public String getVideo_thumb_path() {
			return video_thumb_path;
		}

		public void setVideo_thumb_path(String video_thumb_path) {
			this.video_thumb_path = video_thumb_path;
		}

		public String getVideo_path() {
			return video_path;
		}

		public void setVideo_path(String video_path) {
			this.video_path = video_path;
		}

		@Override
		public int hashCode() {
			return this.video_id;
		}

		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof VideoItem) {
				VideoItem videoItem = (VideoItem) o;
				return videoItem.video_id == this.video_id;
			}
			return false;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The field order written here is id, path, thumbnail, and the Parcel constructor must
			// read them in that same order.
			out.writeInt(this.video_id);
			out.writeString(this.video_path);
			out.writeString(this.video_thumb_path);
		}

		public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
			public VideoItem createFromParcel(Parcel in) {
				return new VideoItem(in);
			}

			public VideoItem[] newArray(int size) {
				return new VideoItem[size];
			}
		};

		/**
		 * Reads in the order writeToParcel wrote; swapping the two readString calls would exchange
		 * path and thumbnail.
		 */
		private VideoItem(Parcel in) {
			this.video_id = in.readInt();
			this.video_path = in.readString();
			this.video_thumb_path = in.readString();
		}
	}

	protected Handler handler;
	private TimerTask m_show_member_cnt_timer_task;
	private Timer m_show_member_cnt_timer = new Timer();
	private AsyncTask<Object, Void, CurrUsersResult> task_members;
	/**
	 * Only HANDLER_REFRESH_MEMBERS is acted on. Every tick starts a new request through
	 * execute_members.
	 */
	private ViewRenderHandlerListener handlerlistener = new ViewRenderHandlerListener() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_REFRESH_MEMBERS:
					execute_members();
					break;
			}
		}
	};

	/**
	 * ProviderConnector drives these callbacks: loading fetches the forum's current-user state and
	 * render applies it.
	 */
	private Listener<CurrUsersResult> lstn_members = new Listener<CurrUsersResult>() {
		@Override
		public void preload(Object... params) throws ZuvException {
		}

		@Override
		public CurrUsersResult loading() throws ZuvException {
			// Builds the path from forumid, e.g. forumid 42 gives "/forum/42/currusers" before
			// getApisURL resolves it.
			String _url = mapp.getApisURL("/forum/" + forumid + "/currusers");
			ProviderCaller<CurrUsersResult> caller = mapp.getCaller();
			CurrUsersResult result = caller.get(_url, null, CurrUsersResult.class);
			return result;
		}

		@Override
		public void render(CurrUsersResult result) {

			// A null result or null data ends silently, while an unsuccessful result shows its
			// description as a toast.
			if (result == null || result.getData() == null)
				return;

			if (!result.isSuccess()) {
				toast(result.getDescription());
				return;
			}

			CurrUsersData data = result.getData();
			// The speaker is never closed out. Guests and managers fall into the empty branch and
			// stay. Anyone else leaves as soon as any of the three flags is set.
			if (mapp.getUserId_2() != speakerid) {
				if (isGuest(mapp.getUserId_2()) || isManager(mapp.getUserId_2())) {
				} else {
					boolean disableAllTalk = data.isDisableAllTalk();
					boolean disableTalk = data.isDisableTalk();
					boolean kickout = data.isKickout();
					if (disableAllTalk || disableTalk || kickout) {
						finish();
					}
				}
			}

		}
	};

	@Override
	public void post() {
		// Polling starts only when both ids are nonzero.
		if (forumid != 0 && speakerid != 0) {
			proc_updatemembers();
		}
	}

	private void proc_updatemembers() {
		if (m_show_member_cnt_timer == null) {
			m_show_member_cnt_timer = new Timer();
		}
		// The null check stops a second call from scheduling the task twice. The first tick fires
		// at once, then every 5000 ms.
		if (m_show_member_cnt_timer_task == null) {
			m_show_member_cnt_timer_task = new TimerTask() {
				public void run() {
					handler.obtainMessage(HANDLER_REFRESH_MEMBERS).sendToTarget();
				}
			};
			m_show_member_cnt_timer.scheduleAtFixedRate(m_show_member_cnt_timer_task, 0, 1000 * 5);
		}
	}

	protected void execute_members() {
		// task_members keeps only the latest request, so destroy_members can cancel only that one.
		if (forumid != 0)
			task_members = new ProviderConnector<CurrUsersResult>(_context_, lstn_members).execute();
	}

	protected void destroy_members() {
		if (task_members != null)
			task_members.cancel(true);
	}

	private boolean isManager(long userid) {
		boolean is_manager = false;

		// A null or empty id array means no managers. Each int id is widened to long for the
		// comparison, e.g. 42 matches userid 42L.
		int[] mangerids = (int[]) mapp.VarLoad("class_managers", "managers");
		if (mangerids == null || mangerids.length == 0) {
			return is_manager;
		}

		for (int managerid : mangerids) {
			if (managerid == userid) {
				return true;
			}
		}

		return is_manager;
	}

	private boolean isGuest(long userid) {
		boolean is_guest = false;
		// Same lookup as isManager, reading the "guests" entry instead of the manager list.
		int[] guestids = (int[]) mapp.VarLoad("guests", "guests");
		if (guestids == null || guestids.length == 0) {
			return is_guest;
		}

		for (int guestid : guestids) {
			if (guestid == userid) {
				return true;
			}
		}

		return is_guest;
	}


}
