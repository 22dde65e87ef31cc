/*
 * An Android screen for composing a new post or editing an existing one: a title, a summary, an
 * ordered list of picture or video steps with captions, one category, tags, grades and an
 * original-work flag. The inherited hooks do the setup: prev reads the intent extras, find and
 * bind wire up the views, rend builds the four adapters, and post starts the background loads
 * through ProviderConnector tasks whose Listener objects fill those adapters. Publishing goes
 * through proc_to_pub and then proc_pub. Local files under /storage/ are queued as SmartFile
 * uploads by posting an event. onEventMainThread(FileUploadResultEvent) swaps each finished local
 * path for its server id, and once every upload is done it signals the handler, which sends a
 * create (POST) or an update (PUT). The m_old_* fields are a snapshot that proc_back compares
 * against, to decide whether to ask before leaving.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.manager.ConnMan;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.smartfile.SmartFile;
import cc.zuv.android.smartfile.event.FileUploadProduceEvent;
import cc.zuv.android.smartfile.event.FileUploadResultEvent;
import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.android.ui.compent.UIToast;
import cc.zuv.android.ui.view.FixedGridView;
import cc.zuv.android.ui.view.FixedListView;
import cc.zuv.ios.support.httpconn.HttpConn;
import cc.zuv.ios.support.httpconn.IHttpConn;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.ContainerSelctorEvent;
import com.valvifen.android.resource.event.RefreshReelEvent;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.event.UIRendEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.CopyRightsData;
import com.valvifen.android.resource.ui.persist.PskbCatalogData;
import com.valvifen.android.resource.ui.persist.ReelDetailData;
import com.valvifen.android.resource.ui.result.CopyRightsResult;
import com.valvifen.android.resource.ui.result.PskbCatalogResult;
import com.valvifen.android.resource.ui.result.ReelDetailResult;
import com.valvifen.android.resource.ui.result.ReelPubResult;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.ScoreAnimationToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state lives in the activity's fields and is read and written on the UI thread, except where
 * validHeader's worker thread hands its result back through _handler_. The adapters and the
 * m_pub_*, m_upload_* and m_old_* fields are shared between the click handlers, the task listeners
 * and the event handlers below.
 */
public class CReelEditActivity extends CBaseCommonActivity {

    private static final Logger logger = LoggerFactory.getLogger(CReelEditActivity.class);
    /**
     * Message codes for _handler_: the two PREHTTP codes come from validHeader's worker thread,
     * and HANDLER_UPLOAD_FINISED comes from the upload result handler; all three are dispatched in
     * handlerlistener.
     */
    private static final int PREHTTP_CALLBACK_MSG_ERROR = 0x1001;
    private static final int PREHTTP_CALLBACK_MSG_MOVE = 0x1002;
    private static final int HANDLER_UPLOAD_FINISED = 0x1003;
    /**
     * These two limits only feed the counter text beside the title and summary fields (for example
     * "4/20"); the shown code does not cut input at these lengths.
     */
    public static final int MAX_TITLE_LEN = 20;
    public static final int MAX_SUMMARY_LEN = 255;

    private Handler _handler_;
    private TitleBar _titlebar_;
    private FixedListView m_listview;
    private EditText m_et_title;
    private TextView m_tv_title_len;
    private Button m_btn_pub;
    private EditText m_et_summary;
    private TextView m_tv_summary_len;
    /**
     * Backing list handed to m_adapter in rend; proc_back compares it against m_old_imgs to detect
     * unsaved image changes.
     */
    private List<ReelDetailData.FileItem> m_img_list;
    private List<ReelDetailData.TagItem> m_tags;
    private TextView m_tv_cats;
    private FixedGridView m_gv_catas;
    private FixedGridView m_gv_tags;
    private FixedGridView m_gv_grades;
    private ImageView m_iv_is_orginal;
    private ImageView m_iv_copyrights_help;

    private ZuvAdapter<ReelDetailData.FileItem> m_adapter;
    private ZuvAdapter<PskbCatalogData.Item> m_catas_adapter;
    private ZuvAdapter<ReelDetailData.TagItem> m_tags_adapter;
    private ZuvAdapter<String> m_grades_adapter;

    private InputMethodManager m_imm;
    /**
     * The edit text the user touched last; proc_pub uses its window token to hide the soft
     * keyboard before validating.
     */
    private EditText m_et_current_txt;
    /**
     * Row whose add button was tapped; onActivityResult writes the chosen picture, video or photo
     * into this row and inserts any extra picks right after it.
     */
    private int m_current_sel_img_pos;

    /**
     * Values gathered by proc_pub and kept in fields because the actual submit may happen later,
     * from the handler, after the asynchronous uploads finish.
     */
    private String m_pub_title;
    private String m_pub_summary;
    private List<String> m_pub_cats;
    private List<ReelDetailData.FileStepItem> m_pub_files;
    private List<String> m_pub_tags;
    private List<String> m_pub_grades;

    /**
     * Set by the upload result handler when an upload fails or returns a foreign result; the
     * HANDLER_UPLOAD_FINISED case reads it to pick between an error toast and submitting.
     */
    private boolean m_has_pub_failed = false;
    /**
     * The pending uploads of one publish attempt; the list is sent in FileUploadProduceEvent, and
     * the map, keyed by SmartFile task id, is used to check when all of them are done. proc_pub,
     * the handler and the progress dialog's dismiss all clear both.
     */
    private List<SmartFile> m_upload_files = new ArrayList<SmartFile>();
    private Map<String, SmartFile> m_upload_map = new HashMap<String, SmartFile>();
    private String m_uploadurl;

    private PubProgreesDialog m_progress_dialog;

    /**
     * Intent extras: a category name to preselect once categories load, initial tags, the post id
     * when editing, and a notification id to cancel on open.
     */
    private String m_reel_cata_name;
    private List<String> m_reel_tags;
    private long m_reel_id;
    private boolean m_reel_is_new;
    private int m_notiid;

    /**
     * Currently selected category; the category adapter highlights the entry that equals it, and
     * adding tags or publishing is refused while it is null.
     */
    private PskbCatalogData.Item m_reel_cat;
    private List<PskbCatalogData.Item> m_catas;
    private List<String> m_grades;
    private boolean m_is_orginal;
    private String m_help_url;

