/*
 * Shows a course's chapters as an expandable list, with one group per segment, and turns taps into
 * video playback, document viewing, exams, assignments and video caching. Rows reach the list
 * through addAll. Until rend() builds ChapterAdapter they wait in m_pending_segs; after that the
 * adapter wraps m_seg_list itself, so click handlers that index m_seg_list see the same rows as
 * the list. Taps can start ProviderConnector tasks: marking a chapter finished, fetching document
 * details, or downloading a video. Download outcomes come back as messages to _handler_ (built in
 * rend), which update row state and redraw. A broadcast receiver is registered in prev and removed
 * in _destroy, and it redraws the list when cache broadcasts arrive, so the icons that depend on
 * files stay current.
 */
package com.valvifen.android.resource.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.manager.ConnMan;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.provider.ProviderListener;
import cc.zuv.android.ui.ViewRenderFragment;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.ios.support.HttpFileListener;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.ios.support.provider.impl.ResultFile;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.CacheFileFireEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.persist.CachedFile;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.Resource.ChatpterAssignment;
import com.valvifen.android.resource.persist.Resource.ChatpterInfo;
import com.valvifen.android.resource.persist.Resource.WeiKeSegInfo;
import com.valvifen.android.resource.persist.WeiKeResRead;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.activity.CHomeWorksActivity;
import com.valvifen.android.resource.ui.activity.MicVideoPlayerActivity;
import com.valvifen.android.resource.ui.result.ResourceItemResult;
import com.valvifen.android.resource.ui.result.WKChapterFinishedResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeiChapterFragment extends ChatBaseFragment{
    public static final String TAG = "tag.WeiChapterFragment";
    /**
     * Created in rend(). The download listener posts every length, success, failure and cancel
     * message through it, so a download must not start before rend() has run.
     */
    protected Handler _handler_;
    private static final Logger logger = LoggerFactory.getLogger(WeiChapterFragment.class);
    /**
     * handleMessage in _handlerlistener_ switches on these codes to decide how a reported length,
     * or a finished, failed or cancelled download, changes the state of its chapter.
     */
    private static final int MSG_LENGTH   = 0x1001;
    private static final int MSG_PROGRESS = 0x1002;
    private static final int MSG_ERROR    = 0x1003;
    private static final int MSG_SUCCESS  = 0x1004;
    private static final int MSG_CANCEL   = 0x1005;
    /**
     * Values stored on each ChatpterInfo through setDownloadstate. addAll sets DOWNLOADED or
     * UNDOWNLOAD from the file on disk. The handler sets DOWNLOADING when a queued chapter starts,
     * and DOWNLOADED or UNDOWNLOAD when a task ends.
     */
    public static final int STATE_UNDOWNLOAD = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DOWNLOAD_WATING = 3;
    public static final int STATE_DOWNLOADED = 4;

    /**
     * Course record that supplies the price fields for the paid-course checks and the per-chapter
     * isfree flags. When it is null, chapter taps and download-icon taps only show an
     * invalid-course toast, while assignment taps skip the price check.
     */
    private Resource m_res;
    /**
     * Course id. It prefixes every cached video file name: id 42 and URL ".../a.mp4" give
     * "42_a.mp4". It is also sent as resid in stat events and as weikeid to the player and exam
     * screens.
     */
    private long m_weike_id;
    public void setM_res(Resource m_res) {
        this.m_res = m_res;
    }
    public void setM_weike_id(long m_weike_id) {
        this.m_weike_id = m_weike_id;
    }
    /**
     * Segments behind the list. prev() replaces whatever newInstance stored with a fresh empty
     * list. rend() then hands that same list object to ChapterAdapter, so addAll filling the
     * adapter also fills this field.
     */
    private List<WeiKeSegInfo> m_seg_list;
    /**
     * Data given to addAll before the adapter existed. rend() applies it once and then sets it
     * back to null.
     */
    private List<WeiKeSegInfo> m_pending_segs;
    /**
     * Stores the given list as-is, but prev() later swaps the field for a new empty list, so the
     * rows that end up shown are the ones passed to addAll.
     */
    public static WeiChapterFragment newInstance(List<WeiKeSegInfo> _segs_){
        WeiChapterFragment _frag_ = new WeiChapterFragment();
        _frag_.m_seg_list = _segs_;
        return _frag_;
    }

    /**
     * Replaces the adapter's rows with _datas_. Before rend() has built the adapter it keeps
     * _datas_, and rend() shows them. It does nothing when either list is null. It resets the
     * download state of every video chapter from the local file, so the icons match what is on
     * disk. Call refreshUI afterwards to redraw.
     */
    public void addAll(List<WeiKeSegInfo> _datas_){
        if(m_seg_list != null  && _datas_ != null){
            if(m_adapter == null || m_adapter._datas_ == null){
                m_pending_segs = _datas_;
                return;
            }
            // Clearing first makes the call a replacement rather than an append. Because the
            // adapter's _datas_ is m_seg_list, the positions the click handler reads change along
            // with it.
            m_adapter._datas_.clear();
            for (WeiKeSegInfo segInfo : _datas_) {
                List<ChatpterInfo> chatpterInfos = segInfo.getChapters();
                if(chatpterInfos != null && chatpterInfos.size() != 0){
                    for (ChatpterInfo chatpterInfo : chatpterInfos) {
                        switch (chatpterInfo.getDatatype()){
                            case 1:
                                String videourl = chatpterInfo.getVideourl();
                                // The file name is the URL text after the last slash. When there
                                // is no slash, lastIndexOf gives -1 and +1 makes it 0, so the
                                // whole URL is used. An empty URL yields "".
                                String filename = StringUtils.NotEmpty(videourl) ? videourl.substring(videourl.lastIndexOf("/")+1) : "";
                                // Same path rule as getChildView, the click handler and the
                                // download listener: course id, underscore, file name. A chapter
                                // without a URL is always set to UNDOWNLOAD.
                                if(StringUtils.NotEmpty(videourl) && FileIoUtil.existFile(mapp.getVideoSavePath(getActivity(), m_weike_id+"_"+filename))){
                                    chatpterInfo.setDownloadstate(STATE_DOWNLOADED);
                                }else{
                                    chatpterInfo.setDownloadstate(STATE_UNDOWNLOAD);
                                }
                                break;
                        }
                    }
                }
            }
            // The state changes above are made on the incoming objects, so the rows added here
            // already carry them. Nothing redraws until refreshUI is called.
            m_adapter._datas_.addAll(_datas_);
        }
    }
    /**
     * Redraws the rows and expands every group. onGroupClick returns true, so taps never open or
     * close groups, and in this code expansion happens only here.
     */
    public void refreshUI(){
        if(m_adapter != null){
            m_adapter.notifyDataSetChanged();
            if(m_adapter.getGroupCount()!=0){
                for(int i = 0; i<m_adapter.getGroupCount(); i++){
                    m_lv_chapter.expandGroup(i);
                }
            }
        }
    }
    private View _rootview_;
    private ExpandableListView m_lv_chapter;
    private ChapterAdapter m_adapter;

    @Override
    public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. find() later looks up the expandable list
        // inside this view.
        _rootview_ = inflater.inflate(R.layout.fragment_wei_class_chapter_list, container, false);
        return _rootview_;
    }

    /**
     * Setup that runs before the list exists: a fresh segment list and download queue, a stat
     * event for the chapter page, and the broadcast registration that _destroy() undoes.
     */
    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        m_seg_list = new ArrayList<>();
        m_dowloand_queue = new LinkedBlockingQueue<>();

        // Page-view stat with stat id 5, page id 25 and resource type 6 for this course. Opening a
        // chapter later posts page id 21 with the chapter id added.
        StatEvent stat = new StatEvent();
        stat.setStatid(5);
        stat.setPageid(25);
        stat.setRestype(6);
        stat.setResid(m_weike_id);
        postEvent(stat);
        Log.i("statEvent","[statEvent]:"+ stat.toString());

        // Paired with unregister() in _destroy(). unregisterReceiver throws when the receiver is
        // not registered, so the two calls must stay matched.
        register();
    }

    @Override
    public void find() {
        m_lv_chapter = (ExpandableListView) getView(_rootview_, R.id.lv_chapter);
    }

    @Override
    public void bind() {
        // Returning true marks the group tap as handled, so the list never expands or collapses a
        // group on tap. refreshUI keeps every group open instead.
        m_lv_chapter.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }

        });
        // Child tap: first the paid-course gate, then the finish call for an unfinished chapter,
        // then an action chosen by the chapter's datatype.
        m_lv_chapter.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if(m_res != null) {
                    int chargeflag = m_res.getChargeflag();
                    int creditprice = m_res.getCreditprice();
                    int rmbprice = m_res.getRmbprice();
                    int mybuyid = m_res.getMybuyid();
                    boolean ismine = m_res.ismine();
                    boolean isfree = false;
                    // The free flag is read from m_res's own segment list using the tapped
                    // positions, not from m_seg_list. Both lists are expected to line up position
                    // for position.
                    if(m_res.getWeikeinfo() != null && m_res.getWeikeinfo().getSegs() != null && m_res.getWeikeinfo().getSegs().get(groupPosition) != null && m_res.getWeikeinfo().getSegs().get(groupPosition).getChapters().get(childPosition) != null){
                        isfree = m_res.getWeikeinfo().getSegs().get(groupPosition).getChapters().get(childPosition).isfree();
                    }
                    // A tap is blocked only when all of these hold: chargeflag > 0, mybuyid is 0,
                    // the course is not the user's, the credit or RMB price is positive, and the
                    // chapter is not free. Example: chargeflag 1, mybuyid 0, ismine false,
                    // creditprice 0, rmbprice 30 and isfree false blocks the tap; the same values
                    // with isfree true open the chapter.
                    if (chargeflag>0 && mybuyid==0 && !ismine&&(creditprice>0||rmbprice>0) && !isfree){
                        toast("该课程为付费资源，请先支付购买");
                    }else{
                        // Before indexing, the group position is checked against m_seg_list, the
                        // list the adapter shows.
                        if((m_seg_list != null && m_seg_list.size()!=0 && groupPosition < m_seg_list.size()) || isfree){
                            Object obj = m_seg_list.get(groupPosition);
                            if(obj != null && obj instanceof WeiKeSegInfo){
                                WeiKeSegInfo _weike_seg = (WeiKeSegInfo) obj;
                                if(_weike_seg.getChapters() != null && _weike_seg.getChapters().size() != 0 && _weike_seg.getChapters().get(childPosition) != null){
                                    ChatpterInfo chapter = _weike_seg.getChapters().get(childPosition);

                                    // A chapter with a positive id that is not yet finished gets a
                                    // background finish call before it opens. On success that call
                                    // sets the flag, so later taps skip it.
                                    if(chapter.getChapterid()>0 && !chapter.isFinished()){
                                        execute_finish_chapter(chapter);
                                    }

                                    switch (chapter.getDatatype()){
                                        case 1:
                                            // Datatype 1 plays the video. It uses the local cache
                                            // when a non-empty copy exists and otherwise streams
                                            // the server URL. An empty URL only shows a toast.
                                            String serveruri = chapter.getVideourl();
                                            if(!StringUtils.NotEmpty(serveruri)){
                                                toast("资源不存在");
                                                break;
                                            }
                                            // Same path rule as addAll and the download listener,
                                            // so a file downloaded by this fragment is found here.
                                            String cacheduri = mapp.getVideoSavePath(getActivity(), m_weike_id+"_"+serveruri.substring(serveruri.lastIndexOf("/")+1));
                                            File cachedfile = new File(cacheduri);
                                            if(cachedfile.exists() && cachedfile.length()>0){
                                                StatEvent stat = new StatEvent();
                                                stat.setStatid(5);
                                                stat.setPageid(21);
                                                stat.setRestype(6);
                                                stat.setResid(m_weike_id);
                                                stat.setChapterid(chapter.getChapterid());
                                                postEvent(stat);
                                                Log.i("statEvent","[statEvent]:"+ stat.toString());

                                                Intent intent_fullscreen = new Intent(_context_, MicVideoPlayerActivity.class);
                                                // Cached files are COMMON_MARKS.length bytes longer
                                                // than their content; ProcCachedFile subtracts that
                                                // count when comparing sizes. That count is passed
                                                // to the player as offset. The streaming paths below
                                                // pass no offset.
                                                intent_fullscreen.putExtra("offset", (long) MainerConfig.COMMON_MARKS.length);
                                                intent_fullscreen.putExtra("video_url", cacheduri);
                                                intent_fullscreen.putExtra("weikeid", m_weike_id);
                                                intent_fullscreen.putExtra("chapterid", chapter.getChapterid());
                                                startActivity(intent_fullscreen);
                                            }else {
                                                // Streaming needs a connection. On Wi-Fi it starts
                                                // at once with a stat event. On other networks the
                                                // user confirms in a dialog first. With no
                                                // connection only a toast appears.
                                                ConnMan connMan = new ConnMan(_context_);
                                                if (mapp.isConnected()) {
                                                    if(connMan.isWifiConnected()){
                                                        StatEvent stat = new StatEvent();
                                                        stat.setStatid(5);
                                                        stat.setPageid(21);
                                                        stat.setRestype(6);
                                                        stat.setResid(m_weike_id);
                                                        stat.setChapterid(chapter.getChapterid());
                                                        postEvent(stat);
                                                        Log.i("statEvent","[statEvent]:"+ stat.toString());
                                                        Intent intent_fullscreen = new Intent(_context_, MicVideoPlayerActivity.class);
                                                        String fileurl = chapter.getVideourl();
                                                        intent_fullscreen.putExtra("video_url", fileurl);
                                                        intent_fullscreen.putExtra("weikeid", m_weike_id);
                                                        intent_fullscreen.putExtra("chapterid", chapter.getChapterid());
                                                        startActivity(intent_fullscreen);
                                                    }else {
                                                        new AlertDialog.Builder(_container_)
                                                                .setMessage("当前非WiFi连接，确定要播放吗？")
                                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        Intent intent_fullscreen = new Intent(_context_, MicVideoPlayerActivity.class);
                                                                        String fileurl = chapter.getVideourl();
                                                                        intent_fullscreen.putExtra("video_url", fileurl);
                                                                        intent_fullscreen.putExtra("weikeid", m_weike_id);
                                                                        intent_fullscreen.putExtra("chapterid", chapter.getChapterid());
                                                                        startActivity(intent_fullscreen);
                                                                    }
                                                                })
                                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                })
                                                                .create()
                                                                .show();
                                                    }
                                                } else {
                                                    toast("请检查网络连接");
                                                }
                                            }
                                            break;
                                        case 2:
                                            // Datatype 2 opens the recommended document. A
                                            // positive id starts execute_resource_item, whose
                                            // render chooses the viewer, series or score screen
                                            // from the fetched details.
                                            if(chapter.getRecommenddoc()>0){
                                                StatEvent stat = new StatEvent();
                                                stat.setStatid(5);
                                                stat.setPageid(21);
                                                stat.setRestype(6);
                                                stat.setResid(m_weike_id);
                                                stat.setChapterid(chapter.getChapterid());
                                                postEvent(stat);
                                                Log.i("statEvent","[statEvent]:"+ stat.toString());

                                                execute_resource_item(chapter.getRecommenddoc(), chapter.getChapterid());
                                            }else{
                                                toast("资源不存在");
                                            }
                                            break;
                                        // Datatype 3 is an exam. With a positive result id the
                                        // result screen opens; otherwise the exam opens with
                                        // resource type 6, the course id, the chapter id and the
                                        // paper id.
                                        case 3:
                                            long paperid = chapter.getPaperid();
                                            long paperresultid = chapter.getPaperresultid();
                                            logger.info("考试：paperid="+paperid+", paperresultid="+paperresultid);
                                            Intent intent_paper;
                                            if(paperresultid>0){
                                                intent_paper = MainerIntentCaller.getWeikeExamResultIntent(_container_, paperid);
                                            }else{
                                                intent_paper = MainerIntentCaller.getWeikeExamIntent(_container_, 6, m_weike_id, chapter.getChapterid(), paperid);
                                            }
                                            startActivity(intent_paper);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }else{
                    toast("不是合法的课程资源");
                }
                // Returning false leaves the child tap unconsumed by this listener, whatever
                // action ran above.
                return false;
            }
        });
    }

    @Override
    public void rend() {
        // The adapter wraps m_seg_list directly rather than a copy, so the list and the click
        // handlers share one data list.
        m_adapter = new ChapterAdapter(m_seg_list);
        m_lv_chapter.setAdapter(m_adapter);
        // addAll now finds the adapter and fills it instead of storing the data again. The field
        // is cleared afterwards so that a later rend() does not apply stale rows again.
        if(m_pending_segs != null){
            addAll(m_pending_segs);
            m_pending_segs = null;
            refreshUI();
        }
        // The handler is built after the adapter. Download results posted before this point would
        // find _handler_ still null.
        _handler_ = new ViewRenderFragment.SafeHandler(_container_, _handlerlistener_);
    }

    @Override
    public void post() {

    }

    @Override
    public void _destroy() {
        // Cancels the running download and document-detail tasks, drops queued downloads and
        // unregisters the broadcast receiver. A pending finish-chapter call is not cancelled here.
        super._destroy();
        destroy_download();
        destroy_resource_item();
        if(m_dowloand_queue != null){
            m_dowloand_queue.clear();
        }
        unregister();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void cancel_loaddata() {
        // Cancels the download and document-detail tasks only; the finish-chapter task keeps
        // running.
        destroy_download();
        destroy_resource_item();
    }

    @Override
    public CharSequence getTitle(Resources r) {
        return "章节";
    }

    @Override
    public String getSelfTag() {
        return TAG;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports scrolling ability from the chapter list. It is false until find() has set the
        // list.
        return m_lv_chapter != null && m_lv_chapter.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if(m_lv_chapter != null){
            // Passes the fling on to the list as a smooth scroll of y pixels over duration
            // milliseconds, narrowed to int.
            m_lv_chapter.smoothScrollBy(y, (int)duration);
        }
    }

    /**
     * Adapter with segments as groups and each segment's chapters as children. It holds the given
     * list rather than a copy, so addAll's changes appear after notifyDataSetChanged.
     */
    private class ChapterAdapter extends BaseExpandableListAdapter {

        private List<WeiKeSegInfo> _datas_;
        public ChapterAdapter(List<WeiKeSegInfo> _weike_seg_info_){
            _datas_ = _weike_seg_info_;
        }
        @Override
        public int getGroupCount() {
            return _datas_!=null?_datas_.size():0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null segment, or a null or empty chapter list, counts as zero children, so such a
            // group shows no rows.
            int count = 0;
            if(_datas_ != null && _datas_.size() != 0){
                WeiKeSegInfo _weike_seg = _datas_.get(groupPosition);
                if(_weike_seg != null && _weike_seg.getChapters() != null && _weike_seg.getChapters().size() != 0){
                    count = _weike_seg.getChapters().size();
                }
            }
            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return _datas_ != null && _datas_.size() != 0?_datas_.get(groupPosition):null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object obj = null;
            if(_datas_ != null && _datas_.size() != 0){
                WeiKeSegInfo _weike_seg = _datas_.get(groupPosition);
                if(_weike_seg != null && _weike_seg.getChapters() != null && _weike_seg.getChapters().size() != 0){
                    obj = _weike_seg.getChapters().get(childPosition);
                }
            }
            return obj;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are simply the positions.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are the hash of the text "group_child"; for example, group 0, child 1
            // hashes "0_1". Ids therefore depend only on position, which hasStableIds reports as
            // stable.
            return String.valueOf(groupPosition + "_" + childPosition).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A holder is created once per inflated row and stored as a tag under R.id.tv_title.
            // Recycled rows read it back instead of searching the view tree again.
            if(convertView == null){
                GroupHolder holder = new GroupHolder();
                convertView = LayoutInflater.from(_context_).inflate(R.layout.fragment_wei_class_chapter_list_group_item, null, false);
                holder.tv_chapter_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(R.id.tv_title, holder);
            }
            GroupHolder holder = (GroupHolder) convertView.getTag(R.id.tv_title);
            if(_datas_ != null && _datas_.size() != 0 && _datas_.get(groupPosition) != null){
                WeiKeSegInfo _weike_seg = _datas_.get(groupPosition);
                // A segment that is null, or a list that is empty, leaves the title blank so a
                // recycled row shows no old text.
                holder.tv_chapter_title.setText(_weike_seg != null? _weike_seg.getSegtitle() : "");
            }else{
                holder.tv_chapter_title.setText("");
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Child rows use the same holder pattern with eight views, including the download
            // icon, progress bar and assignment container.
            if(convertView == null){
                ChildHolder holder = new ChildHolder();
                convertView = LayoutInflater.from(_context_).inflate(R.layout.fragment_wei_class_chapter_list_child_item, null, false);
                holder.tv_mark = (TextView) convertView.findViewById(R.id.tv_mark);
                holder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
                holder.tv_res_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.iv_download = (ImageView) convertView.findViewById(R.id.iv_download);
                holder.tv_wait = (TextView) convertView.findViewById(R.id.tv_wait);
                holder.pb_download = (ProgressBar) convertView.findViewById(R.id.pb_download);
                holder.iv_sep_line = (ImageView) convertView.findViewById(R.id.iv_sep_line);
                holder.ll_works = (LinearLayout) convertView.findViewById(R.id.ll_works);
                convertView.setTag(R.id.tv_title, holder);
            }
            ChildHolder holder = (ChildHolder) convertView.getTag(R.id.tv_title);
            // Two-digit sequence number within the group: child 0 shows "01", child 11 shows "12".
            // Numbering restarts in each segment and doubles as the download description suffix.
            final String seqno = String.valueOf(childPosition+1).length() < 2 ? "0"+(childPosition+1) : String.valueOf(childPosition+1);
            holder.tv_mark.setText(seqno);
            holder.iv_sep_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if(_datas_ != null && _datas_.size() != 0 && _datas_.get(groupPosition) != null){
                List<ChatpterInfo> items = _datas_.get(groupPosition).getChapters();
                if(items != null && items.size() != 0 && items.get(childPosition) != null){
                    // Hides the separator under the last chapter. With 3 chapters, child 2 gives 3
                    // >= 3, so the separator is GONE; children 0 and 1 keep it.
                    holder.iv_sep_line.setVisibility((childPosition+1) >= items.size() ? View.GONE : View.VISIBLE);
                    final ChatpterInfo chatpterInfo = items.get(childPosition);
                    // Datatypes 1, 2 and 3 get the free badge to the right of the title when the
                    // chapter is free. Exams fall back to the title "考试" when theirs is empty. Any
                    // other type loses the badge but keeps whatever title the recycled view had.
                    switch (chatpterInfo.getDatatype()){
                        case 1:
                        case 2:
                            if(chatpterInfo.isfree()){
                                Drawable drawableRight = ContextCompat.getDrawable(_context_, R.mipmap.icon_weike_chapter_free);
                                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                                holder.tv_res_title.setCompoundDrawables(null, null, drawableRight, null);
                            }else{
                                holder.tv_res_title.setCompoundDrawables(null, null, null, null);
                            }
                            holder.tv_res_title.setText(chatpterInfo.getTitle());
                            break;
                        case 3:
                            if(chatpterInfo.isfree()){
                                Drawable drawableRight = ContextCompat.getDrawable(_context_, R.mipmap.icon_weike_chapter_free);
                                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                                holder.tv_res_title.setCompoundDrawables(null, null, drawableRight, null);
                            }else{
                                holder.tv_res_title.setCompoundDrawables(null, null, null, null);
                            }
                            holder.tv_res_title.setText(StringUtils.NotEmpty(chatpterInfo.getTitle()) ? chatpterInfo.getTitle():"考试");
                            break;
                        default:
                            holder.tv_res_title.setCompoundDrawables(null, null, null, null);
                            break;
                    }

                    // 加载作业
                    if(chatpterInfo.getAssignments() != null && chatpterInfo.getAssignments().size() != 0 ){
                        // Recycled rows can still hold assignment views from another chapter, so
                        // the container is emptied before one inflated row is added per
                        // assignment.
                        holder.ll_works.removeAllViews();
                        holder.ll_works.setVisibility(View.VISIBLE);
                        for (int i = 0; i < chatpterInfo.getAssignments().size(); i++) {
                            final ChatpterAssignment assignment = chatpterInfo.getAssignments().get(i);
                            View v_item_assignment = LayoutInflater.from(_context_).inflate(R.layout.item_assignment, null, false);
                            TextView tv_work = getView(v_item_assignment, R.id.tv_work);
                            ImageView iv_sep_line = getView(v_item_assignment, R.id.iv_sep_line);
                            tv_work.setText(StringUtils.NotEmpty(assignment.getTitle())?assignment.getTitle():"作业");
                            iv_sep_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            v_item_assignment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same paid-course gate as for chapter taps, but without the
                                    // free-chapter exception: in a paid, unbought course, a free
                                    // chapter's assignments are still blocked.
                                    if(m_res != null){
                                        int chargeflag = m_res.getChargeflag();
                                        int creditprice = m_res.getCreditprice();
                                        int rmbprice = m_res.getRmbprice();
                                        int mybuyid = m_res.getMybuyid();
                                        boolean ismine = m_res.ismine();
                                        if (chargeflag>0 && mybuyid==0 && !ismine&&(creditprice>0||rmbprice>0)){
                                            toast("该课程为付费资源，请先支付购买");
                                            return;
                                        }
                                    }
                                    // The action depends on two ids. If docattrid and resultid are
                                    // both non-zero, CHomeWorksActivity opens for review. If
                                    // docattrid is non-zero and resultid is 0, the user must be
                                    // logged in, and then the editor opens. If docattrid is 0, the
                                    // requirement document is shown.
                                    if(assignment.getDocattrid() != 0 && assignment.getResultid() != 0){//回顾作业
                                        Intent intent = new Intent(_context_, CHomeWorksActivity.class);
                                        intent.putExtra("assignment_id", assignment.getAssignmentid());
                                        startActivity(intent);
                                    }else if(assignment.getDocattrid() != 0 && assignment.getResultid() == 0){ // 完成作业
                                        if(!mapp.isCommonLogin() && !mapp.isThirdLogin()){
                                            UserLogonShow();
                                        }else {
                                            AssignmentCreateOrEdit(false, assignment.getAssignmentid(), assignment.getDocattrid());
                                        }
                                    }else if(	assignment.getDocattrid() == 0){//查看作业需求
                                        String url = "";
                                        String title = "";
                                        long itemid = assignment.getRequirementdocid();
                                        logger.info("url="+url+", title="+title+", resid="+itemid);
                                        // The viewer gets an empty url and title, with the
                                        // requirement document id as the item id and -1 as the
                                        // notification id.
                                        ViewerShow(url,false,title,true,false,itemid, -1, 12);
                                    }
                                }
                            });
                            holder.ll_works.addView(v_item_assignment);
                        }
                    }else{
                        holder.ll_works.setVisibility(View.GONE);
                    }

                    switch (chatpterInfo.getDatatype()){
                        case 1:
                            // Only a video chapter with a URL gets the download control. A video
                            // chapter without a URL keeps the visibility its recycled view had.
                            if(StringUtils.NotEmpty(chatpterInfo.getVideourl())){
                                holder.iv_flag.setImageResource(R.mipmap.icon_weike_video_flag);

                                String videourl = chatpterInfo.getVideourl();
                                String filename = videourl.substring(videourl.lastIndexOf("/")+1);
                                File _cacheFile = new File(mapp.getVideoSavePath(getActivity(), m_weike_id+"_"+filename));
                                // Existence is read when the row is bound and captured by the
                                // click listener. The icon and the action therefore change only
                                // when the row is bound again, for example by refreshUI from the
                                // broadcast receiver.
                                final boolean cachedexist = _cacheFile.exists();
                                holder.iv_download.setImageResource(cachedexist ? R.mipmap.icon_weike_del : R.mipmap.icon_weike_download);

                                holder.tv_wait.setVisibility(View.GONE);
                                holder.iv_download.setVisibility(View.VISIBLE);
                                holder.pb_download.setVisibility(View.GONE);
                                final String title = seqno;
                                holder.iv_download.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The rest of the tap runs only when checkMPermission(5,
                                        // WRITE_EXTERNAL_STORAGE) returns true; otherwise this tap
                                        // does nothing more here.
                                        if(checkMPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE)){

                                        if(m_res != null){
                                            int chargeflag = m_res.getChargeflag();
                                            int creditprice = m_res.getCreditprice();
                                            int rmbprice = m_res.getRmbprice();
                                            int mybuyid = m_res.getMybuyid();
                                            boolean ismine = m_res.ismine();
                                            boolean isfree = false;
                                            if(m_res.getWeikeinfo() != null && m_res.getWeikeinfo().getSegs() != null && m_res.getWeikeinfo().getSegs().get(groupPosition) != null && m_res.getWeikeinfo().getSegs().get(groupPosition).getChapters().get(childPosition) != null){
                                                isfree = m_res.getWeikeinfo().getSegs().get(groupPosition).getChapters().get(childPosition).isfree();
                                            }
                                            // Description stored with the cache record: the
                                            // segment title plus the sequence number, for example
                                            // "Unit 1-03". The chapter title is used only when
                                            // m_res has no such segment.
                                            String filedesc = chatpterInfo.getTitle();
                                            if(m_res.getWeikeinfo() != null && m_res.getWeikeinfo().getSegs() != null && m_res.getWeikeinfo().getSegs().get(groupPosition)!= null){
                                                filedesc = m_res.getWeikeinfo().getSegs().get(groupPosition).getSegtitle() + "-" + title;
                                            }
                                            if (chargeflag>0 && mybuyid==0 && !ismine&&(creditprice>0||rmbprice>0) && !isfree){
                                                toast("该课程为付费资源，请先支付购买");
                                                return;
                                            }
                                            // Final copies so that the dialog listeners below can
                                            // capture them.
                                            final String c_serveruri = videourl;
                                            final String c_cacheduri = mapp.getVideoSavePath(getActivity(), m_weike_id+"_"+filename);
                                            final String c_filename = filename;
                                            final String c_filedesc = filedesc;
                                            final long c_catid = m_weike_id;
                                            // When a copy exists, a delete prompt is shown. Event
                                            // type 2 asks the cache manager to delete. Nothing
                                            // else is done for that tap.
                                            if(cachedexist){
                                                AlertDialog dialog = new AlertDialog.Builder(_container_)
                                                        .setMessage("要删除已下载的视频吗？")
                                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                CachedFile item = mapp.getCachedFile(c_serveruri, c_catid);
                                                                if(item == null){
                                                                    item = new CachedFile(c_serveruri, c_cacheduri, c_filename, c_filedesc, c_catid);
                                                                }
                                                                postEvent(new CacheFileFireEvent(item, 2));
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
                                                return;
                                            }
                                            // When mapp already reports a cache call for this URL
                                            // and course, nothing new is queued and the user is
                                            // told so.
                                            if (mapp.containCachedCall(c_serveruri, c_catid))
                                            {
                                                toast("已经在下载队列中");
                                            }else {
                                                ConnMan connMan = new ConnMan(_context_);
                                                if (mapp.isConnected()) {
                                                    if (connMan.isWifiConnected()) {
                                                        // On Wi-Fi, caching is requested at once.
                                                        // ProcCachedFile returns true when a complete copy
                                                        // already exists, and the toast then tells the user
                                                        // to play it instead.
                                                        boolean isCached = ProcCachedFile(c_serveruri, c_cacheduri, c_filename, c_filedesc, c_catid);
                                                        String toast_msg = isCached?"文件已成功缓存过, 请直接点击播放":"开始缓存文件";
                                                        toast(toast_msg);
                                                    }else{
                                                        // On other networks, the same request runs only
                                                        // after the user confirms.
                                                        new AlertDialog.Builder(_container_)
                                                                .setMessage("当前非WiFi连接，确定要下载吗？")
                                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        boolean isCached = ProcCachedFile(c_serveruri, c_cacheduri, c_filename, c_filedesc, c_catid);
                                                                        String toast_msg = isCached?"文件已成功缓存过, 请直接点击播放":"开始缓存文件";
                                                                        toast(toast_msg);
                                                                    }
                                                                })
                                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                })
                                                                .create()
                                                                .show();
                                                    }
                                                }else{
                                                    toast("请检查网络连接");
                                                }
                                            }
                                        }else{
                                            toast("不是合法的课程资源");
                                        }

                                        }
                                    }
                                });
                            }
                            break;
                        case 2:
                            holder.iv_flag.setImageResource(R.mipmap.icon_weike_article_flag);
                            holder.tv_wait.setVisibility(View.GONE);
                            holder.iv_download.setVisibility(View.GONE);
                            holder.pb_download.setVisibility(View.GONE);
                            break;
                        case 3:
                            holder.iv_flag.setImageResource(R.mipmap.icon_weike_exam_flag);
                            holder.tv_wait.setVisibility(View.GONE);
                            holder.iv_download.setVisibility(View.GONE);
                            holder.pb_download.setVisibility(View.GONE);
                            break;
                    }
                }else{
                    holder.tv_res_title.setText("");
                    holder.iv_download.setVisibility(View.GONE);
                }
            }else{
                holder.tv_res_title.setText("");
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class GroupHolder{
            public TextView tv_chapter_title;
        }

        private class ChildHolder{
            public TextView tv_mark;
            public ImageView iv_flag;
            public TextView tv_res_title;
            public ImageView iv_download;
            public TextView tv_wait;
            public ProgressBar pb_download;
            public ImageView iv_sep_line;
            public LinearLayout ll_works;
        }
    }

    private ViewRenderHandlerListener _handlerlistener_ = new ViewRenderHandlerListener() {

        // Content length from the last MSG_LENGTH; it is only logged.
        private long length;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LENGTH:
                    length = (Long) msg.obj;
                    logger.info("length "+length);
                    break;
                // A failure resets the row to UNDOWNLOAD and redraws it, then takes the next
                // queued chapter. That chapter is marked DOWNLOADING and redrawn before its task
                // starts, so the row updates first.
                case MSG_ERROR:
                    logger.info("下载失败");
                    m_is_has_downloading = false;
                    ChatpterInfo ce = (ChatpterInfo) msg.obj;
                    toast(ce.getTitle()+"下载失败");
                    ce.setDownloadstate(STATE_UNDOWNLOAD);
                    refreshUI();
                    ChatpterInfo nce = m_dowloand_queue.poll();
                    if(nce != null){
                        nce.setDownloadstate(STATE_DOWNLOADING);
                        refreshUI();
                        execute_download(nce);
                    }
                    break;
                // Success handling matches the failure case but marks the row DOWNLOADED before
                // the next queued chapter starts.
                case MSG_SUCCESS:
                    logger.info("下载成功");
                    m_is_has_downloading = false;
                    ChatpterInfo cs = (ChatpterInfo) msg.obj;
                    toast(cs.getTitle()+"下载成功");
                    cs.setDownloadstate(STATE_DOWNLOADED);
                    refreshUI();
                    ChatpterInfo ncs = m_dowloand_queue.poll();
                    if(ncs != null){
                        ncs.setDownloadstate(STATE_DOWNLOADING);
                        refreshUI();
                        execute_download(ncs);
                    }
                    break;
                // A cancel resets the row but does not start the next queued chapter. The queue
                // waits until a later success or failure polls it, or until _destroy clears it.
                case MSG_CANCEL:
                    logger.info("下载取消");
                    m_is_has_downloading = false;
                    ChatpterInfo cc = (ChatpterInfo) msg.obj;
                    toast(cc.getTitle()+"下载取消");
                    cc.setDownloadstate(STATE_UNDOWNLOAD);
                    refreshUI();
                    break;
            }
        }
    };

    /**
     * Holds only the most recent download task, so destroy_download cancels that one.
     */
    AsyncTask<Object, Void, ResultFile> task_download;
    /**
     * Listener that ProviderConnector runs for one chapter's video. preload derives the target
     * paths, loading downloads into a temporary file, and render, cancel and error report the
     * outcome to _handler_ with the chapter attached.
     */
    private ProviderListener<ResultFile> lstn_download = new ProviderListener<ResultFile>() {

        private String _url_;
        private File _tmp_;
        private String _path_;
        private ChatpterInfo chatpterInfo;

        @Override
        public void prepare() {

        }

        @Override
        public void preload(Object... params) {
            // Exactly one parameter, the chapter, is accepted; anything else throws ZuvException
            // with code 16.
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            chatpterInfo = (ChatpterInfo) params[0];

            _url_ = chatpterInfo.getVideourl();

            logger.info("下载文件：" + _url_);
            // Same path rule as the rest of the fragment. The temporary file adds ".tmp", for
            // example ".../42_a.mp4.tmp".
            _path_ = mapp.getVideoSavePath(getActivity(), m_weike_id+"_"+_url_.substring(_url_.lastIndexOf("/")+1));
            _tmp_ = new File(_path_ + ".tmp");
            logger.info("下载到：" + _tmp_.getAbsolutePath());
        }

        @Override
        public ResultFile loading() {
            // Removes any partial file left by an earlier attempt before writing starts.
            delete_tmp();
            ProviderCaller<ResultFile> caller = mapp.getCaller(false);
            // The download goes to the temporary path with COMMON_MARKS. The length is forwarded
            // to the handler, the progress callback does nothing, and onError only logs; failure
            // reaches the handler through render or error.
            return caller.download_get(_url_, null, _tmp_.getAbsolutePath(), MainerConfig.COMMON_MARKS, new HttpFileListener() {
                @Override
                public void onLength(String title, long length) {
                    _handler_.obtainMessage(MSG_LENGTH, Long.valueOf(length)).sendToTarget();
                }

                @Override
                public void onProgess(String title, long progress) {

                }

                @Override
                public void onError(String title, Throwable e) {
                    logger.error("download error", e);
                }
            });
        }

        @Override
        public void render(ResultFile result) {
            logger.info("render");
            // A null result or a result without a file counts as a failure: the temporary file is
            // removed and MSG_ERROR is sent with the chapter.
            if (result == null || result.file() == null) {
                delete_tmp();
                _handler_.obtainMessage(MSG_ERROR, chatpterInfo).sendToTarget();
            } else {
                _handler_.obtainMessage(MSG_SUCCESS, chatpterInfo).sendToTarget();
            }
        }

        @Override
        public void cancel(ResultFile result) {
            delete_tmp();
            _handler_.obtainMessage(MSG_CANCEL, chatpterInfo).sendToTarget();
        }

        @Override
        public void error(int status, String message) {
            logger.info("error");
            delete_tmp();
            _handler_.obtainMessage(MSG_ERROR, chatpterInfo).sendToTarget();
        }

        // True only when the temporary file existed and was deleted.
        private boolean delete_tmp() {
            return _tmp_.exists() && _tmp_.delete();
        }

        // Deletes an existing target first, because File.renameTo can fail when the destination
        // exists. Returns false when there is no temporary file or the rename fails.
        private boolean rename_tmp() {
            File file = new File(_path_);
            if (file.exists()) {
                logger.info("delete " + file.delete());
            }
            return _tmp_.exists() && _tmp_.renameTo(file);
        }
    };

    /**
     * Saves a read record only when resid is non-empty and userid is non-zero; otherwise nothing
     * is stored.
     */
    protected void setResRead(String resid, long userid){
        if(StringUtils.NotEmpty(resid) && userid != 0){
            mapp.DbSave(new WeiKeResRead(resid, userid));
		}
	}

    /**
     * Returns true only when the cached file exists and its length minus COMMON_MARKS.length
     * equals the record's total. Otherwise it posts a cache event and returns false.
     */
    public boolean ProcCachedFile(final String serveruri,final String cacheduri,final String filename,final String filedesc, final long catid){
        logger.info("ProcCachedFile " + serveruri  + "," + cacheduri + "," + filename +","+ filedesc +"," + catid );
        boolean rv = false;
        File file = new File(cacheduri);
        CachedFile item = mapp.getCachedFile(serveruri, catid);
        boolean bFileExist = file.exists();
        boolean bFileRecord = item != null;
        // A record whose file is gone is dropped and treated as missing, so a new record replaces
        // it below.
        if(!bFileExist && bFileRecord) {
            mapp.delCachedFile(serveruri, catid);
            bFileRecord = false;
        }

        if(!bFileRecord) {
            item = new CachedFile(serveruri, cacheduri, filename, filedesc, catid);
            mapp.putCachedFile(item);
        }

        // Example: with an 8-byte marker, a 1,008-byte file matches a total of 1,000, and no event
        // is posted.
        if(bFileExist && (file.length()-COMMON_MARKS.length)==item.getTotal()) {
            logger.info("Has Cached");
            rv = true;
        }else{
            // Type 1 is posted when the record was just created. Type 3 is posted when both the
            // file and a record exist but the sizes differ.
            int nFireType = bFileRecord ? 3 : 1;
            postEvent(new CacheFileFireEvent(item,nFireType));
        }


        return rv;
    }

    /**
     * Starts the download task for one chapter. Success or failure then starts the next queued
     * chapter through the handler.
     */
    public void execute_download(ChatpterInfo chatpterInfo) {
        task_download = new ProviderConnector<ResultFile>(_context_, lstn_download).execute(chatpterInfo);
    }

    public void destroy_download() {
        if (task_download != null) {
            // cancel(true) lets the running task be interrupted.
            task_download.cancel(true);
        }
    }
    private AsyncTask<Object, Void, ResourceItemResult> task_resource_item;
    private Listener<ResourceItemResult> lstn_resource_item = new Listener<ResourceItemResult>() {

        private long resid;
        private long chapterid;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Exactly two parameters are accepted: resid and chapterid, boxed as Long by execute's
            // varargs and unboxed by the casts.
            if (params == null || params.length != 2) {
                throw new ZuvException("参数错误.", 16);
            }
            resid = (long)params[0];
            chapterid = (long)params[1];
        }

        @Override
        public ResourceItemResult loading() throws ZuvException {
            // Fetches document details by resid only; chapterid is kept for the viewer call in
            // render.
            String _url = mapp.getAuthURL("/pskb/docs/details");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("resid", resid);
            ProviderCaller<ResourceItemResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ResourceItemResult.class);
        }

        @Override
        public void render(ResourceItemResult result) {
            if(result != null && result.isSuccess() && result.getData() != null){
                Resource item = result.getData();

                // The defaults are viewer, navbar shown, header hidden; showstyle and doctype
                // override them. For example, showstyle 0 with doctype 0 shows both bars, doctype
                // 3 shows neither, showstyle 2 opens the score page, and doctype 1 keeps the
                // defaults.
                String page = "viewer";//viewer,series,score
                String url = item.getWeburl();
                boolean pre = false;
                String title = item.getTitle();
                boolean shownavbar = true;
                boolean showheader = false;
                // The long resid is narrowed to int for the show calls.
                int itemid = (int)item.getResid();
                int notiid = -1;
                int showstyle = item.getShowstyle();
                int doctype = item.getDoctype();
                if(showstyle==0){
                    if(doctype==0){ //文档
                        page = "viewer";
                        shownavbar = true;
                        showheader = true;
                    }else if (doctype==1){//视频
                    }else if (doctype==2){//系列课
                        page = "series";
                    }else if (doctype==3){//考试
                        page = "viewer";
                        pre = false;
                        shownavbar = false;
                        showheader = false;
                    }else if (doctype==5){
                        page = "viewer";
                        shownavbar = true;
                        showheader = false;
                    }else{
                        page = "viewer";
                        pre = false;
                        shownavbar = false;
                        showheader = false;
                    }
                }else if(showstyle==1){//无头
                    page = "viewer";
                    pre = false;
                    shownavbar = false;
                    showheader = false;
                }else if(showstyle==2){//评分
                    page = "score";
                }

                if(page.equals("viewer")){
                    // The viewer gets resource type 6, the course id and the chapter id beyond the
                    // page settings.
                    ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, 6, m_weike_id, chapterid);
                } else if(page.equals("series")){
                    SeriesShow(title, itemid, notiid);
                } else if(page.equals("score")){
                    ScoreShow(item.getWeburl(), notiid);
                }
            }
        }

        @Override
        public void error(int status, String message) {
            // Failures are shown to the user as "status,message".
            toast(status+","+message);
        }
    };
    protected void execute_resource_item(long resid, long chapterid) {
        task_resource_item = new ProviderConnector<ResourceItemResult>(_context_, lstn_resource_item).execute(resid, chapterid);
    }
    protected void destroy_resource_item(){
        if(task_resource_item != null){
            task_resource_item.cancel(true);
        }
    }
    private boolean m_is_has_downloading = false;
    private LinkedBlockingQueue<ChatpterInfo> m_dowloand_queue;
    private AsyncTask<Object, Void, WKChapterFinishedResult> task_finish_chapter;
    private Listener<WKChapterFinishedResult> lstn_finish_chapter = new Listener<WKChapterFinishedResult>() {
        private ChatpterInfo _chapterinfo_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            _chapterinfo_ = (ChatpterInfo)params[0];
        }

        @Override
        public WKChapterFinishedResult loading() throws ZuvException {
            // Posts the chapter id as JSON to the chapter-finish endpoint.
            String _url = mapp.getApisURL("/pskb/weike/chapterfinish");
            Map<String, Object> _para_ = new TreeMap<String, Object>();
            _para_.put("chapterid", _chapterinfo_.getChapterid());
            ProviderCaller<WKChapterFinishedResult> caller = mapp.getCaller();
            return caller.post_json(_url, _para_, WKChapterFinishedResult.class);
        }

        @Override
        public void render(WKChapterFinishedResult result) {
            // On success, marks the chapter finished and redraws. Taps that start this call need
            // list rows, which exist only after rend() has set m_adapter.
            if(result != null && result.isSuccess() && result.getData() != null){
                _chapterinfo_.setFinished(true);
                m_adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void error(int status, String message) {
            // Failures are only logged. The chapter stays unfinished, so the next tap sends the
            // call again.
            logger.error(status+","+message);
        }
    };
    protected void execute_finish_chapter(ChatpterInfo chatpterInfo) {
        // Only the latest finish task is kept, so destroy_finish_chapter cancels that one.
        task_finish_chapter = new ProviderConnector<WKChapterFinishedResult>(_context_, lstn_finish_chapter).execute(chatpterInfo);
    }
    protected void destroy_finish_chapter(){
        if(task_finish_chapter != null){
            task_finish_chapter.cancel(true);
        }
    }

    /**
     * Either registered action triggers a redraw, which re-reads the cached-file state while
     * binding; the intent data is only logged.
     */
    private BroadcastReceiver m_event_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionname = intent.getAction();
            String datastring = intent.getDataString();
            logger.info("Action : {}, Data : {}", actionname, datastring);
            refreshUI();
        }
    };

    private void register() {
        logger.debug("register");
        IntentFilter _intentfiter_ = new IntentFilter();
        _intentfiter_.addAction("UI_ACTION_CACHED_REFRESH");
        _intentfiter_.addAction("UI_ACTION_CACHED_FINISH");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
        // from this app are delivered. Older releases lack that constant and use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            _container_.getBaseContext().registerReceiver(m_event_receiver, _intentfiter_, Context.RECEIVER_NOT_EXPORTED);
        } else {
            _container_.getBaseContext().registerReceiver(m_event_receiver, _intentfiter_);
        }
    }

    private void unregister() {
        logger.debug("unregister");
        // Unregisters from the same base context that register() used. A different context would
        // not hold the registration.
        _container_.getBaseContext().unregisterReceiver(m_event_receiver);
    }
}
