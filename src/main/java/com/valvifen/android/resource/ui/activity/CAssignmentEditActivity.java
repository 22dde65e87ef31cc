/*
 * Edits or publishes an assignment post made of a title, a summary, an ordered list of image or
 * video steps, one category, tags and grades. Intent extras choose between creating and updating;
 * when updating, a detail request fills the form and copies the loaded values into the m_old_*
 * snapshot fields, which the back handler compares against to decide whether to ask before
 * leaving. Publishing validates the form, hands local media files to an upload service through an
 * event, swaps each uploaded path for its server id as result events arrive, and once every upload
 * reports success posts a handler message that sends the JSON create or update request. Each
 * network request runs as a ProviderConnector task that teardown cancels.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import cc.zuv.ios.support.httpconn.HttpConn;
import cc.zuv.ios.support.httpconn.IHttpConn;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshReelEvent;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.PskbCatalogData;
import com.valvifen.android.resource.ui.persist.ReelDetailData;
import com.valvifen.android.resource.ui.result.PskbCatalogResult;
import com.valvifen.android.resource.ui.result.ReelDetailResult;
import com.valvifen.android.resource.ui.result.ReelPubResult;
import com.valvifen.android.resource.ui.view.TitleBar;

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
 * 作业编辑/作业发布
 */
