/*
 * Lets the user pick up to five tags for a reel from two grids, a server-supplied system tag grid
 * and a custom tag grid that ends in an add cell, then posts the picks back as an event. Tags
 * already on the reel arrive through the intent and seed the selected list; the network result for
 * the category id later splits them into system and custom lists that drive each grid's highlight.
 * Both click handlers and the add dialog share m_list_selected_tags as the one count checked
 * against the limit. m_reel_sys_tags and m_reel_customer_tags keep a tag from being picked under
 * both kinds. rend must create the adapters before any grid click, since the handlers read them.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.android.ui.view.FixedGridView;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshReelEvent;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.NsmTagsData;
import com.valvifen.android.resource.ui.persist.ReelDetailData;
import com.valvifen.android.resource.ui.result.NsmTagsResult;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CReelTagsActivity extends CBaseCommonActivity {
    private final static Logger logger = LoggerFactory.getLogger(CReelTagsActivity.class);
    /**
     * Cap on the total selected across both grids, checked against the size of
     * m_list_selected_tags; since prev seeds that list from the intent, a reel arriving with five
     * tags accepts no new pick until one is deselected.
     */
    private final static int MAX_TAG_COUNT = 5; //限制标签总数量
    /**
     * Compared with the trimmed name's String.length(), which counts UTF-16 units, so a
     * six-character Chinese name passes and a seventh character is rejected.
     */
    private final static int MAX_TAG_LEN = 6;   //限制自定义标签长度

    /**
     * Read with getIntExtra and widened to long; 0 when the extra is missing, and post skips the
     * tag request in that case.
     */
    private long m_reel_cat_id; //所属栏目id
    private TitleBar _titlebar_;

    private FixedGridView m_gv_sys_tags;
    private TextView m_tv_tag_hint;      //标签提示
    private FixedGridView m_gv_customer_tags;
    private ZuvAdapter<ReelDetailData.TagItem> m_sys_tags_adapter;
    private ZuvAdapter<ReelDetailData.TagItem> m_customer_tags_adapter;
    /**
     * The list passed in the intent, null when the extra is absent; render walks it to fill the
     * two per-kind lists below.
     */
    private List<ReelDetailData.TagItem> m_reel_tags; //已选标签
    /**
     * Drives the system grid highlight and blocks a custom tag of equal value from being picked as
     * well.
     */
    private List<ReelDetailData.TagItem> m_reel_sys_tags; //已选 系统标签
    /**
     * After render it also ends with the empty-named item that the custom grid shows as its add
     * cell.
     */
    private List<ReelDetailData.TagItem> m_reel_customer_tags; //已选 自定义标签

    /**
     * Rebuilt from the server response in render and extended with each newly created custom tag.
     */
    private List<ReelDetailData.TagItem> m_list_tags; //标签列表项
    /**
     * The single list counted against MAX_TAG_COUNT and posted on confirm; it holds picks of both
     * kinds.
     */
    private List<ReelDetailData.TagItem> m_list_selected_tags; //已选标签列表项
    private List<ReelDetailData.TagItem> m_list_selected_sys_tags; //系统标签列表项
    private List<ReelDetailData.TagItem> m_list_selected_customer_tags; //自定义标签列表项

    private AlertDialog m_tag_create_dialog;


    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);

        m_list_tags = new ArrayList<>();
        m_list_selected_tags = new ArrayList<>();
        m_list_selected_sys_tags = new ArrayList<>();
        m_list_selected_customer_tags = new ArrayList<>();
        m_reel_sys_tags = new ArrayList<>();
        m_reel_customer_tags=new ArrayList<>();
        m_reel_cat_id = getIntent().getIntExtra("reel_cat_id", 0);
        m_reel_tags = getIntent().getParcelableArrayListExtra("tags");

        // Copies the elements into the selected list rather than aliasing it, so deselecting while
        // editing leaves m_reel_tags intact for the split done in render.
        if (m_reel_tags != null) {
            for (ReelDetailData.TagItem reel_tag : m_reel_tags) {
                m_list_selected_tags.add(reel_tag);
            }
        }

    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_reel_tags;
    }

    @Override
    public void find() {
        _titlebar_ = this.getView(R.id.title_bar);
        m_tv_tag_hint = this.getView(R.id.tv_hint);
        m_gv_sys_tags = this.getView(R.id.gv_sys_tags);
        m_gv_customer_tags = this.getView(R.id.gv_customer_tags);
    }

    @Override
    public void bind() {
        _titlebar_.setBtnLeftOnclickListener(clicklistener);
        _titlebar_.setBtnRightOnclickListener(clicklistener);

        // Toggle for system cells: a tag held in the custom list is refused, a selected one is
        // deselected and turned white, otherwise it is selected and turned red if fewer than
        // MAX_TAG_COUNT are picked. Colors are set directly on the clicked view, while convert
        // re-derives the same state from m_reel_sys_tags whenever a cell is bound.
        m_gv_sys_tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv_tag = CReelTagsActivity.this.getView(view, R.id.tv_tag);
                // m_sys_tags_adapter is assigned in rend, so this handler depends on rend having
                // run before any click.
                ReelDetailData.TagItem tag = m_sys_tags_adapter.getItem(position);
                // Checked first so the same tag cannot be counted under both kinds at once.
                if (tag != null && m_reel_customer_tags.contains(tag)) {
                    toast("已存在相同名称的自定义标签");
                } else if (tag != null && m_list_selected_tags.contains(tag)) {
                    m_list_selected_tags.remove(tag);
                    m_reel_sys_tags.remove(tag);
                    tv_tag.setTextColor(ContextCompat.getColor(_context_, R.color.reel_edit_color5));
                    tv_tag.setBackgroundResource(R.drawable.bg_reel_tag_white);
                } else {
                    // Example: with 4 picked, a pick makes 5; the next pick sees size 5, which is
                    // not below 5, and only shows the toast.
                    if (m_list_selected_tags.size() < MAX_TAG_COUNT) {
                        m_list_selected_tags.add(tag);
                        m_reel_sys_tags.add(tag);
                        tv_tag.setTextColor(ContextCompat.getColor(_context_, R.color.reel_edit_color3));
                        tv_tag.setBackgroundResource(R.drawable.bg_reel_tag_red);
                    } else {
                        toast("总共最多只能选择" + MAX_TAG_COUNT + "个标签");
                    }

                }
            }
        });

    }

    @Override
    public void rend() {
        _titlebar_.setVisibility(0, 0);
        _titlebar_.setTitleText(R.string.reel_edit_tags_title);
        _titlebar_.setBtnRight(R.string._determine_);
        _titlebar_.setBtnLeftImage(R.mipmap.public_title_back);

        // With an empty prefix render_hint takes its third branch, so the prefix color passed as 0
        // below is never resolved.
        String title_hint_prefix = "";
        String title_hint_suffix = getString(R.string.reel_edit_tags_hint);

        render_hint(title_hint_prefix, title_hint_suffix, 0, R.color.reel_edit_color7, m_tv_tag_hint);

        // Created with no data; rows arrive from render via replaceAll. Each cell's red or white
        // state is recomputed from m_reel_sys_tags whenever it is bound, so a rebind after
        // replaceAll restores the highlight.
        m_sys_tags_adapter = new ZuvAdapter<ReelDetailData.TagItem>(_context_, null, R.layout.activity_reel_edit_tag_item) {
            @Override
            public void convert(ZuvViewHolder holder, ReelDetailData.TagItem tag) {
                holder.setVisible(R.id.iv_del, false);
                holder.setVisible(R.id.iv_add_new, false);
                holder.setVisible(R.id.tv_tag, true);
                holder.setText(R.id.tv_tag, tag.getTagname());
                holder.setTextColor(R.id.tv_tag, ContextCompat.getColor(CReelTagsActivity.this._context_,
                        !m_reel_sys_tags.contains(tag) ? R.color.reel_edit_color5 : R.color.reel_edit_color3));
                holder.setBackgroundResource(R.id.tv_tag, !m_reel_sys_tags.contains(tag) ? R.drawable.bg_reel_tag_white : R.drawable.bg_reel_tag_red);
            }
        };

        m_gv_sys_tags.setAdapter(m_sys_tags_adapter);

        // The custom grid starts with a single empty-named item, which convert draws as the add
        // button, so a tag can be created before or without a server reply.
        List<ReelDetailData.TagItem> customer_tags = new ArrayList<ReelDetailData.TagItem>();
        customer_tags.add(new ReelDetailData.TagItem("", false));

        m_customer_tags_adapter = new ZuvAdapter<ReelDetailData.TagItem>(_context_, customer_tags, R.layout.activity_reel_edit_tag_item) {
            @Override
            public void convert(final ZuvViewHolder holder, ReelDetailData.TagItem tag) {
                holder.setVisible(R.id.iv_del, false);
                // An empty name marks the add cell: its text view is hidden and the add icon shown
                // in its place.
                if (StringUtils.IsEmpty(tag.getTagname())) {
                    holder.setVisible(R.id.tv_tag, false);
                    holder.setVisible(R.id.iv_add_new, true);
                } else {
                    holder.setVisible(R.id.tv_tag, true);
                    holder.setVisible(R.id.iv_add_new, false);
                    holder.setText(R.id.tv_tag, tag.getTagname());
                }

                // Unlike the system grid, highlight here reads m_list_selected_tags, which holds
                // picks of both kinds.
                holder.setTextColor(R.id.tv_tag, ContextCompat.getColor(CReelTagsActivity.this._context_,
                        !m_list_selected_tags.contains(tag) ? R.color.reel_edit_color5 : R.color.reel_edit_color3));
                holder.setBackgroundResource(R.id.tv_tag, !m_list_selected_tags.contains(tag) ? R.drawable.bg_reel_tag_white : R.drawable.bg_reel_tag_red);

                // Listeners are set inside convert so each bind gets handlers tied to this holder.
                holder.setOnClickListener(R.id.iv_add_new, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        proc_add_new_tag();
                    }
                });

                holder.setOnClickListener(R.id.tv_tag, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView tv_tag = holder.getView(R.id.tv_tag);
                        // Looks the item up by the holder's position at click time rather than the
                        // convert parameter, so the click acts on the item the holder currently
                        // shows.
                        ReelDetailData.TagItem tag = m_customer_tags_adapter.getItem(holder.getPosition());
                        // Mirror of the system handler: refuses a tag already chosen as a system
                        // tag, otherwise toggles under the same limit.
                        if (tag != null && m_reel_sys_tags.contains(tag)) {
                            toast("已存在相同名称的系统标签");
                        } else if (tag != null && m_list_selected_tags.contains(tag)) {
                            m_list_selected_tags.remove(tag);
                            m_reel_customer_tags.remove(tag);
                            tv_tag.setTextColor(ContextCompat.getColor(_context_, R.color.reel_edit_color5));
                            tv_tag.setBackgroundResource(R.drawable.bg_reel_tag_white);
                        } else {
                            if (m_list_selected_tags.size() < MAX_TAG_COUNT) {
                                m_list_selected_tags.add(tag);
                                m_reel_customer_tags.add(tag);
                                tv_tag.setTextColor(ContextCompat.getColor(_context_, R.color.reel_edit_color3));
                                tv_tag.setBackgroundResource(R.drawable.bg_reel_tag_red);
                            } else {
                                toast("总共最多只能选择" + MAX_TAG_COUNT + "个标签");
                            }

                        }
                    }
                });
            }
        };
        m_gv_customer_tags.setAdapter(m_customer_tags_adapter);
    }

    @Override
    public void post() {
        // Without a category id no request is made, so m_reel_tags is never split, the system grid
        // stays empty and the custom grid keeps only its add cell.
        if (m_reel_cat_id != 0) {
            execute_posttags();
        }
    }

    @Override
    public void _destroy() {
        super._destroy();
        // Cancels the tag request started in post, if one was started.
        destroy_posttags();
    }

    @Override
    public void cancel_loaddata() {
        // Same cancellation as on destroy.
        destroy_posttags();
    }

    /**
     * Title bar buttons: left closes without posting anything, right runs proc_confirm.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_btn:
                    finish();
                    break;
                case R.id.title_right_btn:
                    proc_confirm();
                    break;
            }
        }
    };

    /**
     * Callback set handed to ProviderConnector in execute_posttags; loading builds and sends the
     * request and render applies its result to the grids.
     */
    private Listener<NsmTagsResult> lstn_tags = new Listener<NsmTagsResult>() {
        @Override
        public void preload(Object... params) throws ZuvException {
        }

        @Override
        public NsmTagsResult loading() throws ZuvException {
            // GET to the tags path with the category id as the only parameter, deserialised into
            // NsmTagsResult.
            String _url = mapp.getApisURL("/showfield/tags");
            Map<String, Object> _params = new TreeMap<String, Object>();

            _params.put("catid", m_reel_cat_id);

            ProviderCaller<NsmTagsResult> caller = mapp.getCaller();
            return caller.get(_url, _params, NsmTagsResult.class);
        }

        @Override
        public void render(NsmTagsResult result) {
            // A null result, a failed call or a zero total leaves both grids as they were.
            if (result != null && result.isSuccess() != false) {
                if (result.getData() != null && result.getData().getTotalcnt() != 0) {
                    // Cleared so a repeat render does not double the system list; every server tag
                    // is built as not user-defined.
                    m_list_tags.clear();
                    for (NsmTagsData.Tag sys_tag : result.getData().getTags()) {
                        m_list_tags.add(new ReelDetailData.TagItem(sys_tag.getName(), false));
                    }

                    // Splits the incoming reel tags by isUserdefined so each grid can highlight
                    // its own picks and refuse the other kind.
                    if (m_reel_tags != null && m_reel_tags.size() != 0) {
                        for (ReelDetailData.TagItem reel_tag : m_reel_tags) {
                            if (!reel_tag.isUserdefined()) {
                                m_reel_sys_tags.add(reel_tag);
                            } else {
                                m_reel_customer_tags.add(reel_tag);
                            }
                        }
                    }
                    m_sys_tags_adapter.replaceAll(m_list_tags);
                    m_sys_tags_adapter.notifyDataSetChanged();

                    /*最后一个是添加 按钮*/
                    m_reel_customer_tags.add(new ReelDetailData.TagItem("", false));
                    // The empty-named item appended just before is last, so it renders as the add
                    // cell after the existing custom tags.
                    m_customer_tags_adapter.replaceAll(m_reel_customer_tags);
                    m_customer_tags_adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Styles a hint where the text between the first and last '*' gets suffixcolor and text size1,
     * both asterisks turn red, and any prefix before the first '*' gets prefixcolor and size2.
     * Branches with a suffix need at least two asterisks: with none indexOf gives -1, with one the
     * middle span ends before it starts, and setSpan throws in both cases. Example: suffix "*abc*"
     * marks 0..1 and 4..5 red and 1..4 in suffixcolor.
     */
    private void render_hint(String hint_prefix, String hint_suffix, final int prefixcolor, final int suffixcolor, TextView tv) {
        SpannableStringBuilder style_title = new SpannableStringBuilder(hint_prefix + hint_suffix);
        String str = style_title.toString();
        if (StringUtils.NotEmpty(hint_prefix) && StringUtils.NotEmpty(hint_suffix)) {
            style_title.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(_context_, prefixcolor)),
                    0, str.indexOf("*"),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                 );
            style_title.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.reel_edit_text_size2)),
                    0, str.indexOf("*"),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                               );
            style_title.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(_context_, R.color.red)),
                    str.indexOf("*"), str.indexOf("*") + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                               );
            style_title.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(_context_, R.color.red)),
                    str.lastIndexOf("*"), str.lastIndexOf("*") + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                               );
            style_title.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(_context_, suffixcolor)),
                    str.indexOf("*") + 1, str.lastIndexOf("*"),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                               );
            style_title.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.reel_edit_text_size1)),
                    str.indexOf("*") + 1, str.lastIndexOf("*"),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                               );
        } else if (StringUtils.NotEmpty(hint_prefix) && StringUtils.IsEmpty(hint_suffix)) {
            // With only a prefix, the whole text takes the prefix color and size2; asterisks are
            // not looked for.
            style_title.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(_context_, prefixcolor)),
                    0, str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                               );
            style_title.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.reel_edit_text_size2)),
                    0, str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                               );
        } else if (StringUtils.IsEmpty(hint_prefix) && StringUtils.NotEmpty(hint_suffix)) {


            // Same spans as the suffix part of the first branch, applied when there is no prefix,
            // which is the path rend uses.
            style_title.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(_context_, R.color.red)),
                    str.indexOf("*"), str.indexOf("*") + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                               );
            style_title.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(_context_, R.color.red)),
                    str.lastIndexOf("*"), str.lastIndexOf("*") + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                               );
            style_title.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(_context_, suffixcolor)),
                    str.indexOf("*") + 1, str.lastIndexOf("*"),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                               );
            style_title.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.reel_edit_text_size1)),
                    str.indexOf("*") + 1, str.lastIndexOf("*"),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                               );
        }

        // EditText extends TextView, so an editable field gets the styled text as its hint and any
        // other view as its text.
        if (tv instanceof EditText) {
            tv.setHint(style_title);
        } else {
            tv.setText(style_title);
        }
    }

    /**
     * Posts the selection in a RefreshReelEvent and closes; with nothing selected it asks first.
     * In both paths an item with an empty name is appended to m_list_selected_tags itself, and
     * that same list is what the event carries.
     */
    private void proc_confirm() {
        // Only logs custom tag names; after render this list also holds the empty-named add item.
        if (m_reel_customer_tags != null && m_reel_customer_tags.size() != 0) {
            for (ReelDetailData.TagItem cus : m_reel_customer_tags) {
                logger.debug(cus.getTagname());
            }
        }

        if (m_list_selected_tags != null && m_list_selected_tags.size() != 0) {
            m_list_selected_tags.add(new ReelDetailData.TagItem("", false));
            postEvent(new RefreshReelEvent(1, m_list_selected_tags, null));
            finish();
        } else {
            // Cancel keeps the user on this screen; confirm posts the empty selection the same way
            // as the non-empty path.
            new AlertDialog.Builder(_container_).setMessage("当前没有选择任何标签，确认退出吗？")
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_list_selected_tags.add(new ReelDetailData.TagItem("", false));
                            postEvent(new RefreshReelEvent(1, m_list_selected_tags, null));
                            finish();
                        }
                    }).create().show();

        }

    }

    /**
     * Shows a dialog for a new custom tag; on confirm the trimmed name must be non-empty, at most
     * MAX_TAG_LEN long and absent from both grids. A valid tag is inserted into the custom grid
     * even when the limit is reached, but selected only if fewer than MAX_TAG_COUNT are picked.
     * AlertDialog buttons dismiss the dialog on click, so a rejected name closes it and the user
     * must open it again.
     */
    private void proc_add_new_tag() {
        // Inflated against a throwaway LinearLayout without attaching, so the root gets layout
        // params before it becomes the dialog view.
        View v_et = LayoutInflater.from(_container_).inflate(R.layout.activity_reel_edit_add_tag, new
                LinearLayout(_container_), false);
        TextView tv_hint = (TextView) getView(v_et, R.id.tv_hint);
        tv_hint.setText(String.valueOf("* 自定义标签最大长度为" + MAX_TAG_LEN + "个字符 *"));
        final EditText et_tag = (EditText) getView(v_et, R.id.et_tag_name);
        et_tag.setFocusable(true);
        et_tag.setFocusableInTouchMode(true);
        // The keyboard request runs on the Timer's background thread after 300 ms; the dialog is
        // only created and shown further down, so the delay lets the field be in a shown window
        // first.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               InputMethodManager inputMethodManager = (InputMethodManager) et_tag.getContext()
                                       .getSystemService(Context.INPUT_METHOD_SERVICE);
                               inputMethodManager.showSoftInput(et_tag, 0);
                           }
                       },
                300);

        m_tag_create_dialog = new AlertDialog.Builder(_container_)
                .setTitle("新建标签")
                .setView(v_et)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String tag_name = et_tag.getText().toString().trim();
                        if (StringUtils.IsEmpty(tag_name)) {
                            toast("标签名称不能为空");
                        } else if (tag_name.length() > MAX_TAG_LEN) {
                            toast("最大长度为" + MAX_TAG_LEN + "个字符");
                        } else {

                            ReelDetailData.TagItem customer_tag = new ReelDetailData.TagItem(tag_name, true);
                            // Checked against both adapters, so a name matching a system tag or an
                            // existing custom tag is refused.
                            if (!m_sys_tags_adapter.contains(customer_tag) && !m_customer_tags_adapter.contains
                                    (customer_tag)) {
                                m_list_tags.add(customer_tag);

                                if (m_list_selected_tags.size() < MAX_TAG_COUNT) {
                                    m_list_selected_tags.add(customer_tag);
                                    m_reel_customer_tags.add(customer_tag);
                                } else {
                                    toast("总共最多只能选择" + MAX_TAG_COUNT + "个标签");
                                }
                                // Inserted one before the end so the add cell stays last: [A, B,
                                // add] has count 3, insertion at index 2 gives [A, B, new, add].
                                m_customer_tags_adapter.add(m_customer_tags_adapter.getCount() - 1, customer_tag);
                                m_customer_tags_adapter.notifyDataSetChanged();

                            } else {
                                toast("已有该名称的标签");
                            }
                        }
                    }
                }).create();
        m_tag_create_dialog.show();
    }

    /**
     * Held so destroy_posttags can cancel the request; null until post starts it.
     */
    private AsyncTask<Object, Void, NsmTagsResult> task_tags;

    protected void execute_posttags() {
        // ProviderConnector drives lstn_tags for this request.
        task_tags = new ProviderConnector<NsmTagsResult>(_context_, lstn_tags).execute();
    }

    protected void destroy_posttags() {
        if (task_tags != null) {
            // Logs whether the request is still running before it is cancelled.
            logger.debug("runing : {}", task_tags.getStatus() == AsyncTask.Status.RUNNING);
            // cancel(true) allows the running loading call to be interrupted; reached from both
            // _destroy and cancel_loaddata.
            task_tags.cancel(true);
        }
    }
}