    /**
     * Snapshot of the last loaded or saved state. The lists start with one blank entry, mirroring
     * the blank trailing row that rend adds to each list. lstn_getreel and set_olds replace these
     * values.
     */
    private String m_old_title = "";
    private String m_old_summary = "";
    private List<ReelDetailData.FileItem> m_old_imgs = new ArrayList<ReelDetailData.FileItem>();
    private List<ReelDetailData.TagItem> m_old_tags = new ArrayList<ReelDetailData.TagItem>();
    private List<String> m_old_grades = new ArrayList<String>();
    private PskbCatalogData.Item m_old_reel_cat;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        // A missing extra defaults to a new post, and m_reel_id then stays 0; proc_pub and the
        // handler treat 0 as "create" and any other value as "update this id".
        m_reel_is_new = getIntent().getBooleanExtra("reel_is_new", true);
        if (!m_reel_is_new) {
            m_reel_id = getIntent().getLongExtra("reel_id", 0);
        }
        m_reel_tags = getIntent().getStringArrayListExtra("reel_tags");
        m_reel_cata_name = getIntent().getStringExtra("reel_cata_name");
        m_notiid = getIntent().getIntExtra("notiid", 0);
        logger.info("m_reel_id=" + m_reel_id + ", m_reel_is_new=" + m_reel_is_new + ", m_reel_tags=" + m_reel_tags + ", m_notiid=" + m_notiid);
        // Seed each snapshot list with the same kind of blank placeholder the adapters start with,
        // so an untouched screen has matching list sizes.
        m_old_imgs.add(new ReelDetailData.FileItem("", "", true, "", "", -1));
        m_old_tags.add(new ReelDetailData.TagItem("", false));
        m_old_grades.add("");
        m_uploadurl = mapp.getFileURL("/file");
        m_imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Messages sent to this handler, including those from validHeader's background thread, are
        // dispatched to handlerlistener.
        _handler_ = new ViewRenderCommonActivity.SafeHandler(_container_, handlerlistener);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_reel_edit;
    }

    @Override
    public void find() {
        _titlebar_ = (TitleBar) getView(R.id.title_bar);
        m_listview = (FixedListView) getView(R.id.lv_editinfos);
        m_btn_pub = (Button) getView(R.id.btn_pub);
        m_et_title = (EditText) getView(R.id.et_title);
        m_et_summary = (EditText) getView(R.id.et_summary);
        m_tv_title_len = (TextView) getView(R.id.tv_title_len);
        m_tv_summary_len = (TextView) getView(R.id.tv_summary_length);
        m_tv_cats = (TextView) getView(R.id.tv_cats);
        m_gv_catas = (FixedGridView) getView(R.id.gv_catas);
        m_gv_tags = (FixedGridView) getView(R.id.gv_add_tags);
        m_gv_grades = (FixedGridView) getView(R.id.gv_add_grades);
        m_iv_is_orginal = (ImageView) getView(R.id.iv_is_orginal);
        m_iv_copyrights_help = (ImageView) getView(R.id.iv_copyrights_help);
    }

    @Override
    public void bind() {
        _titlebar_.setBtnLeftOnclickListener(clicklistener);
        _titlebar_.setBtnRightOnclickListener(clicklistener);
        m_btn_pub.setOnClickListener(clicklistener);
        m_iv_is_orginal.setOnClickListener(clicklistener);
        m_iv_copyrights_help.setOnClickListener(clicklistener);
        // Only records which field has focus for keyboard hiding; returning false lets the touch
        // reach the EditText normally.
        m_et_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("xxexx", "[m_et_title -- setOnTouchListener]");
                m_et_current_txt = m_et_title;
                return false;
            }
        });
        m_et_summary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("xxexx", "[m_et_summary -- setOnTouchListener]");
                m_et_current_txt = m_et_summary;
                // While the finger is down, the parent is told not to intercept, so a drag scrolls
                // the multi-line summary instead of the page; the block is lifted again on
                // ACTION_UP.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        m_et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length against the limit, e.g. typing "abcd" shows
                // "4/20".
                m_tv_title_len.setText(s.length() + "/" + MAX_TITLE_LEN);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        m_et_summary.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                m_tv_summary_len.setText(s.length() + "/" + MAX_SUMMARY_LEN);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        m_gv_catas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("xxexx", "[setOnItemClickListener]" + position);
                // Switching to a different category drops every non-user-defined tag that has a
                // name, because those tags belonged to the previous category; user-defined tags
                // and the blank add cell stay. The first selection (m_reel_cat still null) and
                // re-tapping the same category leave the tags alone. If the tag adapter is empty,
                // it is reset to just the blank add cell.
                PskbCatalogData.Item sel_item = (PskbCatalogData.Item) parent.getItemAtPosition(position);
                //切换分类时清除输入框内分类中定义的标签
                if (m_reel_cat != null && !sel_item.equals(m_reel_cat)) {
                    List<ReelDetailData.TagItem> adapter_sys_tags_removed = new ArrayList<ReelDetailData.TagItem>();
                    if (m_tags_adapter.getCount() != 0) {
                        for (int i = 0; i < m_tags_adapter.getCount(); i++) {
                            ReelDetailData.TagItem tag_item = m_tags_adapter.getItem(i);
                            if (!tag_item.isUserdefined() && StringUtils.NotEmpty(tag_item.getTagname())) {
                                adapter_sys_tags_removed.add(tag_item);
                            }
                        }
                        if (adapter_sys_tags_removed.size() != 0) {
                            for (ReelDetailData.TagItem item : adapter_sys_tags_removed) {
                                m_tags_adapter.remove(item);
                            }
                        }
                    } else {
                        m_tags_adapter.clear();
                        m_tags_adapter.add(new ReelDetailData.TagItem("", false));
                    }
                    m_tags_adapter.notifyDataSetChanged();
                }
                // Store the selection first, then refresh, so convert repaints the highlight
                // against the new category.
                m_reel_cat = sel_item;
                m_catas_adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void rend() {
        // When opened from a notification, cancel it, mark the matching PushMsg row as read in the
        // database, and post an event so the UI can refresh its unread marker.
        if (m_notiid > 0) {
            mapp.notifierCancel(m_notiid);
            mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + m_notiid);
            postEvent(new UIHotDotEvent(true));
        }
        // This subclass's dismiss also clears the upload tracking and re-enables the publish
        // button, so every path that closes the dialog resets the publish state.
        m_progress_dialog = new PubProgreesDialog(CReelEditActivity.this);
        m_progress_dialog.setMessage("正在发布，请稍等...");
        m_progress_dialog.setCanceledOnTouchOutside(false);

        _titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
        _titlebar_.setTitleText(getString(R.string.reel_edit_pub_title));

        String title_hint_prefix = getString(R.string.reel_edit_title_hint_prefix) + " ";
        String title_hint_suffix = getString(R.string.reel_edit_title_hint_suffix);
        // The suffix strings passed to render_hint are expected to hold a pair of '*' marks,
        // because the spans are placed by the positions of those marks.
        render_hint(title_hint_prefix, title_hint_suffix, R.color.reel_edit_color2, R.color.reel_edit_color1, m_et_title);

        String summary_hint_prefix = getString(R.string.reel_edit_summary_hint_prefix) + " ";
        String summary_hint_suffix = getString(R.string.reel_edit_hint_suffix);
        render_hint(summary_hint_prefix, summary_hint_suffix, R.color.reel_edit_color2, R.color.reel_edit_color1, m_et_summary);


        // The list starts with a single blank cover row (type -1, iscover true), which shows the
        // add button and the cover hint.
        m_img_list = new ArrayList<ReelDetailData.FileItem>();
        m_img_list.add(new ReelDetailData.FileItem("", "", true, "", "", -1));

        m_adapter = new ZuvAdapter<ReelDetailData.FileItem>(_context_, m_img_list, R.layout.activity_reel_edit_add_img_item) {
            @Override
            public void convert(final ZuvViewHolder holder, final ReelDetailData.FileItem fileItem) {
                // The add-row button appears only on the last row and only while there are fewer
                // than 9 rows: with 8 rows it shows on row 8, with 9 it is hidden everywhere.
                holder.setVisible(R.id.iv_add_new_img, (holder.getPosition() == (m_adapter.getCount() - 1) && m_adapter.getCount() < 9));
                // The up label is dimmed on the first row and the down label on the last, matching
                // the positions where the move handlers refuse to move.
                holder.setTextColor(R.id.tv_up, ContextCompat.getColor(_context_, holder.getPosition() == 0 ? R.color.reel_edit_color1 : R.color.reel_edit_color6));
                holder.setTextColor(R.id.tv_down, ContextCompat.getColor(_context_, holder.getPosition() == m_adapter.getCount() - 1 ? R.color.reel_edit_color1 : R.color.reel_edit_color6));
                holder.setVisible(R.id.iv_video_player, fileItem.type == 7);


                String add_img_hint_prefix = getString(R.string.reel_edit_add_text_hint_prefix) + " ";
                String add_img_hint_suffix = getString(R.string.reel_edit_hint_suffix);

                // The hint shows only on the cover row while it has neither a picture nor a video.
                holder.setVisible(R.id.tv_img_hint, (StringUtils.IsEmpty(fileItem.picfilename) && StringUtils.IsEmpty(fileItem.videofilename) && fileItem.iscover));
                render_hint("", add_img_hint_suffix, 0, R.color.white, (TextView) holder.getView(R.id.tv_img_hint));

                render_hint(add_img_hint_prefix, "", R.color.reel_edit_color1, R.color.reel_edit_color1, (EditText) holder.getView(R.id.et_add_img));
                // The caption is set in both branches, so the field always shows this row's own
                // content rather than leftover text.
                if (StringUtils.NotEmpty(fileItem.content)) {
                    holder.setText(R.id.et_add_img, fileItem.content);
                } else {
                    holder.setText(R.id.et_add_img, "");
                }
                // Type 5 rows show a picture, type 7 rows show the video thumbnail, and any other
                // type (the -1 of a blank row) shows the add button instead of an image.
                switch (fileItem.type) {
                    case 5:
                        holder.setVisible(R.id.iv_add, false);
                        holder.setVisible(R.id.iv_img, true);
                        if (StringUtils.NotEmpty(fileItem.picfilename)) {
                            // A path starting with /storage/ is a local file not yet uploaded and
                            // is loaded as a file Uri; any other value is a server file name,
                            // turned into a URL by getImageURL. Both fall back to the default icon
                            // on error.
                            if (fileItem.picfilename.startsWith("/storage/")) {
                                Glide.with(_context_).load(Uri.fromFile(new File(fileItem.picfilename))).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img));
                            } else {
                                Glide.with(_context_).load(mapp.getImageURL(fileItem.picfilename)).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img));
                            }
                        } else {
                            holder.setImageResource(_container_, R.id.iv_img, R.mipmap.icon_res_default);
                        }
                        break;
                    case 7:
                        holder.setVisible(R.id.iv_add, false);
                        holder.setVisible(R.id.iv_img, true);
                        if (StringUtils.NotEmpty(fileItem.videopicfilename)) {
                            if (fileItem.videopicfilename.startsWith("/storage/")) {
                                Glide.with(_context_).load(Uri.fromFile(new File(fileItem.videopicfilename))).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img));
                            } else {
                                Glide.with(_context_).load(mapp.getImageURL(fileItem.videopicfilename)).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img));
                            }
                        } else {
                            holder.setImageResource(_container_, R.id.iv_img, R.mipmap.icon_res_default);
                        }
                        break;
                    default:
                        holder.setVisible(R.id.iv_add, true);
                        holder.setVisible(R.id.iv_img, false);
                        break;
                }
                ((EditText) holder.getView(R.id.et_add_img)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ReelDetailData.FileItem FileItem = m_adapter.getItem(holder.getPosition());
                        FileItem.content = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // Same scrolling treatment as the summary field, and it also marks this caption as
                // the field whose keyboard proc_pub hides.
                holder.getView(R.id.et_add_img).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        m_et_current_txt = (EditText) holder.getView(R.id.et_add_img);
                        m_et_current_txt.setCursorVisible(true);
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        return false;
                    }
                });
                // Moving up removes the item and reinserts it one slot earlier, e.g. A,B,C with C
                // moved up gives A,C,B. Cover flags are then reassigned so only index 0 is the
                // cover.
                holder.setOnClickListener(R.id.tv_up, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //上移
                        int position = holder.getPosition();
                        if (position != 0) {
                            ReelDetailData.FileItem move_item = m_adapter.getItem(position);
                            m_adapter.remove(position);
                            m_adapter.add(position - 1, move_item);
                            for (int i = 0; i < m_adapter.getCount(); i++) {
                                m_adapter.getItem(i).iscover = (i == 0);
                            }
                            m_adapter.notifyDataSetChanged();
                        } else {
                            toast("已经是第一个");
                        }
                    }
                });
                // Mirror of the up move: the item is reinserted one slot later, and then cover
                // flags are recomputed by position.
                holder.setOnClickListener(R.id.tv_down, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //下移
                        int position = holder.getPosition();
                        if (position != m_adapter.getCount() - 1) {
                            ReelDetailData.FileItem move_item = m_adapter.getItem(position);
                            m_adapter.remove(position);
                            m_adapter.add(position + 1, move_item);
                            for (int i = 0; i < m_adapter.getCount(); i++) {
                                m_adapter.getItem(i).iscover = (i == 0);
                            }
                            m_adapter.notifyDataSetChanged();
                        } else {
                            toast("已经是最后一个");
                        }
                    }
                });
                // With a single row, deleting resets it to a fresh blank cover row, but only if it
                // held a picture, video or caption; a blank sole row is left in place, so the list
                // never becomes empty this way. With more rows the item is simply removed. Cover
                // flags are recomputed afterwards either way.
                holder.setOnClickListener(R.id.iv_img_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删图
                        ReelDetailData.FileItem img_del = m_adapter.getItem(holder.getPosition());
                        if (m_adapter.getCount() == 1) {
                            if (img_del != null) {
                                if (StringUtils.NotEmpty(img_del.picfilename) || StringUtils.NotEmpty(img_del.videofilename) || StringUtils.NotEmpty(img_del.content)) {
                                    m_adapter.remove(img_del);
                                    m_adapter.add(new ReelDetailData.FileItem("", "", true, "", "", -1));
                                }
                            }
                        } else {
                            m_adapter.remove(img_del);
                        }

                        for (int i = 0; i < m_adapter.getCount(); i++) {
                            m_adapter.getItem(i).iscover = (i == 0);
                        }
                        m_adapter.notifyDataSetChanged();
                    }
                });
                // Remember which row asked, so onActivityResult knows where to put the result.
                holder.setOnClickListener(R.id.iv_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //添加图
                        m_current_sel_img_pos = holder.getPosition();
                        proc_show_img_menu();
                    }
                });
                // Picture rows open the gallery viewer over all picture rows, with local paths
                // kept as they are and server names turned into URLs. Video rows try to play the
                // video.
                holder.setOnClickListener(R.id.iv_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //img viewer
                        ReelDetailData.FileItem FileItem = m_adapter.getItem(holder.getPosition());
                        if (FileItem != null) {
                            switch (FileItem.type) {
                                case 5:
                                    if (m_adapter.getCount() != 0) {
                                        List<String> img_list = new ArrayList<String>();
                                        for (int i = 0; i < m_adapter.getCount(); i++) {
                                            ReelDetailData.FileItem FileItem1 = m_adapter.getItem(i);
                                            if (FileItem1 != null && StringUtils.NotEmpty(FileItem1.picfilename)) {
                                                String picname = FileItem1.picfilename;
                                                // Server names are turned into full URLs here, so
                                                // the index search below also accepts an entry that
                                                // only contains the tapped name, e.g. picfilename
                                                // "a.jpg" matches ".../a.jpg". If nothing matches,
                                                // the viewer opens at index 0.
                                                if (!picname.startsWith("/storage")) {
                                                    picname = mapp.getImageURL(picname);
                                                }
                                                img_list.add(picname);
                                            }
                                        }
                                        if (img_list.size() != 0) {
                                            String[] imgs = img_list.toArray(new String[img_list.size()]);
                                            int pic_index = 0;
                                            if (imgs.length != 0) {
                                                for (int i = 0; i < imgs.length; i++) {
                                                    if (FileItem.picfilename.equals(imgs[i]) || imgs[i].contains(FileItem.picfilename)) {
                                                        pic_index = i;
                                                        break;
                                                    }
                                                }
                                                Intent intent = new Intent(_context_, CImgsViewerActivity.class);
                                                intent.putExtra("imgs", imgs);
                                                intent.putExtra("index", pic_index);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                    break;
                                // A video row needs a video path and a network. On Wi-Fi it plays
                                // at once; on other networks it asks for confirmation first.
                                case 7:
                                    final String fileurl = FileItem.videofilename;
                                    if (StringUtils.NotEmpty(fileurl)) {
                                        ConnMan connMan = new ConnMan(_context_);
                                        if (mapp.isConnected()) {
                                            if (connMan.isWifiConnected()) {
                                                // 跳转至播放视频
                                                player_video(fileurl);
                                            } else {
                                                AlertDialog dialog = new AlertDialog.Builder(_container_)
                                                        .setMessage("当前非WiFi连接，确定要继续播放吗？")
                                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                //直接跳转
                                                                player_video(fileurl);
                                                            }
                                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                            }
                                                        }).create();
                                                dialog.show();
                                            }
                                        } else {
                                            toast("请检查网络连接");
                                        }
                                    } else {
                                        toast("视频不存在");
                                    }
                                    break;
                            }
                        }
                    }
                });
                // A new row is refused while any row lacks both a picture and a video thumbnail,
                // so there is at most one blank row. The new row is never the cover.
                holder.setOnClickListener(R.id.iv_add_new_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //新增空白图片项，已有空白项时不再新增
                        Log.i("xxexx", "[新增图片] -- setOnClickListener");
                        if (m_adapter.getCount() != 0) {
                            for (int i = 0; i < m_adapter.getCount(); i++) {
                                ReelDetailData.FileItem FileItem = m_adapter.getItem(i);
                                if (FileItem != null && (StringUtils.IsEmpty(FileItem.picfilename) && StringUtils.IsEmpty(FileItem.videopicfilename))) {
                                    toast("请先填充上面的空白图片");
                                    return;
                                }
                            }
                        }
                        m_adapter.add(new ReelDetailData.FileItem("", "", false, "", "", -1));
                        m_adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        m_listview.setAdapter(m_adapter);
        m_adapter.notifyDataSetChanged();

        String cata_hint_prefix = getString(R.string.reel_edit_catas) + " ";
        String cata_hint_suffix = getString(R.string.reel_edit_catas_hint);
        render_hint(cata_hint_prefix, cata_hint_suffix, R.color.reel_edit_color2, R.color.reel_edit_color1, m_tv_cats);


        m_catas = new ArrayList<PskbCatalogData.Item>();
        // The chosen category is highlighted with the red background; nothing is highlighted while
        // m_reel_cat is null.
        m_catas_adapter = new ZuvAdapter<PskbCatalogData.Item>(_context_, m_catas, R.layout.activity_reel_edit_cata_item) {
            @Override
            public void convert(ZuvViewHolder holder, PskbCatalogData.Item cata) {
                holder.setText(R.id.tv_cata, cata.getName());
                if (m_reel_cat != null) {
                    holder.setBackgroundResource(R.id.tv_cata, m_reel_cat.equals(cata) ? R.drawable.bg_reel_tag_red : R.drawable.bg_reel_tag_white);
                    holder.setTextColor(R.id.tv_cata, ContextCompat.getColor(_context_, m_reel_cat.equals(cata) ? R.color.reel_edit_color3 : R.color.reel_edit_color5));
                }
            }
        };
        m_gv_catas.setAdapter(m_catas_adapter);

        m_tags = new ArrayList<ReelDetailData.TagItem>();
        // Tags from the intent are marked user-defined, so a later category switch keeps them. The
        // blank add cell is always appended last.
        if (m_reel_tags != null && m_reel_tags.size() > 0) {
            for (String tagname : m_reel_tags) {
                if (StringUtils.NotEmpty(tagname)) {
                    m_tags.add(new ReelDetailData.TagItem(tagname, true));
                }
            }
        }
        m_tags.add(new ReelDetailData.TagItem("", false));

        m_tags_adapter = new ZuvAdapter<ReelDetailData.TagItem>(_context_, m_tags, R.layout.activity_reel_edit_tag_item) {
            @Override
            public void convert(final ZuvViewHolder holder, ReelDetailData.TagItem tag) {
                // A blank tag name renders as the add button; any other renders as the tag text
                // with a delete icon.
                if (StringUtils.IsEmpty(tag.getTagname())) {
                    holder.setVisible(R.id.iv_del, false);
                    holder.setVisible(R.id.tv_tag, false);
                    holder.setVisible(R.id.iv_add_new, true);
                } else {
                    holder.setText(R.id.tv_tag, tag.getTagname());
                    holder.setVisible(R.id.iv_del, true);
                    holder.setVisible(R.id.tv_tag, true);
                    holder.setVisible(R.id.iv_add_new, false);
                }

                // Tags can only be added after a category is chosen, because the tag picker gets
                // the category id along with the current non-blank tags. The
                // onEventMainThread(RefreshReelEvent) handler replaces the list when a flag 1
                // event arrives.
                holder.setOnClickListener(R.id.iv_add_new, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //添加标签
                        if (m_reel_cat == null) {
                            toast("请先选择分类");
                        } else {
                            ArrayList<ReelDetailData.TagItem> tags = new ArrayList<ReelDetailData.TagItem>();
                            for (int i = 0; i < m_tags_adapter.getCount(); i++) {
                                ReelDetailData.TagItem tag_item = m_tags_adapter.getItem(i);
                                if (StringUtils.NotEmpty(tag_item.getTagname())) {
                                    tags.add(tag_item);
                                }
                            }
                            Intent intent = new Intent(_context_, CReelTagsActivity.class);
                            intent.putParcelableArrayListExtra("tags", tags);
                            intent.putExtra("reel_cat_id", m_reel_cat.getCatid());
                            startActivity(intent);
                        }
                    }
                });

                holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除标签
                        m_tags_adapter.remove(holder.getPosition());
                        m_tags_adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        m_gv_tags.setAdapter(m_tags_adapter);

        // Grades reuse the tag cell layout and follow the same blank-cell-means-add-button rule. A
        // flag 2 RefreshReelEvent replaces this list.
        m_grades = new ArrayList<String>();
        m_grades.add("");
        m_grades_adapter = new ZuvAdapter<String>(_context_, m_grades, R.layout.activity_reel_edit_tag_item) {
            @Override
            public void convert(final ZuvViewHolder holder, String s) {
                if (StringUtils.IsEmpty(s)) {
                    holder.setVisible(R.id.iv_del, false);
                    holder.setVisible(R.id.tv_tag, false);
                    holder.setVisible(R.id.iv_add_new, true);
                } else {
                    holder.setText(R.id.tv_tag, s);
                    holder.setVisible(R.id.iv_del, true);
                    holder.setVisible(R.id.tv_tag, true);
                    holder.setVisible(R.id.iv_add_new, false);
                }

                holder.setOnClickListener(R.id.iv_add_new, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> grades = new ArrayList<String>();
                        for (int i = 0; i < m_grades_adapter.getCount(); i++) {
                            String grade_item = m_grades_adapter.getItem(i);
                            if (StringUtils.NotEmpty(grade_item)) {
                                grades.add(grade_item);
                            }
                        }
                        Intent intent = new Intent(_context_, CReelGradesActivity.class);
                        intent.putStringArrayListExtra("grades", grades);
                        startActivity(intent);
                    }
                });

                holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_grades_adapter.remove(holder.getPosition());
                        m_grades_adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        m_gv_grades.setAdapter(m_grades_adapter);
    }

    @Override
    public void post() {
        if (!m_reel_is_new)
            execute_getreel(m_reel_id);
        execute_catspager();
        execute_getcopyrights();
    }

    @Override
    public void _destroy() {
        // All tasks are cancelled so no listener renders into a finished screen. Dismissing the
        // dialog also runs PubProgreesDialog.dismiss, which clears the upload tracking.
        super._destroy();

        m_adapter.clear();
        m_tags_adapter.clear();
        m_grades_adapter.clear();
        m_adapter = null;
        m_tags_adapter = null;
        m_grades_adapter = null;

        destroy_pubreel();
        destroy_getreel();
        destroy_updatereel();
        destroy_getcopyrights();
        destroy_catspager();

        if (m_progress_dialog != null && m_progress_dialog.isShowing()) {
            m_progress_dialog.dismiss();
            m_progress_dialog = null;
        }
    }

    @Override
    public void cancel_loaddata() {
        // Only the create request is cancelled here.
        destroy_pubreel();
    }


    /**
     * The create request. preload expects exactly six arguments, in the order used by
     * execute_pubreel, and marks only the first file as the cover before sending.
     */
    private Listener<ReelPubResult> lstn_pubreel = new Listener<ReelPubResult>() {

        private String _title_;
        private String _summary_;
        private List<String> _cats_;
        private List<ReelDetailData.FileStepItem> _files_;
        private List<String> _tags_;
        private List<String> _grades_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 6)
                throw new ZuvException("参数错误.", 16);
            _title_ = (String) params[0];
            _summary_ = (String) params[1];
            _cats_ = (List<String>) params[2];
            _files_ = (List<ReelDetailData.FileStepItem>) params[3];
            _tags_ = (List<String>) params[4];
            _grades_ = (List<String>) params[5];

            if (_files_ != null && _files_.size() != 0) {
                for (int i = 0; i < _files_.size(); i++) {
                    _files_.get(i).iscover = (i == 0 ? true : false);
                }
            }
        }

        @Override
        public ReelPubResult loading() throws ZuvException {
            // POSTs JSON to /showfield/posts. A TreeMap keeps the keys sorted. Tags and grades are
            // left out when empty, and the original flag is read from the field at send time.
            String _url = mapp.getApisURL("/showfield/posts");
            Map<String, Object> _para_ = new TreeMap<String, Object>();
            _para_.put("isdraft", false);
            _para_.put("title", _title_);
            _para_.put("brief", _summary_);
            _para_.put("steps", _files_);
            _para_.put("cats", _cats_);
            _para_.put("isorig", m_is_orginal);
            if (_tags_.size() != 0)
                _para_.put("tags", _tags_);
            if (_grades_.size() != 0)
                _para_.put("grades", _grades_);
            ProviderCaller<ReelPubResult> caller = mapp.getCaller();
            return caller.post_json(_url, _para_, ReelPubResult.class);
        }

        // The button is re-enabled whatever the outcome. On success with a non-zero postid, the
        // activity records the id, switches to edit mode, snapshots the state, shows the credit
        // animation when credits are positive, posts the navigation and refresh events, and
        // finishes. A zero postid leaves the screen open with no message.
        @Override
        public void render(ReelPubResult result) {
            if (m_progress_dialog != null && m_progress_dialog.isShowing()) {
                m_progress_dialog.dismiss();
            }
            m_btn_pub.setEnabled(true);
            m_btn_pub.setBackgroundColor(ContextCompat.getColor(_context_, R.color.reel_edit_color3));
            if (result != null) {
                if (!result.isSuccess()) {
                    toast("保存失败：" + result.getDescription());
                } else if (result.getData() != null) {
                    logger.debug("postid=" + result.getData().getPostid());
                    if (result.getData().getPostid() != 0) {
                        UIToast.showToastLong(CReelEditActivity.this, "发布成功，您可以到 我->我的作品 中查看");
                        m_reel_id = result.getData().getPostid();
                        m_reel_is_new = false;
                        set_olds();
                        if (result.getData().getCreditcount() > 0)
                            ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
                        postEvent(new ContainerSelctorEvent(1, 0));
                        postEvent(new UIRendEvent("refresh_my_reels"));
                        finish();
                    }
                }
            }
        }
    };

    /**
     * The update request. preload expects exactly seven arguments, the last being the post id as a
     * boxed Long, and sets the cover flag the same way as the create request.
     */
    private Listener<ReelPubResult> lstn_updatereel = new Listener<ReelPubResult>() {

        private String _title_;
        private String _summary_;
        private List<String> _cats_;
        private List<ReelDetailData.FileStepItem> _files_;
        private List<String> _tags_;
        private List<String> _grades_;
        private long _reel_id;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 7)
                throw new ZuvException("参数错误.", 16);
            _title_ = (String) params[0];
            _summary_ = (String) params[1];
            _cats_ = (List<String>) params[2];
            _files_ = (List<ReelDetailData.FileStepItem>) params[3];
            _tags_ = (List<String>) params[4];
            _grades_ = (List<String>) params[5];
            _reel_id = (Long) params[6];

            for (int i = 0; i < _files_.size(); i++) {
                _files_.get(i).iscover = (i == 0 ? true : false);
            }
        }

        @Override
        public ReelPubResult loading() throws ZuvException {
            // PUTs the same body shape to /showfield/posts/<id>. Success shows a toast, refreshes
            // the snapshot, posts the refresh event and finishes.
            String _url = mapp.getApisURL("/showfield/posts/" + _reel_id);
            Map<String, Object> _para_ = new TreeMap<String, Object>();
            _para_.put("isdraft", false);
            _para_.put("title", _title_);
            _para_.put("brief", _summary_);
            _para_.put("steps", _files_);
            _para_.put("cats", _cats_);
            _para_.put("isorig", m_is_orginal);
            if (_tags_.size() != 0)
                _para_.put("tags", _tags_);
            if (_grades_.size() != 0)
                _para_.put("grades", _grades_);
            ProviderCaller<ReelPubResult> caller = mapp.getCaller();
            return caller.put_json(_url, _para_, ReelPubResult.class);
        }

        @Override
        public void render(ReelPubResult result) {
            if (m_progress_dialog != null && m_progress_dialog.isShowing()) {
                m_progress_dialog.dismiss();
            }
            m_btn_pub.setEnabled(true);
            m_btn_pub.setBackgroundColor(ContextCompat.getColor(_context_, R.color.reel_edit_color3));
            if (result != null) {
                if (!result.isSuccess()) {
                    toast("保存失败：" + result.getDescription());
                } else if (result.getData() != null) {
                    logger.debug("postid=" + result.getData().getPostid());
                    if (result.getData().getPostid() != 0) {
                        toast("保存成功");
                        set_olds();
                        postEvent(new UIRendEvent("refresh_my_reels"));
                        finish();
                    }
                }
            }
        }

        // Failures reported through error are also shown to the user as a toast.
        @Override
        public void error(int status, String message) {
            super.error(status, message);
            toast(message);
        }
    };

    /**
     * Loads an existing post for editing from /showfield/editpost, passing postid as a query
     * parameter.
     */
    private Listener<ReelDetailResult> lstn_getreel = new Listener<ReelDetailResult>() {
        private long _reelid_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1)
                throw new ZuvException("参数错误.", 16);
            _reelid_ = (Long) params[0];
        }

        @Override
        public ReelDetailResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/showfield/editpost");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("postid", _reelid_);
            ProviderCaller<ReelDetailResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ReelDetailResult.class);
        }

        // An invalid token logs the user out and a failed result shows its description. Otherwise
        // the category, title and summary fill both the views and the snapshot.
        @Override
        public void render(ReelDetailResult result) {
            if (result != null) {
                if (isTokenInvalid(result)) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        message(result.getDescription());
                    } else {
                        ReelDetailData data = result.getData();
                        if (data != null) {
                            m_reel_cat = data.basecat;
                            m_old_reel_cat = data.basecat;
                            m_catas_adapter.notifyDataSetChanged();
                            m_et_title.setText(data.title);
                            m_old_title = data.title;
                            m_et_summary.setText(data.brief);
                            m_old_summary = data.brief;
                            List<ReelDetailData.FileItem> steps = data.steps;
                            if (steps != null && steps.size() != 0) {
                                List<ReelDetailData.FileItem> temp_items = new ArrayList<ReelDetailData.FileItem>();
                                // The row type is derived from the names: a video name gives 7,
                                // else a picture name gives 5; with neither, the item keeps its
                                // type. Null strings become "" so later equals and startsWith
                                // calls work. Cover items move to the front, e.g. steps B,
                                // A(cover), C become A, B, C.
                                for (ReelDetailData.FileItem fileItem : steps) {
                                    if (StringUtils.NotEmpty(fileItem.videofilename)) {
                                        fileItem.type = 7;
                                    } else if (StringUtils.NotEmpty(fileItem.picfilename)) {
                                        fileItem.type = 5;
                                    }
                                    fileItem.videofilename = StringUtils.NotEmpty(fileItem.videofilename) ? fileItem.videofilename : "";
                                    fileItem.videopicfilename = StringUtils.NotEmpty(fileItem.videopicfilename) ? fileItem.videopicfilename : "";
                                    fileItem.picfilename = StringUtils.NotEmpty(fileItem.picfilename) ? fileItem.picfilename : "";
                                    fileItem.content = StringUtils.NotEmpty(fileItem.content) ? fileItem.content : "";
                                    if (fileItem.iscover) {
                                        temp_items.add(0, fileItem);
                                    } else {
                                        temp_items.add(fileItem);
                                    }
                                }
                                m_old_imgs.clear();
                                for (ReelDetailData.FileItem fileItem : temp_items) {
                                    // The snapshot gets new FileItem copies, so caption edits made
                                    // in the adapter's items do not also change m_old_imgs.
                                    m_old_imgs.add(new ReelDetailData.FileItem(fileItem.picfilename, fileItem.content, fileItem.iscover, fileItem.videopicfilename, fileItem.videofilename, fileItem.type));
                                }
                                m_adapter.replaceAll(temp_items);
                                m_adapter.notifyDataSetChanged();
                            }
                            List<ReelDetailData.TagItem> tags = data.taglist;
                            if (tags != null) {
                                // The blank add cell is appended before the list becomes both the
                                // snapshot and the adapter content, so the sizes match what the
                                // adapter shows.
                                tags.add(new ReelDetailData.TagItem("", false));
                                m_old_tags = tags;
                                m_tags_adapter.replaceAll(tags);
                                m_tags_adapter.notifyDataSetChanged();
                            }
                            List<String> grades = data.grades;
                            if (grades != null) {
                                grades.add("");
                                m_old_grades = grades;
                                m_grades_adapter.replaceAll(grades);
                                m_grades_adapter.notifyDataSetChanged();
                            }
                            // The original flag and its icon are set from the server value;
                            // proc_sel_copyright toggles both afterwards.
                            m_is_orginal = data.isorig;
                            m_iv_is_orginal.setImageResource(data.isorig ? R.mipmap.icon_original_sel : R.mipmap.icon_original_unsel);
                        }
                    }
                }
            }
        }
    };

    private Listener<CopyRightsResult> lstn_getcopyrights = new Listener<CopyRightsResult>() {
        @Override
        public void preload(Object... params) throws ZuvException {
        }

        @Override
        public CopyRightsResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/showfield/copyright");
            ProviderCaller<CopyRightsResult> caller = mapp.getCaller();
            return caller.get(_url, null, CopyRightsResult.class);
        }

        @Override
        public void render(CopyRightsResult result) {
            if (result != null) {
                if (isTokenInvalid(result)) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        message(result.getDescription());
                    } else {
                        CopyRightsData data = result.getData();
                        if (data != null) {
                            if (data.getItems() != null) {
                                m_help_url = data.getCopyrighturl();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Loads the categories (sftype=1). The adapter is replaced only by a successful, non-empty
     * result. The category whose name equals the reel_cata_name extra is preselected, unless the
     * extra is empty.
     */
    private Listener<PskbCatalogResult> lstn_catspager = new Listener<PskbCatalogResult>() {

        @Override
        public void preload(Object... params) throws ZuvException {

        }

        @Override
        public PskbCatalogResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/showfield/cats");
            ProviderCaller<PskbCatalogResult> caller = mapp.getCaller();
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("sftype", 1);
            return caller.get(_url, _params, PskbCatalogResult.class);
        }

        @Override
        public void render(PskbCatalogResult result) {
            if (result != null) {
                if (result.isSuccess() && result.getData() != null && result.getData().getCategorys() != null && result.getData().getCategorys().size() != 0) {
                    m_catas_adapter.clear();
                    m_catas_adapter.addAll(result.getData().getCategorys());
                    if (StringUtils.NotEmpty(m_reel_cata_name)) {
                        for (int i = 0; i < m_catas_adapter.getCount(); i++) {
                            PskbCatalogData.Item item = m_catas_adapter.getItem(i);
                            if (item != null && m_reel_cata_name.equals(item.getName())) {
                                m_reel_cat = item;
                                break;
                            }
                        }
                    }
                    m_catas_adapter.notifyDataSetChanged();
                }
            }
        }
    };

    // 在线视频先做 HEAD 请求，按重定向地址播放
    private void validHeader(final String url) {
        new Thread(){
            @Override
            public void run() {
                if (!new ConnMan(_context_).isActiveAvailable()) {
                    _handler_.obtainMessage(0x5001).sendToTarget();
                } else {
                    try {
                        int status;
                        IHttpConn.Response response = HttpConn.connect(url).followRedirects(false).head();
                        status = response.statusCode();
                        if (status == 404 || status == 500) {
                            _handler_.obtainMessage(PREHTTP_CALLBACK_MSG_ERROR).sendToTarget();
                        } else if (status == 301 || status == 302) {
                            String url = response.header("Location");
                            logger.info("url location=" + url);
                            _handler_.obtainMessage(PREHTTP_CALLBACK_MSG_MOVE, url).sendToTarget();
                        }
                    } catch (IOException e) {
                        _handler_.obtainMessage(PREHTTP_CALLBACK_MSG_ERROR).sendToTarget();
                    }
                }
            }
        }.start();
    }

    private void player_video(String fileurl) {
        if (fileurl.startsWith("/storage/")) {
            File file = new File(fileurl);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(new File(fileurl));
                }
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
            } else {
                toast("该视频已不存在");
            }
        } else {
            validHeader(mapp.getVideoURL(fileurl));
        }
    }

    /**
     * Builds prefix+suffix as one styled string. With both parts, the prefix takes prefixcolor and
     * size2, both '*' marks are red, and the text between them takes suffixcolor and size1. For
     * example "Title " + "*20 chars*" gives the prefix span 0–6, red marks at 6 and 15, and the
     * span 7–15. The suffix must contain '*', or indexOf returns -1 and the spans are invalid.
     */
    private void render_hint(String hint_prefix, String hint_suffix, int prefixcolor, int suffixcolor, TextView tv) {
        SpannableStringBuilder style_title = new SpannableStringBuilder(hint_prefix + hint_suffix);
        String str = style_title.toString();
        if (StringUtils.NotEmpty(hint_prefix) && StringUtils.NotEmpty(hint_suffix)) {
            style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, prefixcolor)), 0, str.indexOf("*"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style_title.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.reel_edit_text_size2)), 0, str.indexOf("*"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, R.color.red)), str.indexOf("*"), str.indexOf("*") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, R.color.red)), str.lastIndexOf("*"), str.lastIndexOf("*") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, suffixcolor)), str.indexOf("*") + 1, str.lastIndexOf("*"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style_title.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.reel_edit_text_size1)), str.indexOf("*") + 1, str.lastIndexOf("*"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (StringUtils.NotEmpty(hint_prefix) && StringUtils.IsEmpty(hint_suffix)) {
            style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, prefixcolor)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style_title.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.reel_edit_text_size2)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (StringUtils.IsEmpty(hint_prefix) && StringUtils.NotEmpty(hint_suffix)) {
            style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, R.color.red)), str.indexOf("*"), str.indexOf("*") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, R.color.red)), str.lastIndexOf("*"), str.lastIndexOf("*") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, suffixcolor)), str.indexOf("*") + 1, str.lastIndexOf("*"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style_title.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.reel_edit_text_size1)), str.indexOf("*") + 1, str.lastIndexOf("*"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Edit texts get the styled text as their hint so it disappears when typing starts; other
        // views show it as their text.
        if (tv instanceof EditText)
            tv.setHint(style_title);
        else
            tv.setText(style_title);
    }

    private View.OnClickListener clicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves all the registered buttons; a click on a view without a case
            // here does nothing.
            switch (v.getId()) {
                case R.id.iv_is_orginal:
                    proc_sel_copyright();
                    break;
                case R.id.iv_copyrights_help:
                    proc_copyrights_help();
                    break;
                case R.id.btn_pub:
                    proc_to_pub();
                    break;
                case R.id.title_left_btn:
                    proc_back();
                    break;
            }
        }
    };

    /**
     * Title and summary are compared ignoring case, then images, tags, grades and category against
     * the snapshot. With nothing changed the screen closes at once; otherwise a dialog asks
     * whether to discard the changes.
     */
    private void proc_back() {
        if (StringUtils.equalsIgnoreCase(m_et_title.getText().toString(), m_old_title) &&
                StringUtils.equalsIgnoreCase(m_et_summary.getText().toString(), m_old_summary) &&
                !isImgsChg(m_img_list, m_old_imgs) &&
                !isTagsChg(m_tags, m_old_tags) &&
                !isGradesChg(m_grades, m_old_grades) &&
                !isCatChg(m_reel_cat, m_old_reel_cat)) {
            finish();
        } else {
            new AlertDialog.Builder(_container_).setTitle("是否放弃？").setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        }
    }

    /**
     * Any difference in size, any new item missing from the old list, or any position whose items
     * differ by equals counts as a change, so a pure reorder is detected by the last loop.
     */
    private boolean isImgsChg(List<ReelDetailData.FileItem> news, List<ReelDetailData.FileItem> olds) {
        if (news.size() != olds.size()) {
            return true;
        }
        for (ReelDetailData.FileItem new_img : news) {
            if (!olds.contains(new_img))
                return true;
        }
        for (int i = 0; i < news.size(); i++) {
            ReelDetailData.FileItem new_img = news.get(i);
            ReelDetailData.FileItem old_img = olds.get(i);
            if (!new_img.equals(old_img)) return true;
        }
        return false;
    }

    /**
     * Only size and membership are checked, so reordering tags alone does not count as a change.
     */
    private boolean isTagsChg(List<ReelDetailData.TagItem> news, List<ReelDetailData.TagItem> olds) {
        if (news.size() != olds.size()) {
            return true;
        }
        for (ReelDetailData.TagItem new_tag : news) {
            if (!olds.contains(new_tag))
                return true;
        }
        return false;
    }

    /**
     * Returns false whenever either side is null, e.g. a new post that never had a category never
     * reports a category change here.
     */
    private boolean isCatChg(PskbCatalogData.Item newcat, PskbCatalogData.Item oldcat) {
        return newcat != null && oldcat != null && !newcat.equals(oldcat);
    }

    /**
     * Same size-and-membership rule as the tag check, using String equality.
     */
    private boolean isGradesChg(List<String> news, List<String> olds) {
        if (news.size() != olds.size()) {
            return true;
        }
        for (String new_str : news) {
            if (!olds.contains(new_str))
                return true;
        }
        return false;
    }

    /**
     * Passes one less than the row count and this class's name to the chooser; request code 4 is
     * the one onActivityResult handles.
     */
    private void proc_show_img_menu() {
        Intent intent = new Intent(_context_, CReelChgImgActivity.class);
        intent.putExtra("current_img_count", m_adapter.getCount() - 1);
        intent.putExtra("class_from", getClass().getName());
        startActivityForResult(intent, 4);
    }

    /**
     * Publishing needs a connection; off Wi-Fi the user must confirm before proc_pub runs, since
     * uploads may use mobile data.
     */
    private void proc_to_pub() {
        ConnMan connMan = new ConnMan(_context_);
        if (mapp.isConnected()) {
            if (connMan.isWifiConnected()) {
                //准备直接开始发布
                proc_pub();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(_container_)
                        .setMessage("当前非WiFi连接，可能需要消耗流量，确定发布吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                proc_pub();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).create();
                dialog.show();
            }
        } else {
            toast("请检查网络连接");
        }
    }

    // 先上传本地文件，全部上传完成后再提交作品；无本地文件时直接提交
    private void proc_pub() {
        // Each attempt starts from empty upload tracking and a cleared failure flag, so results
        // from a previous attempt cannot count toward this one.
        if (m_upload_map != null) {
            m_upload_map.clear();
        }
        if (m_upload_files != null) {
            m_upload_files.clear();
        }
        m_has_pub_failed = false;
        if (m_et_current_txt != null) {
            m_imm.hideSoftInputFromWindow(m_et_current_txt.getWindowToken(), 0);
        }
        m_pub_title = m_et_title.getText().toString();
        // Validation stops at the first failure, in this order: title present, title at least 4
        // characters (e.g. "abc" is rejected), summary present, at least one media row, first row
        // not blank, category chosen.
        if (StringUtils.IsEmpty(m_pub_title)) {
            toast("请填写作品标题");
        } else if (m_pub_title.length() < 4) {
            toast("作品标题不能少于4个字");
        } else {
            m_pub_summary = m_et_summary.getText().toString();
            if (StringUtils.IsEmpty(m_pub_summary)) {
                toast("请填写作品简介或材料");
            } else {
                m_pub_files = new ArrayList<ReelDetailData.FileStepItem>();
                for (int i = 0; i < m_adapter.getCount(); i++) {
                    ReelDetailData.FileItem fileItem = m_adapter.getItem(i);
                    if (StringUtils.NotEmpty(fileItem.picfilename) || StringUtils.NotEmpty(fileItem.videofilename))
                        m_pub_files.add(new ReelDetailData.FileStepItem(fileItem.picfilename, fileItem.content, fileItem.iscover, fileItem.videofilename));
                }
                if (m_pub_files.size() < 1) {
                    toast("至少选择1个图片或视频");
                } else {
                    if (m_adapter.getCount() > 0) {
                        ReelDetailData.FileItem fileItem = m_adapter.getItem(0);
                        if (fileItem != null && (StringUtils.IsEmpty(fileItem.videofilename) && StringUtils.IsEmpty(fileItem.picfilename))) {
                            toast("第一个图片或视频不能为空");
                            return;
                        }
                    }
                    m_pub_tags = new ArrayList<String>();
                    for (int i = 0; i < m_tags_adapter.getCount(); i++) {
                        if (StringUtils.NotEmpty(m_tags_adapter.getItem(i).getTagname())) {
                            m_pub_tags.add(m_tags_adapter.getItem(i).getTagname());
                        }
                    }
                    m_pub_grades = new ArrayList<String>();
                    for (int i = 0; i < m_grades_adapter.getCount(); i++) {
                        if (StringUtils.NotEmpty(m_grades_adapter.getItem(i))) {
                            m_pub_grades.add(m_grades_adapter.getItem(i));
                        }
                    }
                    if (m_reel_cat == null) {
                        toast("请选择分类");
                    } else {
                        m_pub_cats = new ArrayList<String>();
                        m_pub_cats.add(m_reel_cat.getName());
                        // From here on, the dialog shows and the button is disabled; every end
                        // path either dismisses the dialog, which re-enables the button, or
                        // re-enables it directly.
                        m_progress_dialog.show();
                        m_btn_pub.setEnabled(false);
                        m_btn_pub.setBackgroundColor(ContextCompat.getColor(_context_, R.color.reel_edit_color1));
                        if (m_adapter == null || m_adapter.getCount() == 0) {
                            toast("上传失败");
                            if (m_progress_dialog != null && m_progress_dialog.isShowing()) {
                                m_progress_dialog.dismiss();
                            }
                        } else {
                            m_upload_files.clear();
                            for (int i = 0; i < m_adapter.getCount(); i++) {
                                ReelDetailData.FileItem item = m_adapter.getItem(i);
                                if (item != null) {
                                    String img_path = item.picfilename;
                                    String video_path = item.videofilename;
                                    // Only rows whose picture or video path is an existing file
                                    // under /storage/ are uploaded. Pictures go up as "image" and
                                    // videos as "video", both with compression on. Each task is
                                    // tracked in the map by its task id.
                                    if ((StringUtils.NotEmpty(img_path) && img_path.startsWith("/storage/") && new File(img_path).exists()) || (StringUtils.NotEmpty(video_path) && video_path.startsWith("/storage/") && new File(video_path).exists())) {
                                        switch (item.type) {
                                            case 5:
                                                SmartFile smartfileu = new SmartFile(getClass(), m_uploadurl, item.picfilename);
                                                smartfileu.setFileType("image");
                                                smartfileu.setNeedCompress(true);
                                                smartfileu.setReserved1(5);
                                                smartfileu.setReserved2(1);
                                                m_upload_files.add(smartfileu);
                                                m_upload_map.put(smartfileu.getTaskId(), smartfileu);
                                                break;
                                            case 7:
                                                smartfileu = new SmartFile(getClass(), m_uploadurl, item.videofilename);
                                                smartfileu.setFileType("video");
                                                smartfileu.setNeedCompress(true);
                                                smartfileu.setReserved1(7);
                                                smartfileu.setReserved2(1);
                                                m_upload_files.add(smartfileu);
                                                m_upload_map.put(smartfileu.getTaskId(), smartfileu);
                                                break;
                                        }
                                    }
                                }
                            }
                            // The SmartFile array is handed to the upload system by posting an
                            // event. The submit happens later, when
                            // onEventMainThread(FileUploadResultEvent) finds every task done.
                            if (m_upload_files.size() != 0) {
                                SmartFile[] files = new SmartFile[m_upload_files.size()];
                                postEvent(new FileUploadProduceEvent(m_upload_files.toArray(files)));
                            } else {
                                // With nothing to upload, the payload is rebuilt from rows that
                                // already carry server names, and the code creates the post when
                                // m_reel_id is 0 or updates it otherwise.
                                if (m_reel_id == 0) {
                                    if (m_adapter.getCount() != 0) {
                                        m_pub_files.clear();
                                        for (int i = 0; i < m_adapter.getCount(); i++) {
                                            ReelDetailData.FileItem item_file = m_adapter.getItem(i);
                                            if (item_file != null &&
                                                    ((StringUtils.NotEmpty(item_file.picfilename) && !item_file.picfilename.startsWith("/storage/"))
                                                            || ((StringUtils.NotEmpty(item_file.videofilename) && !item_file.videofilename.startsWith("/storage/"))))) {
                                                m_pub_files.add(new ReelDetailData.FileStepItem(item_file.picfilename, item_file.content, item_file.iscover, item_file.videofilename));
                                            }
                                        }
                                        if (m_pub_files.size() != 0) {
                                            execute_pubreel(m_pub_title, m_pub_summary, m_pub_cats, m_pub_files, m_pub_tags, m_pub_grades);
                                        } else {
                                            if (m_progress_dialog != null && m_progress_dialog.isShowing()) {
                                                m_progress_dialog.dismiss();
                                            }
                                            m_btn_pub.setEnabled(true);
                                            m_btn_pub.setBackgroundColor(ContextCompat.getColor(_context_, R.color.reel_edit_color3));
                                        }
                                    } else {
                                        if (m_progress_dialog != null && m_progress_dialog.isShowing()) {
                                            m_progress_dialog.dismiss();
                                        }
                                        m_btn_pub.setEnabled(true);
                                        m_btn_pub.setBackgroundColor(ContextCompat.getColor(_context_, R.color.reel_edit_color3));
                                    }
                                } else {
                                    m_pub_files.clear();
                                    for (int i = 0; i < m_adapter.getCount(); i++) {
                                        ReelDetailData.FileItem item_file = m_adapter.getItem(i);
                                        if (item_file != null &&
                                                ((StringUtils.NotEmpty(item_file.picfilename) && !item_file.picfilename.startsWith("/storage/"))
                                                        || ((StringUtils.NotEmpty(item_file.videofilename) && !item_file.videofilename.startsWith("/storage/"))))) {
                                            m_pub_files.add(new ReelDetailData.FileStepItem(item_file.picfilename, item_file.content, item_file.iscover, item_file.videofilename));
                                        }
                                    }
                                    if (m_pub_files.size() != 0) {
                                        execute_updatereel(m_pub_title, m_pub_summary, m_pub_cats, m_pub_files, m_pub_tags, m_pub_grades, m_reel_id);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles the original flag and its icon; the value is sent as "isorig" in both create and
     * update.
     */
    private void proc_sel_copyright() {
        if (m_is_orginal) {
            m_iv_is_orginal.setImageResource(R.mipmap.icon_original_unsel);
            m_is_orginal = false;
        } else {
            m_iv_is_orginal.setImageResource(R.mipmap.icon_original_sel);
            m_is_orginal = true;
        }
    }

    private void proc_copyrights_help() {
        if (StringUtils.NotEmpty(m_help_url)) {
            ViewerShow(m_help_url, false, "", false, false, 0L, -1, 12);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same unsaved-change check as the title bar button; a repeat count
        // of 0 keeps a held key from opening the dialog again and again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            proc_back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only request 4, from proc_show_img_menu, is handled; result code 1 brings gallery images, 2
     * brings videos and 3 brings one camera photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                switch (resultCode) {
                    case 1:
                        if (data != null) {
                            ArrayList<String> imgs = data.getStringArrayListExtra("sysimgs");
                            if (imgs != null && imgs.size() > 0) {
                                // Picks whose file no longer exists are dropped. The first
                                // remaining pick fills the selected row and the rest are inserted
                                // after it in order, e.g. three images for row 2 fill row 2 and
                                // insert rows 3 and 4. Only row 0 becomes the cover.
                                List<String> exist_imgs = new ArrayList<String>();
                                for (String img : imgs) {
                                    if (new File(img).exists()) {
                                        exist_imgs.add(img);
                                    }
                                }
                                if (exist_imgs.size() != 0) {
                                    for (int i = 0; i < exist_imgs.size(); i++) {
                                        if (i == 0) {
                                            ReelDetailData.FileItem fileItem = m_adapter.getItem(m_current_sel_img_pos);
                                            fileItem.picfilename = exist_imgs.get(i);
                                            fileItem.type = 5;
                                            fileItem.iscover = (m_current_sel_img_pos == 0);
                                        } else {
                                            m_adapter.add(m_current_sel_img_pos + i, new ReelDetailData.FileItem(exist_imgs.get(i), "", false, "", "", 5));
                                        }
                                    }
                                    m_adapter.notifyDataSetChanged();
                                    // Focus moves to the title afterwards, taking it off any
                                    // caption field in the list.
                                    m_et_title.setFocusable(true);
                                    m_et_title.setFocusableInTouchMode(true);
                                    m_et_title.requestFocus();
                                } else {
                                    toast("待上传的文件不存在");
                                    if (m_progress_dialog != null && m_progress_dialog.isShowing()) {
                                        m_progress_dialog.dismiss();
                                    }
                                }
                            } else {
                                toast("上传失败");
                                if (m_progress_dialog != null && m_progress_dialog.isShowing()) {
                                    m_progress_dialog.dismiss();
                                }
                            }
                        }
                        break;
                    case 2:
                        if (data != null) {
                            ArrayList<CVideosChooserActivity.VideoItem> videos = data.getParcelableArrayListExtra("videos");
                            if (videos != null && videos.size() != 0) {
                                for (int i = 0; i < videos.size(); i++) {
                                    CVideosChooserActivity.VideoItem videoItem = videos.get(i);
                                    if (videoItem != null) {
                                        if (i == 0) {
                                            ReelDetailData.FileItem fileItem = m_adapter.getItem(m_current_sel_img_pos);
                                            fileItem.picfilename = "";
                                            // Video rows clear the picture name and fall back to
                                            // "icon_res_default" as the thumbnail name when none
                                            // is given, so the row never looks blank to the
                                            // add-row check.
                                            fileItem.videopicfilename = StringUtils.NotEmpty(videoItem.getVideo_thumb_path()) ? videoItem.getVideo_thumb_path() : "icon_res_default";
                                            fileItem.videofilename = videoItem.getVideo_path();
                                            fileItem.type = 7;
                                            fileItem.iscover = (m_current_sel_img_pos == 0);
                                        } else {
                                            m_adapter.add(m_current_sel_img_pos + i, new ReelDetailData.FileItem("", "", false, StringUtils.NotEmpty(videoItem.getVideo_thumb_path()) ? videoItem.getVideo_thumb_path() : "icon_res_default", videoItem.getVideo_path(), 7));
                                        }
                                    }
                                }
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 3:
                        if (data != null) {
                            String takepic = data.getStringExtra("takepic");
                            // The position is checked first, since the row might have been removed
                            // while the camera was open.
                            if (m_current_sel_img_pos < m_adapter.getCount()) {
                                ReelDetailData.FileItem fileItem = m_adapter.getItem(m_current_sel_img_pos);
                                fileItem.picfilename = takepic;
                                fileItem.type = 5;
                                fileItem.iscover = (m_current_sel_img_pos == 0);
                                m_adapter.notifyDataSetChanged();
                                m_et_title.setFocusable(true);
                                m_et_title.setFocusableInTouchMode(true);
                                m_et_title.requestFocus();
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Each request keeps its AsyncTask so _destroy and cancel_loaddata can cancel it; the variadic
     * execute arguments must match the count and order that the listener's preload expects.
     */
    private AsyncTask<Object, Void, ReelPubResult> task_pubreel;

    protected void execute_pubreel(String title, String summary, List<String> cats, List<ReelDetailData.FileStepItem> files, List<String> tags, List<String> grades) {
        task_pubreel = new ProviderConnector<ReelPubResult>(_context_, lstn_pubreel).execute(title, summary, cats, files, tags, grades);
    }

    protected void destroy_pubreel() {
        if (task_pubreel != null) {
            task_pubreel.cancel(true);
        }
    }

    private AsyncTask<Object, Void, ReelPubResult> task_updatereel;

    protected void execute_updatereel(String title, String summary, List<String> cats, List<ReelDetailData.FileStepItem> files, List<String> tags, List<String> grades, long reel_id) {
        task_updatereel = new ProviderConnector<ReelPubResult>(_context_, lstn_updatereel).execute(title, summary, cats, files, tags, grades, reel_id);
    }

    protected void destroy_updatereel() {
        if (task_updatereel != null) {
            task_updatereel.cancel(true);
        }
    }

    /**
     * Takes a snapshot after a successful save. Only rows with a picture or video thumbnail are
     * kept, with cover rows first; the tags and grades are copied as they are, blank add cell
     * included. Empty adapters leave the previous snapshot in place.
     */
    private void set_olds() {
        m_old_title = m_et_title.getText().toString();
        m_old_summary = m_et_summary.getText().toString();
        if (m_adapter.getCount() != 0) {
            List<ReelDetailData.FileItem> temp_items = new ArrayList<ReelDetailData.FileItem>();
            for (int i = 0; i < m_adapter.getCount(); i++) {
                ReelDetailData.FileItem FileItem = m_adapter.getItem(i);
                if (FileItem != null && (StringUtils.NotEmpty(FileItem.picfilename) || StringUtils.NotEmpty(FileItem.videopicfilename))) {
                    if (FileItem.iscover) {
                        temp_items.add(0, FileItem);
                    } else {
                        temp_items.add(FileItem);
                    }
                }
            }
            m_old_imgs = temp_items;
        }
        List<ReelDetailData.TagItem> temp_tags = new ArrayList<ReelDetailData.TagItem>();
        if (m_tags_adapter.getCount() != 0) {
            for (int i = 0; i < m_tags_adapter.getCount(); i++) {
                temp_tags.add(m_tags_adapter.getItem(i));
            }
            m_old_tags = temp_tags;
        }
        List<String> temp_grades = new ArrayList<String>();
        if (m_grades_adapter.getCount() != 0) {
            for (int i = 0; i < m_grades_adapter.getCount(); i++) {
                temp_grades.add(m_grades_adapter.getItem(i));
            }
            m_old_grades = temp_grades;
        }
        m_old_reel_cat = m_reel_cat;
    }

    private AsyncTask<Object, Void, ReelDetailResult> task_getreel;

    protected void execute_getreel(long reel_id) {
        task_getreel = new ProviderConnector<ReelDetailResult>(_context_, lstn_getreel).execute(reel_id);
    }

    protected void destroy_getreel() {
        if (task_getreel != null) {
            logger.debug("runing : " + (task_getreel.getStatus() == AsyncTask.Status.RUNNING));
            task_getreel.cancel(true);
        }
    }

    private AsyncTask<Object, Void, CopyRightsResult> task_getcopyrights;

    protected void execute_getcopyrights() {
        task_getcopyrights = new ProviderConnector<CopyRightsResult>(_context_, lstn_getcopyrights).execute();
    }

    protected void destroy_getcopyrights() {
        if (task_getcopyrights != null) {
            logger.debug("runing : " + (task_getcopyrights.getStatus() == AsyncTask.Status.RUNNING));
            task_getcopyrights.cancel(true);
        }
    }

    private AsyncTask<Object, Void, PskbCatalogResult> task_catspager;

    protected void execute_catspager() {
        task_catspager = new ProviderConnector<PskbCatalogResult>(_context_, lstn_catspager).execute();
    }

    protected void destroy_catspager() {
        if (task_catspager != null) {
            logger.debug("runing : " + (task_catspager.getStatus() == AsyncTask.Status.RUNNING));
            task_catspager.cancel(true);
        }
    }

    /**
     * Flag 1 replaces the tag list and flag 2 the grade list; any other flag is ignored.
     */
    public void onEventMainThread(RefreshReelEvent event) {
        switch (event.getFlag()) {
            case 1:
                m_tags_adapter.replaceAll(event.getTags());
                m_tags_adapter.notifyDataSetChanged();
                break;
            case 2:
                m_grades_adapter.replaceAll(event.getGrades());
                m_grades_adapter.notifyDataSetChanged();
                break;
        }
    }

    public void onEventMainThread(FileUploadResultEvent event) {
        // Results are ignored when no publish attempt is tracking uploads, e.g. after the dialog
        // was dismissed and cleared the map. A result for another class's task, or any result code
        // other than 1, marks the attempt failed and signals the handler at once.
        if (m_upload_map != null && m_upload_map.size() != 0) {
            if (event != null && !StringUtils.IsEmpty(event.getTaskId()) && event.getTaskId().startsWith(getClass().getName()) && event.getResult() == 1) {
                SmartFile file = event.getFile();
                logger.info("文件: " + file.getFilePath() + ", 状态: " + file.isDone() + ", 服务端标识: " + file.getServerFileId());

                SmartFile map_smartfile = m_upload_map.get(file.getTaskId());
                if (map_smartfile != null) {
                    m_upload_map.put(file.getTaskId(), map_smartfile);
                    if (file != null && StringUtils.NotEmpty(file.getServerFileId())) {
                        // The first row whose local path equals the uploaded file's path gets the
                        // server id instead; later rows with the same path keep the local path.
                        find_item:
                        for (int i = 0; i < m_adapter.getCount(); i++) {
                            ReelDetailData.FileItem fileItem = m_adapter.getItem(i);
                            switch (fileItem.type) {
                                case 5:
                                    if (fileItem.picfilename.equals(file.getFilePath())) {
                                        fileItem.picfilename = file.getServerFileId();
                                        break find_item;
                                    }
                                    break;
                                case 7:
                                    if (fileItem.videofilename.equals(file.getFilePath())) {
                                        fileItem.videofilename = file.getServerFileId();
                                        break find_item;
                                    }
                                    break;
                            }
                        }
                    }

                    // 所有文件均上传成功后再提交发布
                    if (m_upload_map.size() != 0) {
                        // The attempt counts as finished only when every tracked task is done and
                        // has a server id; the results are ANDed, so one unfinished task keeps it
                        // false and the handler is not signalled yet.
                        List<Boolean> uploadresults = new ArrayList<Boolean>();
                        Set<String> taskids = m_upload_map.keySet();
                        for (String taskid : taskids) {
                            SmartFile smartFile = m_upload_map.get(taskid);
                            uploadresults.add((smartFile != null && smartFile.isDone() && StringUtils.NotEmpty(smartFile.getServerFileId())));
                        }
                        boolean is_upload_finished = true;
                        for (int i = 0; i < uploadresults.size(); i++) {
                            is_upload_finished = is_upload_finished & uploadresults.get(i);
                        }
                        logger.info("is_upload_finished=" + is_upload_finished);
                        if (is_upload_finished) {
                            m_has_pub_failed = false;
                            _handler_.obtainMessage(HANDLER_UPLOAD_FINISED).sendToTarget();
                        }
                    }
                }
            } else {
                m_has_pub_failed = true;
                _handler_.obtainMessage(HANDLER_UPLOAD_FINISED).sendToTarget();
            }
        }
    }

    private ViewRenderHandlerListener handlerlistener = new ViewRenderHandlerListener() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // A video that cannot be checked gets a toast, and a redirected video opens its
                // Location URL in an external player.
                case PREHTTP_CALLBACK_MSG_ERROR:
                    toast("无法播放此视频文件");
                    break;
                case PREHTTP_CALLBACK_MSG_MOVE:
                    if (message.obj != null && message.obj instanceof String) {
                        Uri uri = Uri.parse(message.obj.toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    }

                    break;
                case HANDLER_UPLOAD_FINISED:
                    // On failure the dialog closes and the button is re-enabled so the user can
                    // retry. On success the payload is rebuilt from rows that now hold server
                    // names, and m_reel_id picks update or create. The upload tracking is cleared
                    // in both cases.
                    if (m_has_pub_failed) {
                        if (m_progress_dialog != null && m_progress_dialog.isShowing()) {
                            m_progress_dialog.dismiss();
                        }
                        m_btn_pub.setEnabled(true);
                        m_btn_pub.setBackgroundColor(ContextCompat.getColor(_context_, R.color.reel_edit_color3));
                        toast("您有文件上传失败，请尝试重新发布");
                    } else {
                        logger.info("发布作品");
                        if (m_pub_files != null) {
                            m_pub_files.clear();
                            for (int i = 0; i < m_adapter.getCount(); i++) {
                                ReelDetailData.FileItem item_file = m_adapter.getItem(i);
                                if (item_file != null &&
                                        ((StringUtils.NotEmpty(item_file.picfilename) && !item_file.picfilename.startsWith("/storage/"))
                                                || ((StringUtils.NotEmpty(item_file.videofilename) && !item_file.videofilename.startsWith("/storage/"))))) {
                                    m_pub_files.add(new ReelDetailData.FileStepItem(item_file.picfilename, item_file.content, item_file.iscover, item_file.videofilename));
                                }
                            }
                        }
                        if (m_reel_id != 0) {
                            execute_updatereel(m_pub_title, m_pub_summary, m_pub_cats, m_pub_files, m_pub_tags, m_pub_grades, m_reel_id);
                        } else {
                            execute_pubreel(m_pub_title, m_pub_summary, m_pub_cats, m_pub_files, m_pub_tags, m_pub_grades);
                        }
                    }
                    if (m_upload_files != null) {
                        m_upload_files.clear();
                    }
                    if (m_upload_map != null) {
                        m_upload_map.clear();
                    }
                    break;
            }
        }
    };

    /**
     * Every dismiss, whether after success, failure, a validation path or _destroy, clears the
     * upload tracking and re-enables the publish button, so upload results that arrive after
     * dismissal find an empty map and are ignored.
     */
    private class PubProgreesDialog extends ProgressDialog {
        public PubProgreesDialog(Context context) {
            super(context);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            logger.info("dismiss");
            if (m_upload_map != null) {
                m_upload_map.clear();
            }
            if (m_upload_files != null) {
                m_upload_files.clear();
            }
            m_btn_pub.setEnabled(true);
            m_btn_pub.setBackgroundColor(ContextCompat.getColor(_context_, R.color.reel_edit_color3));
        }
    }
}