public class CAssignmentEditActivity extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(CAssignmentEditActivity.class);

	/**
	 * Limits shown by the length counters; the counter watchers in bind write the literal texts 20
	 * and 255 rather than reading these constants, so a new limit has to be changed in both
	 * places.
	 */
	public static final int MAX_TITLE_LEN = 20;
	public static final int MAX_SUMMARY_LEN = 255;
	/**
	 * Assignment the post belongs to; sent as assignmentid in both the create and the update
	 * request, and 0 when the extra is absent.
	 */
	private long m_assignment_id;
	/**
	 * True while creating; a successful create sets it to false, so any later publish from this
	 * screen takes the update path.
	 */
	private boolean m_assignment_is_new;
	/**
	 * Server post id of the document being edited; existing data loads only when this is above 0
	 * in update mode, and update requests go to a URL ending in this id.
	 */
	private long m_doc_id;
	//视频用
	private static final int PREHTTP_CALLBACK_MSG_ERROR = 0x1001;
	/**
	 * Handler codes for the video header check; the MOVE message carries the redirect target as
	 * its obj.
	 */
	private static final int PREHTTP_CALLBACK_MSG_MOVE = PREHTTP_CALLBACK_MSG_ERROR + 1;

	/**
	 * Built on the activity container so that the header-check thread and the upload result
	 * handler can post messages that handlerlistener then processes.
	 */
	private Handler _handler_;
	private TitleBar _titlebar_;
	private ListView m_listview;
	private View m_header;
	private View m_footer;
	private EditText m_et_title;
	private EditText m_et_summary;
	/**
	 * Last text field the user touched; proc_pub uses its window token to hide the soft keyboard
	 * and skips that step while it is still null.
	 */
	private EditText m_et_current_txt;//正在编辑的EditText
	private TextView m_tv_title_len;
	private TextView m_tv_summary_len;
	private TextView m_tv_cats;
	private FixedGridView m_gv_catas;
	private FixedGridView m_gv_tags;
	private FixedGridView m_gv_grades;
	private Button m_btn_pub;
	/**
	 * Step adapter over m_img_list, which starts with one empty placeholder row of type -1; the
	 * delete handler never removes the last remaining row, so the list is not emptied from the UI.
	 */
	private ZuvAdapter<ReelDetailData.FileItem> m_adapter;
	private List<ReelDetailData.FileItem> m_img_list;

	private ZuvAdapter<PskbCatalogData.Item> m_catas_adapter;
	private List<PskbCatalogData.Item> m_catas;
	/**
	 * Selected category; both the grid highlight and the change check compare it with equals, so
	 * the catalog item's equals decides which cell counts as selected.
	 */
	private PskbCatalogData.Item m_reel_cat;//选中的分类
	/**
	 * Category as loaded from the server; stays null on a new form, where isCatChg then reports no
	 * category change.
	 */
	private PskbCatalogData.Item m_old_reel_cat;//原始分类

	private ZuvAdapter<ReelDetailData.TagItem> m_tags_adapter;
	private List<ReelDetailData.TagItem> m_tags;
	private ZuvAdapter<String> m_grades_adapter;
	private List<String> m_grades;

	//原始数据
	private String m_old_title = "";
	/**
	 * Snapshot of the form as last loaded or saved. Title and summary start empty, and prev seeds
	 * each list snapshot with the same single empty row its adapter list starts with, so an
	 * untouched new form compares as unchanged in proc_back.
	 */
	private String m_old_summary = "";
	private List<ReelDetailData.FileItem> m_old_imgs = new ArrayList<>();
	private List<ReelDetailData.TagItem> m_old_tags = new ArrayList<>();
	private List<String> m_old_grades = new ArrayList<>();

	/**
	 * Created once in rend and reused for every publish; its dismiss override also clears the
	 * upload bookkeeping and re-enables the publish button.
	 */
	private PubProgreesDialog m_progress_dialog;

	private InputMethodManager m_imm;
	/**
	 * Adapter position of the row whose add icon opened the media picker; onActivityResult fills
	 * that row with the first pick and inserts further picks right after it.
	 */
	private int m_current_sel_img_pos;

	//发布用参数
	private String m_pub_title;
	/**
	 * Form values collected by proc_pub; they are kept in fields because the upload-finished
	 * handler sends the request later, after uploads complete, using the same values.
	 */
	private String m_pub_summary;
	private List<String> m_pub_cats;
	private List<String> m_pub_tags;
	private List<String> m_pub_grades;
	private List<ReelDetailData.FileStepItem> m_pub_files;
	/**
	 * Upload endpoint passed to every SmartFile task created in proc_pub.
	 */
	private String m_uploadurl;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		//true 新建作业,false 更新作业
		m_assignment_is_new = getIntent().getBooleanExtra("assignment_is_new", true);
		m_assignment_id = getIntent().getLongExtra("assignment_id", 0);
		m_doc_id = getIntent().getLongExtra("doc_id", 0);
		logger.debug("m_assignment_id=" + m_assignment_id + ", m_assignment_is_new=" + m_assignment_is_new);

		//初始化需要的数据
		m_old_imgs.add(new ReelDetailData.FileItem("", "", false, "", "", -1));
		m_old_tags.add(new ReelDetailData.TagItem("", false));
		m_old_grades.add("");

		this.m_uploadurl = mapp.getFileURL("/file");
		this.m_imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The handler must exist before any header-check thread or upload result event tries to
		// post to it.
		this._handler_ = new ViewRenderCommonActivity.SafeHandler(_container_,handlerlistener);
	}


	@Override
	protected int layoutResourceId() {
		return R.layout.activity_reel_edit;
	}

	@Override
	public void find() {
		this._titlebar_ = (TitleBar) getView(R.id.title_bar);
		this.m_listview = (ListView) getView(R.id.lv_editinfos);
		this.m_btn_pub = (Button) getView(R.id.btn_pub);
		// Header and footer are inflated against the list without attaching, because rend adds
		// them with addHeaderView and addFooterView; their child views are therefore looked up
		// inside these inflated views rather than in the activity layout.
		this.m_header = LayoutInflater.from(_context_).inflate(R.layout.activity_reel_edit_header,m_listview,false);
		this.m_footer = LayoutInflater.from(_context_).inflate(R.layout.activity_assignment_edit_footer,m_listview,false);
		this.m_et_title = (EditText) getView(m_header,R.id.et_title);
		this.m_et_summary = (EditText) getView(m_header,R.id.et_summary);
		this.m_tv_title_len = (TextView) getView(m_header,R.id.tv_title_len);
		this.m_tv_summary_len = (TextView) getView(m_header,R.id.tv_summary_length);
		this.m_tv_cats = (TextView) getView(m_footer,R.id.tv_cats);
		this.m_gv_catas = (FixedGridView) getView(m_footer,R.id.gv_catas);
		this.m_gv_tags = (FixedGridView) getView(m_footer,R.id.gv_add_tags);
		this.m_gv_grades = (FixedGridView) getView(m_footer,R.id.gv_add_grades);
	}

	@Override
	public void bind() {
		this._titlebar_.setBtnLeftOnclickListener(clicklistener);
		this._titlebar_.setBtnRightOnclickListener(clicklistener);
		this.m_btn_pub.setOnClickListener(clicklistener);

		this.m_et_title.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Records the focused field for keyboard hiding; returning false lets the EditText
				// still handle the touch itself.
				m_et_current_txt = m_et_title;
				return false;
			}
		});
		this.m_et_summary.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_et_current_txt = m_et_summary;
				// Stops the enclosing ListView from intercepting the gesture so a long summary
				// scrolls inside its own field; interception is allowed again on ACTION_UP.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				return false;
			}
		});
		this.m_et_title.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Updated on every change, e.g. typing the fifth character shows 5/20; this only
				// displays the count and does not cut the text.
				m_tv_title_len.setText(s.length() + "/20");
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		this.m_et_summary.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				m_tv_summary_len.setText(s.length()+"/255");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		this.m_gv_catas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicked cell's catalog item, compared with the current selection below.
				PskbCatalogData.Item sel_item = (PskbCatalogData.Item) parent.getItemAtPosition(position);

				// Switching to a different category drops every named tag that is not
				// user-defined, while user-defined tags and the empty add row stay. The first pick
				// (no current category) and re-picking the same one skip this.
				if (m_reel_cat != null && !sel_item.equals(m_reel_cat)) {
					List<ReelDetailData.TagItem> adapter_sys_tags_removed = new ArrayList<>();
					// The else branch runs only when the tag list is empty and restores the single
					// empty row that renders as the add button.
					if (m_tags_adapter.getCount() != 0) {
						for (int i = 0; i < m_tags_adapter.getCount(); i++) {
							ReelDetailData.TagItem tag_item = (ReelDetailData.TagItem) m_tags_adapter.getItem(i);
							if (!tag_item.isUserdefined() && StringUtils.NotEmpty(tag_item.getTagname())) {
								adapter_sys_tags_removed.add(tag_item);
							}
						}
						// Removals are collected during the loop and applied afterwards so the
						// indices the loop walks are not shifted mid-iteration.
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
					m_reel_cat = sel_item;
				// Redraws the category grid so the highlight moves to the new selection.
				m_catas_adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void rend() {
		// Cannot be dismissed by touching outside, so the user waits for the finished handler or a
		// request result.
		m_progress_dialog = new PubProgreesDialog(this);
		m_progress_dialog.setMessage("正在发布，请稍等...");
		m_progress_dialog.setCanceledOnTouchOutside(false);

		this._titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
		this._titlebar_.setTitleText(getString(R.string.wei_class_works_edit_pub_title));
		//标题
		String title_hint_prefix = getString(R.string.reel_edit_title_hint_prefix) + " ";
		String title_hint_suffix = getString(R.string.reel_edit_title_hint_suffix);
		// The title hint resources mark a span with asterisks, which render_hint colors and sizes;
		// see render_hint.
		render_hint(title_hint_prefix, title_hint_suffix, R.color.reel_edit_color2, R.color.reel_edit_color1, m_et_title);
		//简介
		String summary_hint_prefix = getString(R.string.reel_edit_summary_hint_prefix) + " ";
		String summary_hint_suffix = getString(R.string.reel_edit_hint_suffix);
		render_hint(summary_hint_prefix, summary_hint_suffix, R.color.reel_edit_color2, R.color.reel_edit_color1, m_et_summary);

		//标题/简介和分类/标签/年级在列表的头尾，布局自带的两块不用
		getView(R.id.ll_reel_edit_head).setVisibility(View.GONE);
		getView(R.id.ll_reel_edit_foot).setVisibility(View.GONE);
		//图片/视频
		this.m_listview.addHeaderView(m_header);
		this.m_listview.addFooterView(m_footer);
		m_img_list = new ArrayList<>();
		m_img_list.add(new ReelDetailData.FileItem("", "", false, "", "", -1));
		// Each row shows one step: a picture or video thumbnail (or an add icon when empty), a
		// text field, up and down arrows, a delete icon and, on the last row, a button for a new
		// blank row.
		this.m_adapter = new ZuvAdapter<ReelDetailData.FileItem>(_context_,m_img_list,R.layout.activity_reel_edit_add_img_item){
			@Override
			public void convert(ZuvViewHolder holder, ReelDetailData.FileItem fileItem) {

				//添加按钮
				holder.setVisible(R.id.iv_add_new_img,holder.getPosition() == m_adapter.getCount() - 1 && m_adapter.getCount() < 9);
				// The add-new-row icon shows only on the last row and only while there are fewer
				// than 9 rows, so that button cannot grow the list past 9; picker results can
				// still insert several rows at once. Up is greyed on the first row and down on the
				// last, matching the toasts the move handlers show at those ends.
				holder.setTextColor(R.id.tv_up,ContextCompat.getColor(_context_,holder.getPosition() == 0 ? R.color.reel_edit_color1 : R.color.reel_edit_color6));
				holder.setTextColor(R.id.tv_down,ContextCompat.getColor(_context_,holder.getPosition() == m_adapter.getCount() -1 ? R.color.reel_edit_color1 : R.color.reel_edit_color6));
				// The play overlay marks rows that hold a video file.
				holder.setVisible(R.id.iv_video_player,StringUtils.NotEmpty(fileItem.videofilename));

				//图片步骤方案
				String add_img_hint_prefix = getString(R.string.reel_edit_add_text_hint_prefix) + " ";
				// Rows are rebound on every notify, so the hint is reapplied each time; an empty
				// suffix selects render_hint's prefix-only branch.
				render_hint(add_img_hint_prefix, "", R.color.reel_edit_color1, R.color.reel_edit_color1, (EditText) holder.getView(R.id.et_add_img));
				holder.setText(R.id.et_add_img,StringUtils.NotEmpty(fileItem.content) ? fileItem.content : "");
				// Type 5 rows show a picture, type 7 rows show the video thumbnail, and any other
				// type, such as the -1 placeholder, shows the add icon instead of an image.
				switch (fileItem.type){
					case 5//步骤
							: {
						holder.setVisible(R.id.iv_add,false);
						holder.setVisible(R.id.iv_img,true);
						if(StringUtils.NotEmpty(fileItem.picfilename)){
							// Paths under /storage/ are files picked on the device and load
							// straight from disk; any other value is treated as a server file name
							// and turned into an image URL.
							if(fileItem.picfilename.startsWith("/storage/")){
								Glide.with(_context_)
										.load(Uri.fromFile(new File(fileItem.picfilename)))
										.dontAnimate()
										.placeholder(R.mipmap.icon_res_default)
										.error(R.mipmap.icon_res_default)
										.into((ImageView) holder.getView(R.id.iv_img));
							}else{
								Glide.with(_context_)
										.load(mapp.getImageURL(fileItem.picfilename))
										.dontAnimate()
										.placeholder(R.mipmap.icon_res_default)
										.error(R.mipmap.icon_res_default)
										.into((ImageView) holder.getView(R.id.iv_img));
							}
						}else{
							holder.setImageResource((Activity) _container_,R.id.iv_img,R.mipmap.icon_res_default);
						}
						break;
					}
					case 7//视频
							:{
						holder.setVisible(R.id.iv_add,false);
						holder.setVisible(R.id.iv_img,true);
						// Same local-or-server choice as for pictures, applied to the video
						// thumbnail.
						if(StringUtils.NotEmpty(fileItem.videopicfilename)){
							if(fileItem.videopicfilename.startsWith("/storage/")){
								Glide.with(_context_)
										.load(Uri.fromFile(new File(fileItem.videopicfilename)))
										.dontAnimate()
										.placeholder(R.mipmap.icon_res_default)
										.error(R.mipmap.icon_res_default)
										.into((ImageView) holder.getView(R.id.iv_img));
							}else{
								Glide.with(_context_)
										.load(mapp.getImageURL(fileItem.videopicfilename))
										.dontAnimate()
										.placeholder(R.mipmap.icon_res_default)
										.error(R.mipmap.icon_res_default)
										.into((ImageView) holder.getView(R.id.iv_img));
							}
						}else{
							holder.setImageResource((Activity) _container_,R.id.iv_img,R.mipmap.icon_res_default);
						}
						break;
					}
					default: {
						holder.setVisible(R.id.iv_add,true);
						holder.setVisible(R.id.iv_img,false);
						break;
					}
				}

				//图片说明，文字说明
				((EditText) holder.getView(R.id.et_add_img)).addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						ReelDetailData.FileItem file_item = (ReelDetailData.FileItem) m_adapter.getItem(holder.getPosition());
						file_item.content = s.toString();
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				holder.getView(R.id.et_add_img).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Same handling as the summary field: remember the field for keyboard
						// hiding, show the cursor and keep the ListView from taking the scroll
						// until the finger lifts.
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

				//上移
				holder.setOnClickListener(R.id.tv_up, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Moves by removing the row and reinserting it one place earlier; e.g.
						// rows A,B,C with B at 1 become A,C after the remove and B,A,C after the
						// insert.
						if (holder.getPosition() != 0) {
							ReelDetailData.FileItem move_item = m_adapter.getItem(holder.getPosition());
							m_adapter.remove(holder.getPosition());
							m_adapter.add(holder.getPosition() - 1, move_item);
							m_adapter.notifyDataSetChanged();
						} else {
							toast("已经是第一个");
						}
					}
				});

				//下移
				holder.setOnClickListener(R.id.tv_down, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Mirror of the up move; e.g. A,B,C with B at 1 becomes A,C and then
						// A,C,B.
						if (holder.getPosition() != m_adapter.getCount() - 1) {
							ReelDetailData.FileItem move_item = m_adapter.getItem(holder.getPosition());
							m_adapter.remove(holder.getPosition());
							m_adapter.add(holder.getPosition() + 1, move_item);
							m_adapter.notifyDataSetChanged();
						} else {
							toast("已经是最后一个");
						}
					}
				});

				//方案图片删除
				holder.setOnClickListener(R.id.iv_img_del, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ReelDetailData.FileItem img_del = (ReelDetailData.FileItem) m_adapter.getItem(holder.getPosition());
						logger.info("img_del=" + img_del + ", count=" + m_adapter.getCount());
						//如果只剩最后一个了
						if (m_adapter.getCount() == 1) {
							if (img_del != null && (StringUtils.NotEmpty(img_del.picfilename) || StringUtils.NotEmpty(img_del.videofilename) || StringUtils.NotEmpty(img_del.content))) {
								m_adapter.remove(img_del);
								m_adapter.add(new ReelDetailData.FileItem("", "", false, "", "", -1));
							}
						} else {
							m_adapter.remove(img_del);
						}
						m_adapter.notifyDataSetChanged();
					}
				});

				//添加
				holder.setOnClickListener(R.id.iv_add, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Remembers the row so onActivityResult knows where the picked media goes.
						m_current_sel_img_pos = holder.getPosition();
						proc_show_img_menu();
					}
				});

				//步骤中图片
				holder.setOnClickListener(R.id.iv_img, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ReelDetailData.FileItem fileItem = (ReelDetailData.FileItem) m_adapter.getItem(holder.getPosition());
						if (fileItem != null) {
							switch (fileItem.type) {
								case 5://图片
								{
									// Builds a gallery from every row with a picture, turning
									// server names into URLs, then opens the viewer at the tapped
									// picture; the search accepts an exact match for a local path
									// or a URL containing the server name, and falls back to index
									// 0 when nothing matches.
									if(m_adapter.getCount() != 0){
										List<String> img_list = new ArrayList<>();
										for(int i = 0;i < m_adapter.getCount();i++){
											ReelDetailData.FileItem file_item = (ReelDetailData.FileItem) m_adapter.getItem(i);
											if(file_item != null && StringUtils.NotEmpty(file_item.picfilename)){
												String picname = file_item.picfilename;
												if(!picname.startsWith("/storage")){
													picname = mapp.getImageURL(picname);
												}
												img_list.add(picname);
											}
										}
										if(img_list.size() != 0){
											String[] imgs = img_list.toArray(new String[img_list.size()]);
											int pic_index = 0;
											if(imgs.length != 0){
												for(int i = 0;i < imgs.length;i++){
													if(fileItem.picfilename.equals(imgs[i]) || imgs[i].contains(fileItem.picfilename)){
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
								}
								case 7//视频
								:{
									// Playback needs a connection; on WiFi it starts at once, on
									// other networks the user confirms first.
									final String fileurl = fileItem.videofilename;
									if(StringUtils.NotEmpty(fileurl)){
										ConnMan connMan = new ConnMan(_context_);
										if(mapp.isConnected()){
											if(connMan.isWifiConnected()){
												player_video(fileurl);
											}else{
												AlertDialog dialog = new AlertDialog.Builder(_container_).setMessage("当前非WiFi连接，确定要继续播放吗？")
														.setPositiveButton("确定", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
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
										}else{
											toast("请检查网络连接");
										}
									}else{
										toast("视频不存在");
									}
									break;
								}
							}

						}
					}
				});

					//添加新的空白项
				holder.setOnClickListener(R.id.iv_add_new_img, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Adding is refused while any row lacks a picture, a video thumbnail and
						// text, so at most one blank row exists; the initial placeholder counts as
						// blank until it is filled.
						if (m_adapter.getCount() != 0) {
							for (int i = 0; i < m_adapter.getCount(); i++) {
								ReelDetailData.FileItem file_item = (ReelDetailData.FileItem) m_adapter.getItem(i);
								if (file_item != null && StringUtils.IsEmpty(file_item.picfilename)
										&& StringUtils.IsEmpty(file_item.videopicfilename)
										&& StringUtils.IsEmpty(file_item.content)) {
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
		this.m_listview.setAdapter(m_adapter);
		this.m_adapter.notifyDataSetChanged();

		//分类
		String cata_hint_prefix = getString(R.string.reel_edit_catas) + " ";
		String cata_hint_suffix = getString(R.string.reel_edit_catas_hint);
		// A plain TextView, so render_hint sets the styled string as its text rather than as a
		// hint.
		render_hint(cata_hint_prefix, cata_hint_suffix, R.color.reel_edit_color2, R.color.reel_edit_color1, m_tv_cats);
		m_catas = new ArrayList<>();
		// Highlight colors are applied only once a category is selected; until then each cell
		// keeps the look given by its layout.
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
		this.m_gv_catas.setAdapter(m_catas_adapter);

		//自定义标签
		m_tags = new ArrayList<>();
		// The tag list keeps one row with an empty name that renders as the add button; every
		// named tag renders with a delete icon instead.
		m_tags.add(new ReelDetailData.TagItem("", false));
		m_tags_adapter = new ZuvAdapter<ReelDetailData.TagItem>(_context_, m_tags, R.layout.activity_reel_edit_tag_item) {
			@Override
			public void convert(ZuvViewHolder holder, ReelDetailData.TagItem tag) {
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
				//添加
				holder.setOnClickListener(R.id.iv_add_new, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tag choices depend on the category, so the picker needs one; it receives
						// the named tags already chosen and the category id, and the tag adapter
						// is replaced when a RefreshReelEvent with flag 1 arrives.
						if (m_reel_cat == null) {
							toast("请先选择分类");
						} else {
							//已存在的标签
							ArrayList<ReelDetailData.TagItem> tags = new ArrayList<ReelDetailData.TagItem>();
							for (int i = 0; i < m_tags_adapter.getCount(); i++) {
								ReelDetailData.TagItem tag_item = (ReelDetailData.TagItem) m_tags_adapter.getItem(i);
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

				//删除
				holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes by position; the empty add row hides its delete icon, so it
						// cannot be removed here.
						m_tags_adapter.remove(holder.getPosition());
						m_tags_adapter.notifyDataSetChanged();
					}
				});
			}
		};
		this.m_gv_tags.setAdapter(m_tags_adapter);

		//年级
		m_grades = new ArrayList<>();
		// Same empty-row convention as tags: the empty string renders as the add button.
		m_grades.add("");
		m_grades_adapter = new ZuvAdapter<String>(_context_, m_grades, R.layout.activity_reel_edit_tag_item) {
			@Override
			public void convert(ZuvViewHolder holder, String s) {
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

				//添加
				holder.setOnClickListener(R.id.iv_add_new, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike tags, the grade picker does not require a category; it gets the
						// named grades already chosen, and flag 2 refresh events replace the grade
						// adapter.
						ArrayList<String> grades = new ArrayList<String>();
						for (int i = 0; i < m_grades_adapter.getCount(); i++) {
							String grade_item = (String) m_grades_adapter.getItem(i);
							if (StringUtils.NotEmpty(grade_item)) {
								grades.add(grade_item);
							}
						}
						Intent intent = new Intent(_context_, CReelGradesActivity.class);
						intent.putStringArrayListExtra("grades", grades);
						startActivity(intent);
					}
				});

				//删除
				holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_grades_adapter.remove(holder.getPosition());
						m_grades_adapter.notifyDataSetChanged();
					}
				});
			}
		};
		this.m_gv_grades.setAdapter(m_grades_adapter);
	}

	@Override
	public void post() {
		// Existing data loads only when editing with a positive doc id, while categories load in
		// every case. Both results redraw the category grid, so the selected highlight appears
		// whichever request finishes last.
		if (!m_assignment_is_new && m_doc_id > 0) {//加载已有作业数据
			execute_getAssignment(m_doc_id);
		}
		execute_catspager();
	}

	@Override
	public void _destroy() {
		// Clears and drops the three list adapters, cancels all four request tasks and dismisses
		// the progress dialog if it is showing, which also runs its bookkeeping clear.
		super._destroy();
		m_adapter.clear();
		m_tags_adapter.clear();
		m_grades_adapter.clear();
		m_adapter = null;
		m_tags_adapter = null;
		m_grades_adapter = null;
		destroy_getassignment();
		destroy_pubassignment();
		destroy_updateassigment();
		destroy_catspager();
		if (m_progress_dialog != null && m_progress_dialog.isShowing()) {
			m_progress_dialog.dismiss();
			m_progress_dialog = null;
		}
	}

	@Override
	public void cancel_loaddata() {
		// Cancels the same four request tasks as teardown without touching the adapters or the
		// dialog.
		destroy_getassignment();
		destroy_pubassignment();
		destroy_updateassigment();
		destroy_catspager();
	}

	/**
	 * Runs a HEAD request on a separate thread without following redirects, because the redirect
	 * target is what gets played. Status 404 or 500 and IO failures post the error message, 301 or
	 * 302 post the move message with the Location header, and any other status posts nothing.
	 * Without an active connection it posts message 20481.
	 */
	private void validHeader(final String url) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				final ConnMan connman = new ConnMan(_context_);
				if (!connman.isActiveAvailable()) {
					_handler_.obtainMessage(20481).sendToTarget();
				} else {
					try {
						IHttpConn.Response response = HttpConn.connect(url).followRedirects(false).head();
						int status = response.statusCode();
						if (status == 404 || status == 500) {
							_handler_.obtainMessage(PREHTTP_CALLBACK_MSG_ERROR).sendToTarget();
						} else if (status == 301 || status == 302) {
							String url = response.header("Location");
							logger.info("url location=" + url);
							_handler_.obtainMessage(PREHTTP_CALLBACK_MSG_MOVE, url).sendToTarget();
						}
					} catch (IOException ex) {
						_handler_.obtainMessage(PREHTTP_CALLBACK_MSG_ERROR).sendToTarget();
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * 视频播放
	 * @param fileurl
	 */
	private void player_video(String fileurl) {
		// Local files under /storage/ go straight to a video viewer; on Android N and later a
		// FileProvider content URI with a read grant is used because file URIs may not be shared
		// with other apps there. Server videos are first checked by validHeader.
		if(fileurl.startsWith("/storage/")){//本地播放
			File file = new File(fileurl);
			Uri uri;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uri = FileProvider.getUriForFile(CAssignmentEditActivity.this, getPackageName() + ".fileprovider", file);
			}else{
				uri = Uri.fromFile(file);
			}
			intent.setDataAndType(uri, "video/*");
			startActivity(intent);
		}else{//服务端播放
			validHeader(mapp.getVideoURL(fileurl));
		}
	}

	/**
	 * Styles hint text whose resources mark a span with asterisks. With both parts, text before
	 * the first * gets prefixcolor and size2, the first and last * are red, and the text between
	 * them gets suffixcolor and size1. E.g. prefix "Title " and suffix "*req*" give "Title *req*":
	 * 0 to 6 prefix style, 6 and 10 red, 7 to 10 suffix style. The branches that use a suffix need
	 * at least one * in the combined text.
	 */
	private void render_hint(String hint_prefix, String hint_suffix, int prefixcolor, int suffixcolor, TextView tv) {
		SpannableStringBuilder style_title = new SpannableStringBuilder(hint_prefix + hint_suffix);
		String str = style_title.toString();
		//前缀与后缀都存在
		if (StringUtils.NotEmpty(hint_prefix) && StringUtils.NotEmpty(hint_suffix)) {
			//颜色
			style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, prefixcolor)), 0, str.indexOf("*"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, R.color.red)), str.indexOf("*"), str.indexOf("*") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, R.color.red)), str.lastIndexOf("*"), str.lastIndexOf("*") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, suffixcolor)), str.indexOf("*") + 1, str.lastIndexOf("*"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			//字体大小
			style_title.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.reel_edit_text_size2)), 0, str.indexOf("*"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style_title.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.reel_edit_text_size1)), str.indexOf("*") + 1, str.lastIndexOf("*"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (StringUtils.NotEmpty(hint_prefix) && StringUtils.IsEmpty(hint_suffix)) {//前缀存在，后缀不存在
			//颜色
			style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, prefixcolor)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			//字体大小
			style_title.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.reel_edit_text_size2)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (StringUtils.IsEmpty(hint_prefix) && StringUtils.NotEmpty(hint_suffix)) {//前缀不存在，后缀存在
			//颜色
			style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, R.color.red)), str.indexOf("*"), str.indexOf("*") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, R.color.red)), str.lastIndexOf("*"), str.lastIndexOf("*") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context_, suffixcolor)), str.indexOf("*") + 1, str.lastIndexOf("*"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			//字体大小
			style_title.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.reel_edit_text_size1)), str.indexOf("*") + 1, str.lastIndexOf("*"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// EditTexts receive the styled string as their hint, other TextViews as their text.
		if (tv instanceof EditText) {
			tv.setHint(style_title);
		} else {
			tv.setText(style_title);
		}
	}

	/**
	 * 返回时，若编辑的内容与原来的内容不同，弹框提示用户是否放弃当前的编辑
	 */
	private void proc_back() {
		//编辑后内容
		String new_title = m_et_title.getText().toString();
		String new_summary = m_et_summary.getText().toString();

		//未对作业进行任何编辑，直接返回
		if (StringUtils.equalsIgnoreCase(new_title, m_old_title)
				&& StringUtils.equalsIgnoreCase(new_summary, m_old_summary)
				&& !isImgsChg(m_img_list, m_old_imgs)
				&& !isTagsChg(m_tags, m_old_tags)
				&& !isGradesChg(m_grades, m_old_grades)
				&& !isCatChg(m_reel_cat,m_old_reel_cat)
				) {
			// Title and summary are compared ignoring case, so changing only letter case there
			// counts as unchanged and leaves at once.
			finish();
			return;
		}

		//对作业标题/简介/图片编辑后，对其直接返回
		AlertDialog dialog = new AlertDialog.Builder(_container_).setTitle("是否放弃？")
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog1,
									int which) {
								dialog1.dismiss();
							}

						})
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						}).create();
		dialog.show();
	}

	/**
	 * 判断图片,视频,内容是否有变化
	 *
	 * @param news 修改后的数据
	 * @param olds 原始数据
	 * @return
	 */
	private boolean isImgsChg(List<ReelDetailData.FileItem> news, List<ReelDetailData.FileItem> olds) {
		// Checks size, then membership, then position by position, all through FileItem.equals;
		// reordering the same rows therefore counts as a change, e.g. A,B against B,A fails at
		// position 0.
		if (news.size() != olds.size()) {
			return true;
		} else {
			for (ReelDetailData.FileItem new_img : news) {
				if (!olds.contains(new_img)) {
					return true;
				}
			}
			for (int i = 0; i < news.size(); i++) {
				ReelDetailData.FileItem new_img = news.get(i);
				ReelDetailData.FileItem old_img = olds.get(i);
				if (!new_img.equals(old_img)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 判断标签是否有变化
	 *
	 * @param news 修改后的数据
	 * @param olds 原始数据
	 * @return
	 */
	private boolean isTagsChg(List<ReelDetailData.TagItem> news, List<ReelDetailData.TagItem> olds) {
		// Only size and membership are checked, so reordering tags does not count as a change.
		if (news.size() != olds.size()) {
			return true;
		} else {
			for (ReelDetailData.TagItem new_tag : news) {
				if (!olds.contains(new_tag)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 判断年级是否有变化
	 *
	 * @param news 修改后的数据
	 * @param olds 原始数据
	 * @return
	 */
	private boolean isGradesChg(List<String> news, List<String> olds) {
		// Same size-and-membership check as for tags, on grade strings.
		if (news.size() != olds.size()) {
			return true;
		} else {
			for (String new_str : news) {
				if (!olds.contains(new_str)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 判断分类是否有变化
	 * @param new_cat 修改后的数据
	 * @param old_cat 原始数据
	 * @return
	 */
	private boolean isCatChg(PskbCatalogData.Item new_cat,PskbCatalogData.Item old_cat){
		// Reports a change only when both categories are set and differ; a null on either side
		// counts as unchanged, so on a new form picking a category alone does not bring up the
		// discard prompt.
		if(new_cat != null && old_cat != null){
			if(!new_cat.equals(old_cat)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 打开选择图片/视频界面
	 */
	private void proc_show_img_menu() {
		// Passes the number of rows other than one (count minus one) and this class's name, and
		// uses request code 4, which onActivityResult checks.
		Intent intent = new Intent(_context_, CReelChgImgActivity.class);
		intent.putExtra("current_img_count", m_adapter.getCount() - 1);
		intent.putExtra("class_from", getClass().getName());
		startActivityForResult(intent, 4);
	}

	/**
	 * 作业发布
	 */
	private void proc_to_pub() {
		// mapp.isConnected gates publishing; WiFi publishes at once, other networks ask the user
		// first.
		ConnMan connMan = new ConnMan(_context_);
		if (mapp.isConnected()) {
			if (connMan.isWifiConnected()) {
				proc_pub();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(_container_).setMessage("当前非WiFi连接，可能需要消耗流量，确定发布吗？")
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


	private List<SmartFile> m_upload_files = new ArrayList<>();
	private Map<String, SmartFile> m_upload_map = new HashMap<>();

	/**
	 * 数据提交
	 */
	private void proc_pub() {
		// Clears upload bookkeeping and the failure flag left from any earlier attempt before
		// validating.
		if (m_upload_map != null) {
			m_upload_map.clear();
		}
		if (m_upload_files != null) {
			m_upload_files.clear();
		}
		m_has_pub_failed = false;
		//收起键盘
		if (m_et_current_txt != null) {
			m_imm.hideSoftInputFromWindow(m_et_current_txt.getWindowToken(), 0);
		}
		//标题
		m_pub_title = m_et_title.getText().toString();
		// The title must be non-empty and at least 4 characters long; e.g. a 3-character title is
		// rejected with a toast.
		if (StringUtils.IsEmpty(m_pub_title)) {
			toast("请填写作品标题");
			return;
		} else if(m_pub_title.length() < 4){
			toast("作品标题不能少于4个字");
			return;
		}

		//简介
		m_pub_summary = m_et_summary.getText().toString();
		if (StringUtils.IsEmpty(m_pub_summary)) {
			toast("请填写作品简介或材料");
			return;
		}

		//步骤与图片
		m_pub_files = new ArrayList<>();
		for (int i = 0; i < m_adapter.getCount(); i++) {
			ReelDetailData.FileItem fileItem = (ReelDetailData.FileItem) m_adapter.getItem(i);
			if (StringUtils.NotEmpty(fileItem.picfilename) || StringUtils.NotEmpty(fileItem.videofilename) || StringUtils.NotEmpty(fileItem.content)) {
				m_pub_files.add(new ReelDetailData.FileStepItem(fileItem.picfilename, fileItem.content, fileItem.iscover, fileItem.videofilename));
			}
		}

		//自定义标签
		m_pub_tags = new ArrayList<>();
		for (int i = 0; i < m_tags_adapter.getCount(); i++) {
			if (StringUtils.NotEmpty(((ReelDetailData.TagItem) m_tags_adapter.getItem(i)).getTagname())) {
				m_pub_tags.add(((ReelDetailData.TagItem) m_tags_adapter.getItem(i)).getTagname());
			}
		}

		//年级
		m_pub_grades = new ArrayList<>();
		for (int i = 0; i < m_grades_adapter.getCount(); i++) {
			if (StringUtils.NotEmpty(m_grades_adapter.getItem(i))) {
				m_pub_grades.add(m_grades_adapter.getItem(i));
			}
		}


		//分类
		if (m_reel_cat == null) {
			toast("请选择分类");
			return;
		}
		m_pub_cats = new ArrayList<>();
		m_pub_cats.add(m_reel_cat.getName());

		//数据提交
		m_progress_dialog.show();
		m_btn_pub.setEnabled(false);
		m_btn_pub.setBackgroundColor(ContextCompat.getColor(_context_,R.color.reel_edit_color1));
		if (m_adapter != null) {
			m_upload_files.clear();
			for (int i = 0; i < m_adapter.getCount(); i++) {
				ReelDetailData.FileItem item = (ReelDetailData.FileItem) m_adapter.getItem(i);
				// Placeholder rows of type -1 are skipped, as is any row whose picture and video
				// are each empty, not under /storage/, or missing on disk. E.g. a type 5 row
				// holding a server name is skipped, while one holding an existing /storage/ path
				// is queued.
				if(item == null || item.type == -1){
					continue;
				}
				String img_path = item.picfilename;
				String video_path = item.videofilename;
				//只上传本地存在的文件
				if((!StringUtils.NotEmpty(img_path) || (!img_path.startsWith("/storage/") || !new File(img_path).exists())) && (!StringUtils.NotEmpty(video_path) || (!video_path.startsWith("/storage/") || !new File(video_path).exists()))){
					continue;
				}
				// Each task is keyed by its task id in m_upload_map so that result events can be
				// matched back; Reserved1 holds the row type.
				switch (item.type){
					case 5//图片
							:{
						SmartFile smartfileu = new SmartFile(getClass(), m_uploadurl, item.picfilename);
						smartfileu.setFileType("image");
						smartfileu.setNeedCompress(true);
						smartfileu.setReserved1(5);
						smartfileu.setReserved2(1);
						m_upload_files.add(smartfileu);
						m_upload_map.put(smartfileu.getTaskId(), smartfileu);
						break;
					}
					case 7//视频
							:{
						SmartFile smartfileu = new SmartFile(getClass(), m_uploadurl, item.videofilename);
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
			// With files to upload, the request waits for the upload-finished message; with none
			// it is sent right away.
			if (m_upload_files.size() != 0) {
				SmartFile[] files = new SmartFile[m_upload_files.size()];
				postEvent(new FileUploadProduceEvent(m_upload_files.toArray(files)));
			} else {
				if(m_assignment_is_new){//新建发布作业
					if (m_adapter.getCount() != 0) {
						// Keeps rows with a server picture, a server video or any text; a row
						// whose media is only a local path is kept only through its text, with
						// that path still in it.
						m_pub_files.clear();
						for (int i = 0; i < m_adapter.getCount(); i++) {
							ReelDetailData.FileItem item_file = (ReelDetailData.FileItem) m_adapter.getItem(i);
							if (item_file != null && (StringUtils.NotEmpty(item_file.picfilename) && !item_file.picfilename.startsWith("/storage/")
									|| StringUtils.NotEmpty(item_file.videofilename) && !item_file.videofilename.startsWith("/storage/")
									|| StringUtils.NotEmpty(item_file.content))) {
								m_pub_files.add(new ReelDetailData.FileStepItem(item_file.picfilename, item_file.content, item_file.iscover, item_file.videofilename));
							}
						}
					}
					execute_pubassignment(m_pub_title, m_pub_summary, m_pub_cats, m_pub_files, m_pub_tags, m_pub_grades, m_assignment_id);
				}else{//编辑发布作业
					// Same row selection as the create branch, then sent as an update of the
					// existing document.
					m_pub_files.clear();
					for (int i = 0; i < m_adapter.getCount(); i++) {
						ReelDetailData.FileItem item_file = (ReelDetailData.FileItem) m_adapter.getItem(i);
						if ((item_file != null
								&& (StringUtils.NotEmpty(item_file.picfilename) && !item_file.picfilename.startsWith("/storage/")
								|| StringUtils.NotEmpty(item_file.videofilename) && !item_file.videofilename.startsWith("/storage/")))
								|| StringUtils.NotEmpty(item_file.content)) {
							m_pub_files.add(new ReelDetailData.FileStepItem(item_file.picfilename, item_file.content, item_file.iscover, item_file.videofilename));
						}
					}
					execute_updateassigment(m_pub_title, m_pub_summary, m_pub_cats, m_pub_files, m_pub_tags, m_pub_grades, m_assignment_id,m_doc_id);
				}
			}

		} else {
			toast("上传失败");
			if (m_progress_dialog != null && m_progress_dialog.isShowing()) {
				m_progress_dialog.dismiss();
			}
		}
	}

	/*=================================标题栏点击事件================================*/
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		// Shared by the publish button and both title bar buttons; clicks on the right title bar
		// button match no case here and do nothing.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_pub://发布
				{
					proc_to_pub();
					break;
				}
				case R.id.title_left_btn://左上角返回
				{
					proc_back();
					break;
				}
			}
		}
	};

	/*=================================渲染（主线程）================================*/
	private ViewRenderHandlerListener handlerlistener = new ViewRenderHandlerListener() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case PREHTTP_CALLBACK_MSG_ERROR: {
					toast("无法播放此视频文件");
					break;
				}
				case PREHTTP_CALLBACK_MSG_MOVE: {
					// The redirect target arrives as message.obj; a missing or non-string value is
					// ignored.
					if(message.obj == null){
						break;
					}
					if(!(message.obj instanceof String)){
						break;
					}
					String path = (String)message.obj;
					// A /storage/ path is played from disk when the file still exists, using the
					// same FileProvider rule as player_video; any other value is handed to a video
					// viewer as a URI.
					if(path.startsWith("/storage/")){
						File file = new File(path);
						if(file.exists()){
							Uri uri = null;
							Intent intent = new Intent(Intent.ACTION_VIEW);
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								uri = FileProvider.getUriForFile(CAssignmentEditActivity.this, getPackageName() + ".fileprovider", file);
							}else{
								uri = Uri.fromFile(new File(path));
							}
							intent.setDataAndType(uri, "video/*");
							CAssignmentEditActivity.this.startActivity(intent);
						}else{
							toast("该视频已不存在");
						}
					}else{
						String prehttp_suc_url = path;
						Uri uri = Uri.parse(prehttp_suc_url);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "video/*");
						CAssignmentEditActivity.this.startActivity(intent);
					}
					break;
				}
				// Reached when every upload succeeded and also on the first result event that is
				// not a success for this screen's tasks; m_has_pub_failed tells the two apart, and
				// the upload bookkeeping is cleared either way.
				case HANDLER_UPLOAD_FINISED:
				{
					if(m_progress_dialog != null && m_progress_dialog.isShowing()){
						m_progress_dialog.dismiss();
					}
					m_btn_pub.setEnabled(true);
					m_btn_pub.setBackgroundColor(ContextCompat.getColor(_context_,R.color.reel_edit_color3));
					if (m_has_pub_failed) {
						toast("您有文件上传失败，请尝试重新发布");
					} else {
						logger.info("发布作业");
						if(m_pub_files != null){
							m_pub_files.clear();
							for (int i = 0; i < m_adapter.getCount(); i++) {
								ReelDetailData.FileItem item_file = (ReelDetailData.FileItem) m_adapter.getItem(i);
								// After uploads, local paths have been replaced by server ids.
								// This rebuild keeps rows with server media or any text.
								if (item_file != null && (StringUtils.NotEmpty(item_file.picfilename) && !item_file.picfilename.startsWith("/storage/")
										|| StringUtils.NotEmpty(item_file.videofilename) && !item_file.videofilename.startsWith("/storage/")
										|| StringUtils.NotEmpty(item_file.content))) {
									m_pub_files.add(new ReelDetailData.FileStepItem(item_file.picfilename, item_file.content, item_file.iscover, item_file.videofilename));
								}
							}
						}
						// Dismissing the progress dialog above has already re-enabled the publish
						// button, so the request is sent without the dialog showing.
						if (m_assignment_is_new) {
							execute_pubassignment(m_pub_title, m_pub_summary, m_pub_cats, m_pub_files, m_pub_tags, m_pub_grades, m_assignment_id);
						} else {
							execute_updateassigment(m_pub_title, m_pub_summary, m_pub_cats, m_pub_files, m_pub_tags, m_pub_grades, m_assignment_id,m_doc_id);
						}
					}
					if(m_upload_files != null){
						m_upload_files.clear();
					}
					if(m_upload_map != null){
						m_upload_map.clear();
					}
					break;
				}
			}
		}
	};


	/*===============================发布================================*/
	private boolean m_has_pub_failed = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same discard check as the title bar button; a repeat count of 0 ignores
		// auto-repeat from holding the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			proc_back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 comes from proc_show_img_menu; result code 1 carries device images, 2
		// chosen videos and 3 a camera photo.
		if (requestCode == 4) {
			switch (resultCode) {
				case 1://手机中添加照片
				{
					if (data != null) {
						ArrayList<String> imgs = data.getStringArrayListExtra("sysimgs");
						if (imgs != null && imgs.size() > 0) {
							// Only paths that still exist are used. The first fills the tapped row
							// and the rest are inserted after it; e.g. picking x, y and z with the
							// tapped row at 2 sets row 2 to x and inserts y at 3 and z at 4.
							List<String> exist_imgs = new ArrayList<>();
							for (String img : imgs) {
								if (new File(img).exists()) {
									exist_imgs.add(img);
								}
							}

							if (exist_imgs.size() != 0) {
								//添加到作品图片列表
								for (int i = 0; i < exist_imgs.size(); i++) {
									if (i == 0) {
										ReelDetailData.FileItem file_item = (ReelDetailData.FileItem) m_adapter.getItem(m_current_sel_img_pos);
										file_item.picfilename = exist_imgs.get(i);
										file_item.type = 5;
									} else {
										m_adapter.add(m_current_sel_img_pos + i, new ReelDetailData.FileItem(exist_imgs.get(i), "", false, "", "", 5));
									}
								}
								m_adapter.notifyDataSetChanged();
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
				}
				case 2:{
					if(data != null){
						 // The first video replaces the tapped row's media and clears its picture,
						 // and further videos are inserted after it; a video without a thumbnail
						 // gets the text icon_res_default as its thumbnail name.
						 ArrayList<CVideosChooserActivity.VideoItem> videos = data.getParcelableArrayListExtra("videos");
						 if(videos != null && videos.size() != 0){
							 for(int i = 0;i < videos.size();i++){
								 CVideosChooserActivity.VideoItem videoItem = videos.get(i);
								 if(videoItem != null){
									 if(i == 0){
										 ReelDetailData.FileItem fileItem = (ReelDetailData.FileItem) m_adapter.getItem(m_current_sel_img_pos);
										 fileItem.picfilename = "";
										 fileItem.videopicfilename = videoItem.getVideo_thumb_path();
										 fileItem.videofilename = videoItem.getVideo_path();
										 fileItem.type = 7;
									 }else{
										 m_adapter.add(m_current_sel_img_pos+ i,new ReelDetailData.FileItem("","",false,StringUtils.NotEmpty(videoItem.getVideo_thumb_path()) ? videoItem.getVideo_thumb_path() : "icon_res_default",videoItem.getVideo_path(),7));
									 }
								 }
							 }
							m_adapter.notifyDataSetChanged();
						 }
					}
					break;
				}
				/*
				 * 拍照
				 */
				case 3: {
					if (data != null) {
						String takepic = data.getStringExtra("takepic");
						// Skips when the remembered position is past the end of the list.
						if (m_current_sel_img_pos < m_adapter.getCount()) {
							ReelDetailData.FileItem fileItem = (ReelDetailData.FileItem) m_adapter.getItem(m_current_sel_img_pos);
							fileItem.picfilename = takepic;
							fileItem.type = 5;
							m_adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	private AsyncTask<Object, Void, ReelPubResult> task_pubassignment;
	/**
	 * preload unpacks the seven execute arguments in their fixed order and throws ZuvException for
	 * any other count; loading builds and posts the request; render closes the dialog and handles
	 * the result.
	 */
	private Listener<ReelPubResult> lstn_pubassignment = new Listener<ReelPubResult>() {
		private String _title_;
		private String _summary_;
		private long _assignmentid_;
		private List<String> _cats_;
		private List<String> _tags_;
		private List<String> _grades_;
		private List<ReelDetailData.FileStepItem> _files_;

		@Override
		public void preload(Object... params) throws ZuvException {
			if(params != null && params.length == 7){
				this._title_ = (String) params[0];
				this._summary_ = (String) params[1];
				this._cats_ = (List<String>) params[2];
				this._files_ = (List<ReelDetailData.FileStepItem>) params[3];
				this._tags_ = (List<String>) params[4];
				this._grades_ = (List<String>) params[5];
				this._assignmentid_ = (long) params[6];
			}else{
				throw new ZuvException("参数错误.",16);
			}

			// The cover flag follows list order: index 0 becomes the cover and all others are
			// cleared, so moving a step to the top changes the cover.
			for(int i = 0;i < _files_.size();i++){
				_files_.get(i).iscover = i == 0;
			}
		}

		@Override
		public ReelPubResult loading() throws ZuvException {
			// Sends assignmentid, title and cats in every request and leaves out brief, steps,
			// tags and grades when they are empty; the map is posted as JSON.
			final String _url = mapp.getApisURL("/showfield/posts");
			Map<String,Object> _para_ = new TreeMap<>();
			_para_.put("assignmentid",_assignmentid_);
			_para_.put("title",_title_);
			if(StringUtils.NotEmpty(_summary_)){
				_para_.put("brief",_summary_);
			}
			if(_files_.size() != 0){
				_para_.put("steps",_files_);
			}
			_para_.put("cats",_cats_);
			if(_tags_.size() != 0){
				_para_.put("tags",_tags_);
			}
			if(_grades_.size() != 0){
				_para_.put("grades",_grades_);
			}
			final ProviderCaller<ReelPubResult> caller = mapp.getCaller();
			return caller.post_json(_url,_para_,ReelPubResult.class);
		}

		@Override
		public void render(ReelPubResult result) {
			// Success needs a non-zero postid; the id is then kept, the mode switches to update,
			// the snapshot is refreshed and the activity finishes. A failed result shows the
			// server description, and a null result only re-enables the button.
			if(m_progress_dialog != null && m_progress_dialog.isShowing()){
				m_progress_dialog.dismiss();
			}
			m_btn_pub.setEnabled(true);
			m_btn_pub.setBackgroundColor(ContextCompat.getColor(_context_,R.color.reel_edit_color3));
			if(result != null){
				if(!result.isSuccess()){
					toast("保存失败：" + result.getDescription());
				}else{
					if(result.getData() != null){
						logger.debug("postid=" + result.getData().getPostid());
						if(result.getData().getPostid() != 0){
							UIToast.showToastLong(CAssignmentEditActivity.this,"发布成功");
							m_doc_id = result.getData().getPostid();
							m_assignment_is_new = false;
							set_olds();
							finish();
						}
					}
				}
			}
		}
	};

	private AsyncTask<Object, Void, ReelPubResult> task_updateassigment;
	/**
	 * Works like the create listener but takes eight arguments, the last being the doc id used in
	 * the URL, and also toasts any error message.
	 */
	private Listener<ReelPubResult> lstn_updateassignment = new Listener<ReelPubResult>() {
		private String _title_;
		private String _summary_;
		private long _assignment_id;
		private long _doc_id;
		private List<String> _cats_;
		private List<String> _tags_;
		private List<String> _grades_;
		private List<ReelDetailData.FileStepItem> _files_;

		@Override
		public void preload(Object... params) throws ZuvException {
			if(params != null && params.length == 8){
				this._title_ = (String) params[0];
				this._summary_ = (String) params[1];
				this._cats_ = (List<String>) params[2];
				this._files_ = (List<ReelDetailData.FileStepItem>) params[3];
				this._tags_ = (List<String>) params[4];
				this._grades_ = (List<String>) params[5];
				this._assignment_id = (long) params[6];
				this._doc_id = (long)params[7];
			}else{
				throw new ZuvException("参数错误.",16);
			}

			for(int i = 0;i < _files_.size();i++){
				_files_.get(i).iscover = i == 0;
			}
		}

		@Override
		public ReelPubResult loading() throws ZuvException {
			// Updates through PUT on the post's own path; e.g. doc id 42 gives
			// /showfield/posts/42.
			final String _url = mapp.getApisURL("/showfield/posts/" + _doc_id);
			Map<String,Object> _para_ = new TreeMap<>();
			_para_.put("assignmentid",_assignment_id);
			_para_.put("title",_title_);
			if(StringUtils.NotEmpty(_summary_)){
				_para_.put("brief",_summary_);
			}
			if(_files_.size() != 0){
				_para_.put("steps",_files_);
			}
			_para_.put("cats",_cats_);
			if(_tags_.size() != 0){
				_para_.put("tags",_tags_);
			}
			if(_grades_.size() != 0){
				_para_.put("grades",_grades_);
			}
			final ProviderCaller<ReelPubResult> caller = mapp.getCaller();
			return caller.put_json(_url,_para_,ReelPubResult.class);
		}

		@Override
		public void render(ReelPubResult result) {
			if(m_progress_dialog != null && m_progress_dialog.isShowing()){
				m_progress_dialog.dismiss();
			}
			m_btn_pub.setEnabled(true);
			m_btn_pub.setBackgroundColor(ContextCompat.getColor(_context_,R.color.reel_edit_color3));
			if(result != null){
				if(!result.isSuccess()){
					toast("保存失败：" + result.getDescription());
				}else{
					if(result.getData() != null){
						logger.debug("postid=" + result.getData().getPostid());
						if(result.getData().getPostid() != 0){
							// On success the screen closes without changing the mode or doc id,
							// unlike the create path.
							toast("保存成功");
							set_olds();
							finish();
						}
					}
				}
			}
		}

		@Override
		public void error(int status, String message) {
			// Runs the base error handling, then shows the message as a toast.
			super.error(status, message);
			toast(message);
		}
	};

	protected void execute_pubassignment(String title, String summary, List<String> cats, List<ReelDetailData.FileStepItem> files, List<String> tags, List<String> grades, long assignmentid){
		// Argument order must match preload's indexes; the id is boxed to Long so it fits the
		// Object varargs, and preload's cast unboxes it.
		task_pubassignment =  new ProviderConnector<ReelPubResult>(_context_,lstn_pubassignment).execute(title,summary,cats,files,tags,grades,(Long)assignmentid);
	}

	/**
	 * Does nothing when no task has been started.
	 */
	protected void destroy_pubassignment(){
		if(task_pubassignment != null) {
			task_pubassignment.cancel(true);
		}
	}

	protected void execute_updateassigment(String title, String summary, List<String> cats, List<ReelDetailData.FileStepItem> files, List<String> tags, List<String> grades, long assignment_id, long doc_id){
		// Same ordering contract as the create call, with the doc id as the eighth argument.
		task_updateassigment =  new ProviderConnector<ReelPubResult>(_context_,lstn_updateassignment).execute(title,summary,cats,files,tags,grades,(Long)assignment_id,(Long)doc_id);
	}

	protected void destroy_updateassigment(){
		if(task_updateassigment != null){
			task_updateassigment.cancel(true);
		}
	}

	private AsyncTask<Object, Void, ReelDetailResult> task_getassignment_doc;
	/**
	 * 获取作品详情
	 * - 基本信息：标题、简介
	 * - 分类信息：年级（标签），分类，自定义标签
	 * - 步骤：图片
	 */
	private Listener<ReelDetailResult> lstn_getassignment= new Listener<ReelDetailResult>() {
		// Post id passed to execute_getAssignment, read by loading.
		private long _assignment_doc_id_;

		@Override
		public void preload(Object... params) throws ZuvException {
			if(params != null && params.length == 1){
				this._assignment_doc_id_ = (long) params[0];
			}else{
				throw new ZuvException("参数错误.",16);
			}
		}

		@Override
		public ReelDetailResult loading() throws ZuvException {
			// Loads the post's editable fields by postid with a GET.
			final String _url = mapp.getApisURL("/showfield/editpost");
			Map<String,Object> _params = new TreeMap<>();
			_params.put("postid",_assignment_doc_id_);
			final ProviderCaller<ReelDetailResult> caller = mapp.getCaller();
			return caller.get(_url,_params,ReelDetailResult.class);
		}

		@Override
		public void render(ReelDetailResult result) {
			if(result != null){
				// An invalid token triggers logout instead of filling the form.
				if(this.isTokenInvalid(result)){//token非法，需要重新登录
					_execute_logout();
				}else{
					if (!result.isSuccess()) {
						this.message(result.getDescription());
					} else {
						ReelDetailData data = result.getData();
						if(data != null){
							//分类
							m_reel_cat = data.basecat;
							// Current and original category point to the same object, so no
							// category change is seen until the user picks another.
							m_old_reel_cat = data.basecat;
							m_catas_adapter.notifyDataSetChanged();
							//标题
							m_et_title.setText(data.title);
							m_old_title = data.title;
							//简介
							m_et_summary.setText(data.brief);
							m_old_summary = data.brief;

							//步骤/图片
							List<ReelDetailData.FileItem> steps = data.steps;
							// Type follows the media present, video before picture, and null names
							// become empty strings so later string checks see empty values rather
							// than null. A row flagged as cover moves to the front; e.g. A,
							// B(cover), C become B, A, C.
							if(steps != null && steps.size() != 0){
								final List<ReelDetailData.FileItem> temp_items = new ArrayList<>();
								for(ReelDetailData.FileItem fileItem : steps){
									if(StringUtils.NotEmpty(fileItem.videofilename)){
										fileItem.type = 7;
									}else if(StringUtils.NotEmpty(fileItem.picfilename)){
										fileItem.type = 5;
									}
									fileItem.videofilename = StringUtils.NotEmpty(fileItem.videofilename) ? fileItem.videofilename : "";
									fileItem.videopicfilename = StringUtils.NotEmpty(fileItem.videopicfilename) ? fileItem.videopicfilename : "";
									fileItem.picfilename = StringUtils.NotEmpty(fileItem.picfilename) ? fileItem.picfilename : "";
									if(fileItem.iscover){
										temp_items.add(0,fileItem);
									}else{
										temp_items.add(fileItem);
									}
								}
								// The snapshot gets copies because text edits are written into the
								// adapter's own items; sharing the objects would make every edit
								// also change the snapshot.
								m_old_imgs.clear();
								for(ReelDetailData.FileItem fileItem : temp_items){
									m_old_imgs.add(new ReelDetailData.FileItem(fileItem.picfilename,fileItem.content,fileItem.iscover,fileItem.videopicfilename,fileItem.videofilename,fileItem.type));
								}
								m_adapter.replaceAll(temp_items);
								m_adapter.notifyDataSetChanged();
							}

							//标签
							List<ReelDetailData.TagItem> tags = data.taglist;
							if(tags != null){
								// An empty row is appended for the add button, and the same list
								// is given to both the snapshot and the adapter.
								tags.add(new ReelDetailData.TagItem("",false));
								m_old_tags = tags;
								m_tags_adapter.replaceAll(tags);
								m_tags_adapter.notifyDataSetChanged();
							}
							//年级
							List<String> grades = data.grades;
							if(grades != null){
								grades.add("");
								m_old_grades = grades;
								m_grades_adapter.replaceAll(grades);
								m_grades_adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	};

	protected void execute_getAssignment(long assignment_doc_id){
		// The id is boxed to Long to match preload's single-argument check.
		task_getassignment_doc =  new ProviderConnector<ReelDetailResult>(_context_,lstn_getassignment).execute((Long)assignment_doc_id);
	}

	protected void destroy_getassignment(){
		if(task_getassignment_doc != null) {
			logger.debug("runing : " + (task_getassignment_doc.getStatus() == AsyncTask.Status.RUNNING));
			task_getassignment_doc.cancel(true);
		}
	}

	/**
	 *  设置原始值
	 */
	private void set_olds(){
		// Refreshes the snapshot after a successful save. Only rows with a picture or video
		// thumbnail enter the image snapshot, cover first, and they are the adapter's own item
		// objects; tags and grades are copied in full, empty add rows included. Each list is
		// replaced only when its adapter is non-empty.
		m_old_title = m_et_title.getText().toString();
		m_old_summary = m_et_summary.getText().toString();
		if(m_adapter.getCount() != 0){
			List<ReelDetailData.FileItem> temp_items = new ArrayList<>();
			for(int i = 0;i < m_adapter.getCount();i++){
				ReelDetailData.FileItem file_item = (ReelDetailData.FileItem) m_adapter.getItem(i);
				if(file_item != null && (StringUtils.NotEmpty(file_item.picfilename) || StringUtils.NotEmpty(file_item.videopicfilename))){
					if(file_item.iscover){
						temp_items.add(0,file_item);
					}else{
						temp_items.add(file_item);
					}
				}
			}
			m_old_imgs = temp_items;
		}

		List<ReelDetailData.TagItem> temp_tags = new ArrayList<>();
		if(m_tags_adapter.getCount() != 0){
			for(int i = 0;i < m_tags_adapter.getCount();i++){
				temp_tags.add((ReelDetailData.TagItem)m_tags_adapter.getItem(i));
			}
			m_old_tags = temp_tags;
		}

		List<String> temp_grades = new ArrayList<>();
		if(m_grades_adapter.getCount() != 0){
			for(int i = 0;i < m_grades_adapter.getCount();i++){
				temp_grades.add((String)m_grades_adapter.getItem(i));
			}
			m_old_grades = temp_grades;
		}
	}

	private AsyncTask<Object, Void, PskbCatalogResult> task_catspager;
	/**
	 * 作品分类列表
	 */
	private Listener<PskbCatalogResult> lstn_catspager = new Listener<PskbCatalogResult>() {
		@Override
		public void preload(Object... params) throws ZuvException {

		}

		@Override
		public PskbCatalogResult loading() throws ZuvException {
			// Requests the category list with the fixed parameter sftype=2.
			final String _url = mapp.getApisURL("/showfield/cats");
			final ProviderCaller<PskbCatalogResult> caller = mapp.getCaller();
			Map<String,Object> _params = new TreeMap<>();
			_params.put("sftype",2);
			return caller.get(_url,_params,PskbCatalogResult.class);
		}

		@Override
		public void render(PskbCatalogResult result) {
			if(result != null){
				// The grid is replaced only by a successful, non-empty list; any other result
				// leaves the previous categories in place.
				if(result.isSuccess() && result.getData() != null && result.getData().getCategorys() != null && result.getData().getCategorys().size() != 0){
					 m_catas_adapter.clear();
					m_catas_adapter.addAll(result.getData().getCategorys());
					m_catas_adapter.notifyDataSetChanged();
				}
			}
		}
	};

	protected void execute_catspager(){
		task_catspager =  new ProviderConnector<PskbCatalogResult>(_context_,lstn_catspager).execute();
	}

	protected void destroy_catspager(){
		if(task_catspager != null) {
			logger.debug("runing : " + (task_catspager.getStatus() == AsyncTask.Status.RUNNING));
			task_catspager.cancel(true);
		}
	}


	/**
	 * 添加或删除编辑标签后更新
	 * @param event 刷新事件
	 */
	public void onEventMainThread(RefreshReelEvent event){
		// Flag 1 replaces the tags and flag 2 the grades with the event's lists; any other flag is
		// ignored.
		switch (event.getFlag()){
			case 1://自定义标签
			{
				m_tags_adapter.replaceAll(event.getTags());
				m_tags_adapter.notifyDataSetChanged();
				break;
			}
			case 2://年级
			{
				m_grades_adapter.replaceAll(event.getGrades());
				m_grades_adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 上传完成
	 *
	 * @param event
	 */
	public void onEventMainThread(FileUploadResultEvent event){
		// Ignored when no upload is pending, e.g. after a dialog dismissal has cleared the map.
		if(m_upload_map == null || m_upload_map.size() == 0){
			return;
		}
		// Only a success result of 1 for a task id starting with this class's name counts; any
		// other event marks the publish failed and posts the finished message at once.
		if(event != null && !StringUtils.IsEmpty(event.getTaskId()) && event.getTaskId().startsWith(getClass().getName()) && event.getResult() == 1){
			SmartFile file = event.getFile();
			logger.info("文件: " + file.getFilePath() + ", 状态: " + file.isDone() + ", 服务端标识: " + file.getServerFileId());
			SmartFile map_smartfile = m_upload_map.get(file.getTaskId());
			if(map_smartfile != null){
				m_upload_map.put(file.getTaskId(),map_smartfile);
				if(file != null && StringUtils.NotEmpty(file.getServerFileId())){
					// Replaces the first matching row's local path with the server id, matching
					// the picture for type 5 rows and the video for type 7 rows; rows of other
					// types are not checked.
					list_for:for(int i = 0;i < m_adapter.getCount();i++){
						ReelDetailData.FileItem fileItem = (ReelDetailData.FileItem) m_adapter.getItem(i);
						switch (fileItem.type){
							case 5://图片
								if(fileItem.picfilename.equals(file.getFilePath())){
									fileItem.picfilename = file.getServerFileId();
									break list_for;
								}
								break;
							case 7://视频
								if(fileItem.videofilename.equals(file.getFilePath())){
									fileItem.videofilename = file.getServerFileId();
									break list_for;
								}
								break;
						}
					}
				}

				// The finished message is posted only when every task in the map reports done with
				// a server id; e.g. with two tasks where one still lacks an id, the AND over true
				// and false gives false and nothing is sent.
				if(m_upload_map.size() != 0){
					List<Boolean> uploadresults = new ArrayList<Boolean>();
					Set<String> taskids = m_upload_map.keySet();
					for (String taskid : taskids) {
						SmartFile smartFile = (SmartFile) m_upload_map.get(taskid);
						boolean is_succ = smartFile != null && smartFile.isDone() && StringUtils.NotEmpty(smartFile.getServerFileId());
						uploadresults.add(is_succ);
					}
					boolean is_upload_finished = true;
					for(int i = 0;i < uploadresults.size();i++){
						is_upload_finished = is_upload_finished & uploadresults.get(i);
					}
					logger.info("is_upload_finished=" + is_upload_finished);
					if(is_upload_finished){
						m_has_pub_failed = false;
						_handler_.obtainMessage(HANDLER_UPLOAD_FINISED).sendToTarget();
					}
				}
			}
		}else{
			m_has_pub_failed = true;
			_handler_.obtainMessage(HANDLER_UPLOAD_FINISED).sendToTarget();
		}
	}



	/**
	 * Handler code for the end of an upload round, posted by the upload result handler and
	 * processed in handlerlistener.
	 */
	private static final int HANDLER_UPLOAD_FINISED = 0x1003;


	/**
	 * Every dismissal, whether from the finished handler, a request result, a validation path or
	 * teardown, clears pending upload bookkeeping and restores the publish button, so later upload
	 * result events find an empty map and return early.
	 */
	private class PubProgreesDialog extends ProgressDialog{

		public PubProgreesDialog(Context context) {
			super(context);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			logger.info("dismiss");
			if(m_upload_map != null){
				m_upload_map.clear();
			}
			if(m_upload_files != null){
				m_upload_files.clear();
			}
			m_btn_pub.setEnabled(true);
			m_btn_pub.setBackgroundColor(ContextCompat.getColor(_context_,R.color.reel_edit_color3));
		}
	}
}
