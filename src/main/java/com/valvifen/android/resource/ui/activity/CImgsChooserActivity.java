/*
 * Lets the user pick up to a capped number of JPEG or PNG images from the device's MediaStore,
 * shown in a grid that pages in 40 items at a time. Each load restarts a CursorLoader that queries
 * every matching image, and onLoadFinished cuts out the current page, then advances the shared
 * page counters start and tempStart. Selected file paths are held in m_selected_imgs and returned
 * to the caller on confirm. When a forum and speaker id are both supplied, a timer posts a message
 * every five seconds that fetches the forum's current users. If the current user is muted or
 * kicked and is not the speaker, a guest or a manager, the picker closes.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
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

public class CImgsChooserActivity extends CBaseCommonActivity {
    /**
     * Cap used when the starting intent carries no "max_chooser_count" extra.
     */
    private static final int MAX_SELECTED_COUNT = 8;
    /**
     * Loader id; onCreateLoader returns null for any other id.
     */
    private static final int LOADER_ALL = 0;
    /**
     * What the timer task posts and handlerlistener turns into execute_members.
     */
    private static final int HANDLER_REFRESH_MEMBERS = 0x01;
    private TitleBar _titlebar_;
    private GridView m_gv_imgs;
    private TextView m_tv_confirm;
    private SmartRefreshLayout smartRefreshLayout;
    private ZuvAdapter<ImageItem> m_imgs_adapter;
    /**
     * Holds file paths rather than ImageItem objects, so the selection outlives paging and
     * refresh; convert redraws each badge from this list.
     */
    private ArrayList<String> m_selected_imgs;
    private String m_class_from;
    private int m_max_chooser_count;
    /**
     * Built in prev around _container_; the timer thread only reaches the UI through it.
     */
    protected Handler handler;
    private AsyncTask<Object, Void, CurrUsersResult> task_members;
    // 分页加载：页码、每页展示的个数
    private int start = 0;
    /**
     * Page size in rows; start is the zero-based index of the page to cut next.
     */
    private int limit = 40;
    /**
     * Page index after the previous load; if it equals the new index, no new page was added.
     */
    private int tempStart = 0;
    private LoaderManager loaderManager;
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        // Order matters: indexes 0, 2, 3 and 5 are read by position below as path, date added,
        // MIME type and id.
        private final String[] IMAGE_PROJECTION = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.Media._ID };

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = null;
            if (id == LOADER_ALL) {
                // 分页的 limit 只记入日志，不拼接到排序子句
                String needLimit = "";
                if (start >= 0 && limit > 0) {
                    // The page number times the page size gives the row offset, e.g. start 2 with
                    // limit 40 logs " limit 80,40", rows 80 to 119. The page is cut from the cursor
                    // in onLoadFinished, since the provider may reject a limit in the sort order.
                    needLimit = " limit " + start * limit + "," + limit;
                }
                Log.i("aaxaa", "[needLimit]" + needLimit);
                // Keeps only image/jpeg and image/png rows, newest first by DATE_ADDED; every
                // restart queries the full set again.
                cursorLoader = new CursorLoader(CImgsChooserActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        "(" + IMAGE_PROJECTION[3] + "=? OR " + IMAGE_PROJECTION[3] + "=?)",
                        new String[] { "image/jpeg", "image/png" },
                        IMAGE_PROJECTION[2] + " DESC");
            }
            return cursorLoader;
        }

        // Empty paths and rows whose file is gone are left out, so a page can hold fewer than
        // limit items.
        private boolean fileExist(String path) {
            if (!StringUtils.NotEmpty(path)) {
                return false;
            }
            return new File(path).exists();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Log.i("xxaxx", "[data.getCount() > 0]" + data.getCount());
            // A page exists only if the cursor reaches past its offset: with 100 rows, start 2 has
            // offset 80 and yields rows 80 to 99, while start 3 has offset 120 and adds nothing.
            if (data != null && data.getCount() > start * limit) {
                ArrayList<ImageItem> mImages = new ArrayList<ImageItem>();
                data.moveToPosition(start * limit);
                // The do-while reads the row already positioned first, then stops when the cursor
                // runs out or reaches (start + 1) * limit, so it reads at most limit rows.
                do {
                    String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                    int id = data.getInt(data.getColumnIndexOrThrow(IMAGE_PROJECTION[5]));
                    if (fileExist(path)) {
                        mImages.add(new ImageItem(id, path));
                    }
                } while (data.moveToNext() && data.getPosition() < (start + 1) * limit);
                // Page 0 (first load or pull to refresh) replaces the grid; later pages append.
                if (start == 0) {
                    m_imgs_adapter.replaceAll(mImages);
                } else {
                    m_imgs_adapter.addAll(mImages);
                }
                m_tv_confirm.setText(String.valueOf("确定(0/" + m_imgs_adapter.getCount() + ")"));
                m_imgs_adapter.notifyDataSetChanged();
            }
            if (smartRefreshLayout != null) {
                smartRefreshLayout.finishRefresh(100);
                smartRefreshLayout.finishLoadMore(100);
                // The next page index comes from the items held, not from cursor rows: 80 items
                // give 2, and fewer than 40 give 0.
                start = (m_imgs_adapter.getCount() < limit) ? 0 : m_imgs_adapter.getCount() / limit;
                Log.i("aaxaa", "[onLoadMore - start]" + start + "[limit]" + limit);
                // Load more turns off when the whole result is shorter than a page, or when the
                // index did not move: with 100 rows, the third load leaves 100 items, so start
                // stays at 2, the same as tempStart, and loading stops.
                if (data.getCount() < limit || (tempStart == start && tempStart > 0)) {
                    smartRefreshLayout.setEnableLoadMore(false);
                }
                tempStart = start;
            }
        }

        // Nothing is released here, so the adapter keeps its items after a reset.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * The title's right button cancels without a result; the confirm label returns the selection.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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

    /**
     * Runs on the handler's thread, so the network task starts from there and not from the timer
     * thread.
     */
    private ViewRenderHandlerListener handlerlistener = new ViewRenderHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFRESH_MEMBERS:
                    execute_members();
                    break;
                default:
                    break;
            }
        }
    };
    private long forumid;
    /**
     * Both default to 0, and post only starts polling when both are nonzero.
     */
    private long speakerid;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        // 初始化变量
        this.m_selected_imgs = new ArrayList<String>();
        this.m_class_from = getIntent().getStringExtra("class_from");
        this.m_max_chooser_count = getIntent().getIntExtra("max_chooser_count", MAX_SELECTED_COUNT);
        forumid = getIntent().getLongExtra("forumid", 0l);
        speakerid = getIntent().getLongExtra("speakerid", 0l);
        handler = new ViewRenderFragmentActivity.SafeHandler(_container_, handlerlistener);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_images_chooser;
    }

    @Override
    public void find() {
        _titlebar_ = (TitleBar) getView(R.id.title_bar);
        m_gv_imgs = (GridView) getView(R.id.gv_imgs);
        m_tv_confirm = (TextView) getView(R.id.tv_confirm);
        smartRefreshLayout = (SmartRefreshLayout) getView(R.id.smartRefreshLayout);
    }

    @Override
    public void rend() {
        _titlebar_.setVisibility(View.GONE, View.VISIBLE);
        _titlebar_.setBtnRight(R.string.cancel);
        _titlebar_.setTitleText("选择图片");
        m_tv_confirm.setText("确定(0/0)");
        // Starts with no data; each loaded page arrives through replaceAll or addAll in
        // onLoadFinished.
        m_imgs_adapter = new ZuvAdapter<ImageItem>(_context_, null, R.layout.activity_imgs_item) {
            @Override
            public void convert(ZuvViewHolder holder, final ImageItem item) {
                // The thumbnail and its badge share one toggle: a selected path is removed, an
                // unselected one is added while under the cap, otherwise a toast shows the cap.
                // The label then shows the number selected over the items loaded.
                holder.setOnClickListener(R.id.id_item_image, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_selected_imgs.contains(item.getImage_path())) {
                            m_selected_imgs.remove(item.getImage_path());
                            holder.setImageResource((Activity) _container_, R.id.id_item_select, (Object) R.mipmap.icon_picture_unselected);
                        } else if (m_selected_imgs.size() < m_max_chooser_count) {
                            m_selected_imgs.add(item.getImage_path());
                            holder.setImageResource((Activity) _container_, R.id.id_item_select, (Object) R.mipmap.icon_picture_selected);
                        } else {
                            toast("最多只能选择" + m_max_chooser_count + "张");
                        }
                        m_tv_confirm.setText(String.valueOf("确定(" + m_selected_imgs.size() + "/" + m_imgs_adapter.getCount() + ")"));
                    }
                });
                holder.setOnClickListener(R.id.id_item_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_selected_imgs.contains(item.getImage_path())) {
                            m_selected_imgs.remove(item.getImage_path());
                            holder.setImageResource((Activity) _container_, R.id.id_item_select, (Object) R.mipmap.icon_picture_unselected);
                        } else if (m_selected_imgs.size() < m_max_chooser_count) {
                            m_selected_imgs.add(item.getImage_path());
                            holder.setImageResource((Activity) _container_, R.id.id_item_select, (Object) R.mipmap.icon_picture_selected);
                        } else {
                            toast("最多只能选择" + m_max_chooser_count + "张");
                        }
                        m_tv_confirm.setText(String.valueOf("确定(" + m_selected_imgs.size() + "/" + m_imgs_adapter.getCount() + ")"));
                    }
                });
                // Loads the thumbnail from the file path, passing the default icon for both
                // trailing image arguments.
                holder.setImageResource((Activity) _container_, R.id.id_item_image,
                        (Object) new File(item.getImage_path()),
                        R.mipmap.icon_res_default,
                        R.mipmap.icon_res_default);
                // Recycled cells must be redrawn from m_selected_imgs, or they would show the
                // badge of the item they held before.
                holder.setImageResource((Activity) _container_, R.id.id_item_select,
                        (Object) (m_selected_imgs.contains(item.getImage_path()) ?
                                R.mipmap.icon_picture_selected :
                                R.mipmap.icon_picture_unselected));
            }
        };
        m_gv_imgs.setAdapter(m_imgs_adapter);
        loaderManager = getLoaderManager();
        // initLoader reuses a loader that already exists for this id; results arrive in
        // onLoadFinished.
        loaderManager.initLoader(LOADER_ALL, null, mLoaderCallback);
    }

    @Override
    public void bind() {
        _titlebar_.setBtnLeftOnclickListener(clicklistener);
        _titlebar_.setBtnRightOnclickListener(clicklistener);
        m_tv_confirm.setOnClickListener(clicklistener);
        // Refresh resets both page counters and re-enables load more before reloading page 0. Load
        // more just restarts, relying on the start that the last onLoadFinished set.
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                start = 0;
                tempStart = 0;
                smartRefreshLayout.setEnableLoadMore(true);
                Log.i("aaxaa", "[onRefresh - start]" + start + "[limit]" + limit);
                loaderManager.restartLoader(LOADER_ALL, null, mLoaderCallback);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loaderManager.restartLoader(LOADER_ALL, null, mLoaderCallback);
            }
        });
    }

    @Override
    public void _destroy() {
        // Pending work is stopped here: the running task, the timer and queued refresh messages,
        // so no member check fires after teardown.
        if (m_imgs_adapter != null) {
            m_imgs_adapter.clear();
            m_imgs_adapter.notifyDataSetChanged();
        }
        this.destroy_members();
        if (m_show_member_cnt_timer != null) {
            m_show_member_cnt_timer.cancel();
            m_show_member_cnt_timer = null;
        }
        // Cleared so a later proc_updatemembers schedules a fresh task instead of skipping.
        m_show_member_cnt_timer_task = null;
        if (handler != null) {
            handler.removeMessages(HANDLER_REFRESH_MEMBERS);
        }
    }

    @Override
    public void post() {
        if (forumid != 0 && speakerid != 0) {
            proc_updatemembers();
        }
    }

    private void proc_back() {
        finish();
    }

    // 确认选择的图片
    private void proc_confirm() {
        if (!m_selected_imgs.isEmpty()) {
            Intent intent = new Intent(_context_, CReelChgImgActivity.class);
            intent.putStringArrayListExtra("imgs", m_selected_imgs);
            intent.putExtra("class_from", m_class_from);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            toast("请至少选择一张图片");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like cancel; checking the repeat count ignores auto-repeats while the key is
        // held.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            proc_back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private TimerTask m_show_member_cnt_timer_task;
    /**
     * Created eagerly, but proc_updatemembers makes a new one if _destroy has set it to null.
     */
    private Timer m_show_member_cnt_timer = new Timer();

    private void proc_updatemembers() {
        // The task null check makes repeated calls schedule only once; the first tick is
        // immediate, then every 5000 ms on the timer's own thread.
        if (m_show_member_cnt_timer == null) {
            m_show_member_cnt_timer = new Timer();
        }
        if (m_show_member_cnt_timer_task == null) {
            m_show_member_cnt_timer_task = new TimerTask() {
                public void run() {
                    CImgsChooserActivity.this.handler.obtainMessage(HANDLER_REFRESH_MEMBERS).sendToTarget();
                }
            };
            m_show_member_cnt_timer.scheduleAtFixedRate(m_show_member_cnt_timer_task, 0, 5000);
        }
    }

    protected void execute_members() {
        // Each tick starts a new connector and keeps only the latest in task_members, which
        // destroy_members cancels.
        if (forumid != 0) {
            task_members = new ProviderConnector<CurrUsersResult>(_context_, lstn_members).execute();
        }
    }

    protected void destroy_members() {
        if (task_members != null) {
            task_members.cancel(true);
        }
    }

    //是否是管理员
    private boolean isManager(long userid) {
        boolean is_manager = false;
        // Manager ids are stored as an int array under "class_managers"/"managers"; each int
        // widens to long for the comparison. A null or empty array means nobody matches.
        int[] mangerids = (int[]) mapp.VarLoad("class_managers", "managers");
        if (mangerids == null || mangerids.length == 0) {
            return is_manager;
        } else {
            for (int id : mangerids) {
                if (id == userid) {
                    return true;
                }
            }
        }
        return is_manager;
    }

    //是否是嘉宾
    private boolean isGuest(long userid) {
        boolean is_guest = false;
        // Same lookup as isManager, against the array stored under "guests"/"guests".
        int[] guestids = (int[]) mapp.VarLoad("guests", "guests");
        if (guestids == null || guestids.length == 0) {
            return is_guest;
        } else {
            for (int id : guestids) {
                if (id == userid) {
                    return true;
                }
            }
        }
        return is_guest;
    }

    private Listener<CurrUsersResult> lstn_members = new Listener<CurrUsersResult>() {
        @Override
        public void preload(Object... paramArrayOfObject) throws ZuvException {
        }

        @Override
        public CurrUsersResult loading() throws ZuvException {
            // GETs /forum/{forumid}/currusers through the app's caller and maps the body to
            // CurrUsersResult.
            String _url = CImgsChooserActivity.this.mapp.getApisURL("/forum/" + forumid + "/currusers");
            ProviderCaller<CurrUsersResult> caller = CImgsChooserActivity.this.mapp.getCaller();
            return caller.get(_url, null, CurrUsersResult.class);
        }

        @Override
        public void render(CurrUsersResult result) {
            // A null result or null data is ignored silently; an unsuccessful result only shows
            // its description.
            if (result == null || result.getData() == null)
                return;
            if (!result.isSuccess()) {
                toast(result.getDescription());
                return;
            }
            CurrUsersData data = result.getData();
            // The speaker, guests and managers are exempt from the talk and kick flags.
            if (CImgsChooserActivity.this.mapp.getUserId_2() == speakerid ||
                    isGuest(CImgsChooserActivity.this.mapp.getUserId_2()) ||
                    isManager(CImgsChooserActivity.this.mapp.getUserId_2())) {
                return;
            }
            boolean disableAllTalk = data.isDisableAllTalk();
            boolean disableTalk = data.isDisableTalk();
            boolean kickout = data.isKickout();
            // Any one of the three flags closes the picker, with no result set.
            if (disableAllTalk || disableTalk || kickout) {
                finish();
            }
        }
    };

    /**
     * Equality and hash use only the MediaStore _ID, so two items with the same id count as equal
     * even if their paths differ.
     */
    public static class ImageItem {
        private int image_id;
        private String image_path;

        public ImageItem(int image_id, String image_path) {
            this.image_id = image_id;
            this.image_path = image_path;
        }

        public String getImage_path() {
            return image_path;
        }

        @Override
        public int hashCode() {
            return image_id;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof ImageItem)) {
                return false;
            }
            return ((ImageItem) obj).image_id == image_id;
        }
    }
}
