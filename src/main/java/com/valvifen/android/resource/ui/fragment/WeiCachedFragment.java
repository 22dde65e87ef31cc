/*
 * Lists the cached video files for the id held in _weikeid_, and keeps each row's state and
 * progress in step with download broadcasts. The lifecycle hooks run in a set order: prev
 * registers the broadcast receiver, find looks up the views, rend builds the adapter, post loads
 * the first list, and _destroy unregisters the receiver. Row clicks change a file's state locally
 * and post a CacheFileFireEvent. Incoming broadcasts either reload the whole list or update the
 * one matching row and redraw it. Raw state codes drive both the icons and the transitions.
 */
package com.valvifen.android.resource.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.zuv.android.ui.viewadapter.CommonAdapter;
import cc.zuv.android.ui.viewholder.CommonViewHolder;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.CacheFileFireEvent;
import com.valvifen.android.resource.persist.CachedFile;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeiCachedFragment extends ChatBaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(WeiCachedFragment.class);

    public static final String TAG = "TAG.WeiCachedFragment";
    private static final int PERCENT_MAX = 100;
    private View _rootview_;

    private ListView listview;
    private TextView emptyview;

    private CommonAdapter<CachedFile> adapter;
    /**
     * Static, so one value is shared by every instance; setResid on any instance changes the list
     * that all of them load and filter broadcasts by.
     */
    private static long _weikeid_;

    public static WeiCachedFragment newInstance() {
        WeiCachedFragment fragment = new WeiCachedFragment();
        return fragment;
    }

    public void setResid(long itemid) {
        _weikeid_ = itemid;
    }

    @Override
    public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootview_ = inflater.inflate(R.layout.fragment_wei_class_cached, container, false);
        return _rootview_;
    }

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        // Paired with unregister in _destroy; the receiver must be registered exactly once, or
        // unregisterReceiver will fail.
        register();
    }

    @Override
    public void find() {
        listview = (ListView) getView(_rootview_, R.id.lv_cached);
        emptyview = (TextView) getView(_rootview_, R.id.tv_emptyview);
    }

    @Override
    public void bind() {
    }

    @Override
    public void rend() {
        // Each row shows the description, the state message, an action icon and a progress bar.
        // State 3 gets the finish icon, 1 the pause icon, and every other state the resume icon.
        adapter = new CommonAdapter<CachedFile>(_container_, R.layout.item_file_cached) {
            @Override
            public void convert(final CommonViewHolder holder, final CachedFile item, final int position) {
                final int state = item.getState();

                holder.setText(R.id.tv_filedesc, item.getFiledesc());

                String message = CachedFile.getStateMessage(item.getState());
                holder.setText(R.id.tv_message, message);
                if (state == 3) {
                    holder.setImageResource(R.id.iv_action, R.mipmap.ic_cached_finish);
                } else if (state == 1) {
                    holder.setImageResource(R.id.iv_action, R.mipmap.ic_cached_pause);
                } else {
                    holder.setImageResource(R.id.iv_action, R.mipmap.ic_cached_resume);
                }

                int percent = item.getPercent();
                // The stored percent is used unless it is not positive. In that case, and only
                // when both counters are nonzero, it is derived from the counters: reach 300 and
                // total 1200 give 25.
                if (percent <= 0 && item.getReach() != 0 && item.getTotal() != 0) {
                    percent = WeiCachedFragment.percent(item.getReach(), item.getTotal());
                }

                ProgressBar pb_percent = (ProgressBar) holder.getView(R.id.pb_percent);
                pb_percent.setMax(PERCENT_MAX);
                // A finished row always shows a full bar, whatever percent was stored.
                percent = state == 3 ? PERCENT_MAX : percent;
                pb_percent.setProgress(percent);

                // The listener captures the state from the last bind. Because
                // notifyDataItemChanged rebinds the row after a pause, the next click sees state
                // 2.
                holder.setOnClickListener(R.id.iv_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the write-storage check returns false, the click does nothing more.
                        if (!checkMPermission(5,
                                "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            return;
                        }
                        // A running row is set to 2 locally first and redrawn, then event code 4
                        // is posted. Rows in any other state except 3 post code 3, and finished
                        // rows ignore the click.
                        if (state == 1) {//正在保存，需要暂停
                            item.setState(2);
                            notifyDataItemChanged(position, listview);
                            postEvent(new CacheFileFireEvent(item
                                    , 4));
                        } else if (state != 3) {
                            postEvent(new CacheFileFireEvent(item
                                    , 3));
                        }
                    }
                });

                holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checkMPermission(5,
                                "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            return;
                        }
                        // Deletion only posts event code 2 after the user confirms; the row is not
                        // removed here.
                        AlertDialog dialog = new AlertDialog.Builder(_container_)
                                .setMessage("确认删除？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        postEvent(new CacheFileFireEvent(item
                                                , 2));
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        dialog.show();
                    }
                });
            }
        };

        listview.setAdapter(adapter);
        listview.setEmptyView(emptyview);
    }

    @Override
    public void post() {
        List<CachedFile> list = mapp.getCachedFiles(_weikeid_);
        // addAll appends to whatever the adapter already holds, whereas the REFRESH broadcast uses
        // setAll to replace the contents.
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void _destroy() {
        super._destroy();
        unregister();
    }

    @Override
    public void cancel_loaddata() {
    }

    /**
     * Truncates toward zero after scaling to PERCENT_MAX, so 999 of 1000 gives 99, not 100.
     * Callers must pass a nonzero total.
     */
    public static int percent(double num, double total) {
        double accuracy_num = num / total * PERCENT_MAX;
        return Double.valueOf(accuracy_num).intValue();
    }

    private void register() {
        logger.debug("register");
        IntentFilter if_event = new IntentFilter();
        if_event.addAction("UI_ACTION_CACHED_REFRESH");
        if_event.addAction("UI_ACTION_CACHED_START");
        if_event.addAction("UI_ACTION_CACHED_FINISH");
        if_event.addAction("UI_ACTION_CACHED_ERROR");
        if_event.addAction("UI_ACTION_CACHED_PROGRESS");
        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            _container_.getBaseContext().registerReceiver(m_event_receiver, if_event, Context.RECEIVER_NOT_EXPORTED);
        } else {
            _container_.getBaseContext().registerReceiver(m_event_receiver, if_event);
        }
    }

    private void unregister() {
        logger.debug("unregister");
        _container_.getBaseContext().unregisterReceiver(m_event_receiver);
    }

    @Override
    public CharSequence getTitle(Resources r) {
        return "视频缓存";
    }

    @Override
    public String getSelfTag() {
        return TAG;
    }

    /**
     * Handles the five actions added in register. REFRESH reloads the whole list. The others must
     * carry the server URI and a category id equal to _weikeid_, and must map to a file already
     * shown in the adapter, or they are dropped.
     */
    private BroadcastReceiver m_event_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionname = intent.getAction();
            String datastring = intent.getDataString();
            logger.info("Action : {}, Data : {}", actionname, datastring);

            if ("UI_ACTION_CACHED_REFRESH".equals(actionname)) {
                List<CachedFile> list = mapp.getCachedFiles(_weikeid_);
                adapter.setAll(list);
                adapter.notifyDataSetChanged();
                return;
            }

            String serveruri = intent.getStringExtra("TAG_CACHEDFILE_SERVERURI");
            long catid = intent.getLongExtra("TAG_CACHEDFILE_CATID", 0);

            // A missing category extra reads as 0, which is rejected in the same way as a
            // broadcast for another id.
            if (catid == 0 || _weikeid_ != catid) {
                return;
            }

            CachedFile file = mapp.getCachedFile(serveruri, catid);
            if (file == null) {
                return;
            }

            int position = adapter.indexOf(file);
            if (position < 0) {
                return;
            }

            // The adapter's own instance is updated, not the file returned by getCachedFile,
            // because it is the row the list draws from.
            CachedFile item = (CachedFile) adapter.getItem(position);
            if (item != null) {
                // A paused row (state 2) ignores late progress broadcasts. Without this check,
                // they would set it back to 1 and show it as running again.
                if (item.getState() == 2
                        && "UI_ACTION_CACHED_PROGRESS".equals(actionname)) {
                    return;
                }
                switch (actionname) {
                    case "UI_ACTION_CACHED_START"://缓存开始
                        item.setState(1);
                        break;
                    // Finish forces the percent to PERCENT_MAX so the bar is full even if no final
                    // progress broadcast arrived.
                    case "UI_ACTION_CACHED_FINISH"://缓存完成
                        item.setPercent(PERCENT_MAX);
                        item.setState(3);
                        break;
                    case "UI_ACTION_CACHED_ERROR"://缓存异常
                        String errormessage = intent.getStringExtra("TAG_CACHEDFILE_MESSAGE");
                        item.setState(5);
                        item.setMessage(errormessage);
                        break;
                    case "UI_ACTION_CACHED_PROGRESS"://缓存中
                        int percent = intent.getIntExtra("TAG_CACHEDFILE_PERCENT", 0);
                        logger.info("percent {}", percent);
                        item.setState(1);
                        item.setPercent(percent);
                        break;
                }
                adapter.notifyDataItemChanged(position, listview);
            }
        }
    };

    @Override
    public boolean canScrollVertically(int direction) {
        return listview != null && listview.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (listview != null) {
            listview.smoothScrollBy(y, (int) duration);
        }
    }
}
