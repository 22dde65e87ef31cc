/*
 * Feeds an expandable list in which each group is one block of a page and each child is one
 * resource item in that block. Group rows show either a title bar with an optional "more" link or
 * an empty spacer. Child rows are chosen by the item's restype: each fill method inflates its own
 * layout only when no recycled view is given, caches the child views in a holder stored as the
 * view tag, and then binds the image, the title and its type-specific fields. Thumbnails load
 * through Glide from URLs that the application object builds. Clicks on "more" pass the block's
 * link to a listener that may be set at any time, because it is read only when a click happens.
 */
package com.valvifen.android.resource.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.ResChargeInfo;
import com.valvifen.android.resource.persist.ResDocCommInfo;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.persist.RspGetForumInfo;
import com.valvifen.android.resource.persist.RspGetWeikeDataInfo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicPageAdapter extends BaseExpandableListAdapter implements MainerConfig {

    /**
     * Only fillForumView writes to this logger, recording the charge fields of each paid forum
     * row.
     */
    private static final Logger logger = LoggerFactory.getLogger(DynamicPageAdapter.class);

    private Context m_context;
    private MainerApplication m_application;
    /**
     * Source for every count and lookup. When this is null, or its blocks list is null, both
     * counts are zero, but getGroup, getChild, getChildType and the view methods read it without
     * checks.
     */
    private ResourceItemInfo.ResSpecPageInfo m_pagInfo;

    /**
     * Pixel size of the special-series thumbnail, computed once in the constructor and used only
     * by fillResSpecView.
     */
    private int item_img_width_special;
    private int item_img_height_special;

    /**
     * May be null; the "more" click handlers test it before each call.
     */
    private ResClickListener m_res_click_listener;

    /**
     * Plain accessor pair; a new listener affects rows already on screen, because the handlers
     * read this field when clicked.
     */
    public ResClickListener getM_res_click_listener() {
        return m_res_click_listener;
    }

    public void setM_res_click_listener(ResClickListener m_res_click_listener) {
        this.m_res_click_listener = m_res_click_listener;
    }

    /**
     * Receives the block's morelink when its "more" text or arrow is tapped; item clicks are not
     * routed through it.
     */
    public interface ResClickListener{
        void resClick(ResourceItemInfo.ResLinkInfo linkInfo);
    }

    /**
     * The width is derived from the height at a fixed 2.9 ratio and truncated to an int. For
     * example, a 100 px dimension gives a width of 290 px, and a 55 px dimension gives 159.5,
     * which becomes 159.
     */
    public DynamicPageAdapter(Context context, MainerApplication application, ResourceItemInfo.ResSpecPageInfo pageInfo) {
        this.m_context = context;
        this.m_application = application;
        this.m_pagInfo = pageInfo;
        item_img_height_special = context.getResources().getDimensionPixelSize(R.dimen.dynamic_page_special_img_height);
        item_img_width_special = (int)(item_img_height_special*2.9);
    }

    public ResourceItemInfo.ResSpecPageInfo getM_pagInfo() {
        return m_pagInfo;
    }

    /**
     * Only replaces the reference; the list redraws only when the caller notifies the adapter of
     * the change.
     */
    public void setM_pagInfo(ResourceItemInfo.ResSpecPageInfo m_pagInfo) {
        this.m_pagInfo = m_pagInfo;
    }

    @Override
    public int getGroupCount() {
        // A missing page or block list yields no groups, so the list shows nothing and never asks
        // for group views.
        if(m_pagInfo != null && m_pagInfo.blocks != null)
            return m_pagInfo.blocks.size();
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A block whose reslist is null counts as having no children. The page and block list
        // checks repeat those in getGroupCount.
        if(m_pagInfo  != null && m_pagInfo.blocks != null && m_pagInfo.blocks.get(groupPosition).reslist != null)
            return m_pagInfo.blocks.get(groupPosition).reslist.size();
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the raw block; callers reach it only for positions below getGroupCount, so the
        // list is non-null here.
        return m_pagInfo.blocks.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return m_pagInfo.blocks.get(groupPosition).reslist.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return new StringBuilder().append(groupPosition).append("_").append(childPosition).hashCode();
    }

    /**
     * Every value that getChildType returns gets its own recycle pool, so a convertView passed to
     * a fill method was built by the same layout, and its tag casts to the matching holder.
     */
    @Override
    public int getChildTypeCount(){
        return 30;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition){
        // The item's restype is used directly as the view type. Values come from 0 to
        // getChildTypeCount minus one, as the list requires.
        ResourceItemInfo info = m_pagInfo.blocks.get(groupPosition).reslist.get(childPosition);
        // A null item is reported as type 0, a type that no switch case in getChildView handles.
        if(info == null)
            return 0;
        return info.restype;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A throwaway ListView is passed as the parent with attach set to false, so the root's
            // layout attributes are turned into list-compatible LayoutParams without adding the
            // view anywhere.
            convertView = LayoutInflater.from(m_context).inflate(R.layout.activity_dynamic_card_group_item, new ListView(m_context), false);
            GroupViewHolder h = new GroupViewHolder();
            h.v_title = (LinearLayout) convertView.findViewById(R.id.rl_title);
            h.v_empty = (LinearLayout) convertView.findViewById(R.id.ll_empty);
            h.iv_space = (ImageView) convertView.findViewById(R.id.iv_space);
            h.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            h.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
            h.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
            // Stored so that recycled group rows skip the findViewById lookups; the next line
            // reads it for both new and recycled views.
            convertView.setTag(h);
        }
        GroupViewHolder h = (GroupViewHolder)convertView.getTag();
        // The spacer appears above every block except the first. For example, groupPosition 0
        // hides it and groupPosition 1 shows it.
        h.iv_space.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        // Declared final so the click handlers below capture this block and not whichever block
        // the view shows later.
        final ResourceItemInfo.ResPageBlockInfo blockInfo = m_pagInfo.blocks.get(groupPosition);
        if (blockInfo.showtitle) {
            // Empty or missing titles fall back to the fixed Chinese label, and an empty moretitle
            // falls back to "more".
            h.tv_title.setText(StringUtils.NotEmpty(blockInfo.title)?blockInfo.title:"区块");
            h.tv_more.setText(StringUtils.NotEmpty(blockInfo.moretitle)?blockInfo.moretitle:"more");
            // The text and the arrow follow hasmore together, so either both show or neither does.
            h.tv_more.setVisibility(blockInfo.hasmore ? View.VISIBLE : View.GONE);
            h.iv_more.setVisibility(blockInfo.hasmore ? View.VISIBLE : View.GONE);
            h.v_title.setVisibility(View.VISIBLE);
            h.v_empty.setVisibility(View.GONE);
            // New handlers are set on every bind, replacing those from the view's earlier use, so
            // a tap always refers to the block currently shown.
            h.iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResourceItemInfo.ResLinkInfo resLinkInfo = blockInfo.morelink;
                    // Does nothing when no listener is set or the block has no morelink, even
                    // though the arrow may be visible.
                    if(m_res_click_listener != null && resLinkInfo != null){
                        m_res_click_listener.resClick(resLinkInfo);
                    }
                }
            });
            h.tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResourceItemInfo.ResLinkInfo resLinkInfo = blockInfo.morelink;
                    if(m_res_click_listener != null && resLinkInfo != null){
                        m_res_click_listener.resClick(resLinkInfo);
                    }
                }
            });
        } else {
            // With showtitle false, only the empty layout is shown; the title and "more" views
            // stay in the hierarchy but are hidden.
            h.v_title.setVisibility(View.GONE);
            h.v_empty.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A null item produces a null view here; getChildType maps the same case to type 0.
        ResourceItemInfo info = m_pagInfo.blocks.get(groupPosition).reslist.get(childPosition);
        if(info == null)
            return null;
        // Gives the same value as info.restype; going through getChildType keeps the choice of
        // layout tied to the recycle pool.
        int type = getChildType(groupPosition, childPosition);
        // Types 1, 2, 4, 5, 6, 7, 8 and 11 have their own layouts. Type 12 and any other value,
        // such as 3 or 9, use the common URL row, though each value still keeps its own recycle
        // pool.
        switch(type){
            case 1:
                convertView = fillArticleView(convertView, info);
                break;
            case 2:
                convertView = fillResSpecView(convertView, info);
                break;
            case 4:
                convertView = fillForumView(convertView, info);
                break;
            case 5:
                convertView = fillReelView(convertView, info);
                break;
            case 6:
                convertView = fillWeikeView(convertView, info);
                break;
            case 7:
                convertView = fillForumSpecView(convertView, info);
                break;
            case 8:
                convertView = fillStoreView(convertView, info);
                break;
            case 11:
                convertView = fillActiveHotView(convertView, info);
                break;
            case 12:
                convertView = fillCommonURLView(convertView, info);
                break;
            default:
                convertView = fillCommonURLView(convertView, info);
                break;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View fillForumView(View convertView, ResourceItemInfo resItem) {
        // Inflated with no parent, so the root's layout attributes are not applied; the list
        // supplies the row's LayoutParams when it adds the row.
        if (convertView == null) {
            ChildForumViewHolder fh = new ChildForumViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.activity_res_forum_item, null, false);
            fh.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            fh.item_icplayer = (ImageView) convertView.findViewById(R.id.item_icplayer);
            fh.item_num = (TextView) convertView.findViewById(R.id.item_num);
            fh.item_title = (TextView) convertView.findViewById(R.id.item_title);
            fh.item_flag = (ImageView) convertView.findViewById(R.id.item_flag);
            fh.item_state = (TextView) convertView.findViewById(R.id.item_state);
            fh.item_charge_tip = (TextView) convertView.findViewById(R.id.item_charge_tip);
            convertView.setTag(fh);
        }

        ChildForumViewHolder fh = (ChildForumViewHolder) convertView.getTag();

        ResourceItemInfo.ResDocAttrItemInfo resDocAttrItemInfo = resItem.dai;

        // Reads resItem.dai.frm without null checks, so forum rows need both the attribute data
        // and the forum data.
        RspGetForumInfo forum = resDocAttrItemInfo.frm;
        // Shows the default resource icon while the image loads and when loading fails.
        Glide.with(m_context)
                .load(m_application.getImageURL(forum.bcpicfile, 1))
                .placeholder(R.mipmap.icon_res_default)
                .error(R.mipmap.icon_res_default)
                .into(fh.item_img);

        fh.item_title.setText(StringUtils.NotEmpty(forum.name) ? forum.name : "");
        fh.item_icplayer.setVisibility(forum.hasvideo ? View.VISIBLE : View.GONE);

        // The free flag comes from the item's attribute data, not from the forum object.
        if (resDocAttrItemInfo.isfree) {
            fh.item_charge_tip.setText("免费");
        } else {
            // Paid rows read charge without a null check. Prices are ints, and rmbprice is in
            // hundredths of the currency unit.
            ResChargeInfo charge = resDocAttrItemInfo.charge;
            int chargeflag = charge.chargeflag;
            int creditprice = charge.creditprice;
            int rmbprice = charge.rmbprice;
            int mybuyid = charge.mybuyid;
            logger.info("chargeflag=" + chargeflag + ", creditprice=" + creditprice + ", rmbprice=" + rmbprice + ", mybuyid=" + mybuyid);
            // 只有设置了收费标志且有价格时才显示收费提示
            if (chargeflag > 0 && (creditprice > 0 || rmbprice > 0)) {
                // A positive mybuyid means the user owns the item, and it overrides either price
                // display.
                if (mybuyid > 0) {
                    //已购
                    fh.item_charge_tip.setText("已购买");
                } else {
                    // Bit 1 is tested first, so when chargeflag has both bits set (for example 3),
                    // the credit price is shown and the RMB price is not.
                    if ((chargeflag & 1) == 1) {
                        //积分
                        fh.item_charge_tip.setText(String.format("%d 积分", creditprice));
                    } else if ((chargeflag & 2) == 2) {
                        //RMB
                        fh.item_charge_tip.setText(String.format("%.2f 元", (float) rmbprice / 100));
                    }
                }
            }
        }

        // Status 2 shows a live label, the current listener count and a red flag. Status 3 shows a
        // review label, interest and learner counts, and a gray flag. Any other status shows the
        // plain live label, the interest count and a green flag.
        switch (forum.status) {
            case 2:
                fh.item_state.setText("正在直播");
                fh.item_num.setText(forum.currusers + "人正在听课");
                fh.item_flag.setImageResource(R.mipmap.icon_page_forum_flag_red);
                break;
            case 3:
                fh.item_state.setText("回顾");
                fh.item_num.setText(forum.interestcnt + "人感兴趣  |  " + forum.learncnt + "人学习过");
                fh.item_flag.setImageResource(R.mipmap.icon_page_forum_flag_gray);
                break;
            default:
                fh.item_state.setText("直播");
                fh.item_num.setText(forum.interestcnt + "人感兴趣");
                fh.item_flag.setImageResource(R.mipmap.icon_page_forum_flag_green);
                break;
        }
        return convertView;
    }

    private View fillForumSpecView(View convertView, ResourceItemInfo resItem) {
        if (convertView == null) {
            ChildForumSpecialViewHolder sh = new ChildForumSpecialViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.activity_res_forum_spec_item, null, false);
            sh.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            sh.item_num = (TextView) convertView.findViewById(R.id.item_num);
            sh.item_title = (TextView) convertView.findViewById(R.id.item_title);
            sh.item_tag = (TextView) convertView.findViewById(R.id.item_tag);
            convertView.setTag(sh);
        }

        ChildForumSpecialViewHolder sh = (ChildForumSpecialViewHolder) convertView.getTag();

        ResourceItemInfo.ResDocAttrItemInfo resDocAttrItemInfo = resItem.dai;

        // Series data comes from dai.frms, which must be non-null like dai itself.
        ResourceItemInfo.ResSpecForumSeriesInfo resSpecForumSeriesInfo = resDocAttrItemInfo.frms;

        // Uses the item's first thumbnail, so thumbs must be non-null and hold at least one entry,
        // or get(0) throws.
        Glide.with(m_context).load(m_application.getImageURL(resItem.thumbs.get(0), 1)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into(sh.item_img);

        // Puts the number of contents in the series into a fixed Chinese phrase.
        sh.item_num.setText("本专辑有" + resSpecForumSeriesInfo.subdocscnt + "个内容");

        sh.item_title.setText(StringUtils.NotEmpty(resItem.title) ? resItem.title : "");

        return convertView;
    }

    private View fillWeikeView(View convertView, ResourceItemInfo resItem) {
        if (convertView == null) {
            ChildWeikeViewHolder fh = new ChildWeikeViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.activity_res_weike_item, null, false);
            fh.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            fh.item_title = (TextView) convertView.findViewById(R.id.item_title);
            fh.item_pay_state = (TextView) convertView.findViewById(R.id.item_pay_state);
            convertView.setTag(fh);
        }

        ChildWeikeViewHolder wh = (ChildWeikeViewHolder) convertView.getTag();

        ResourceItemInfo.ResDocAttrItemInfo resDocAttrItemInfo = resItem.dai;

        // Read into a local variable, but none of the bindings below uses it; the title and image
        // come from resItem.
        RspGetWeikeDataInfo wk = resDocAttrItemInfo.wk;

        Glide.with(m_context).load(m_application.getImageURL(resItem.thumbs.get(0), 1)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into(wh.item_img);

        wh.item_title.setText(StringUtils.NotEmpty(resItem.title) ? resItem.title : "");

        if (resDocAttrItemInfo.isfree) {

            wh.item_pay_state.setText("免费");

        } else {

            ResChargeInfo charge = resDocAttrItemInfo.charge;

            // Here any nonzero mybuyid counts as bought, whereas the forum row requires it to be
            // positive. No price-above-zero check is made first.
            if (charge.mybuyid != 0) {

                wh.item_pay_state.setText("已购买");

            } else {
                // Same bit order as the forum row: credits win when bits 1 and 2 are both set.
                // This row's format has no space before the unit.
                if ((charge.chargeflag & 1) == 1) {
                    wh.item_pay_state.setText(String.format("%d积分", charge.creditprice));
                } else if ((charge.chargeflag & 2) == 2) {
                    wh.item_pay_state.setText(String.format("%.2f元", (float) charge.rmbprice / 100));
                }
            }
        }

        return convertView;
    }

    private View fillStoreView(View convertView, ResourceItemInfo resItem) {
        if (convertView == null) {
            ChildStoreViewHolder sh = new ChildStoreViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.activity_res_store_item, null, false);
            sh.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            sh.item_title = (TextView) convertView.findViewById(R.id.item_title);
            sh.item_desc = (TextView) convertView.findViewById(R.id.item_desc);
            sh.item_num = (TextView) convertView.findViewById(R.id.item_num);
            sh.item_price = (TextView) convertView.findViewById(R.id.item_price);
            convertView.setTag(sh);
        }

        ChildStoreViewHolder sh = (ChildStoreViewHolder) convertView.getTag();

        ResourceItemInfo.ResDocAttrItemInfo dai = resItem.dai;

        // Store rows take the free flag and charge from resItem.dgi rather than from dai.
        ResourceItemInfo.ResSpecDuibaGoodsInfo resSpecDuibaGoodsInfo = resItem.dgi;

        Glide.with(m_context)
                .load(m_application.getImageURL(resItem.thumbs.get(0), 1))
                .placeholder(R.mipmap.icon_res_default)
                .error(R.mipmap.icon_res_default)
                .into(sh.item_img);

        sh.item_title.setText(StringUtils.NotEmpty(resItem.title) ? resItem.title : "");

        sh.item_desc.setText(StringUtils.NotEmpty(resItem.description) ? resItem.description : "");

        // The text colour is set in every branch because a recycled row keeps whatever colour its
        // earlier item left.
        if (resSpecDuibaGoodsInfo.isfree) {

            sh.item_price.setText("免费");
            sh.item_price.setTextColor(ContextCompat.getColor(m_context, R.color.record_line_color));
            // The sold count is hidden for free goods and made visible again in the paid branch,
            // since recycled rows may arrive hidden.
            sh.item_num.setVisibility(View.GONE);

        } else {

            ResChargeInfo charge = resSpecDuibaGoodsInfo.charge;
            // Shows the sold count for paid goods even when the user has already bought them.
            sh.item_num.setText(charge.soldcnt + "人购买");
            sh.item_num.setVisibility(View.VISIBLE);

            if (charge.mybuyid != 0) {

                sh.item_price.setText("已购买");
                sh.item_price.setTextColor(ContextCompat.getColor(m_context, R.color.record_line_color));

            } else {
                // Unpaid goods use a separate colour, while the free and bought states share
                // record_line_color.
                sh.item_price.setTextColor(ContextCompat.getColor(m_context, R.color.discover_class_txt_color2));
                if ((charge.chargeflag & 1) == 1) {
                    sh.item_price.setText(String.format("%d积分", charge.creditprice));
                } else if ((charge.chargeflag & 2) == 2) {
                    // Hundredths again; for example, rmbprice 500 shows as "5.00元".
                    sh.item_price.setText(String.format("%.2f元", (float) charge.rmbprice / 100));
                }
            }
        }

        return convertView;
    }

    private View fillActiveHotView(View convertView, ResourceItemInfo resItem) {
        if (convertView == null) {
            ChildActiveHotViewHolder ah = new ChildActiveHotViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.activity_res_active_hot_item, null, false);
            ah.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            ah.item_title = (TextView) convertView.findViewById(R.id.item_title);
            ah.ll_state = convertView.findViewById(R.id.ll_state);
            ah.item_state_img = (ImageView) convertView.findViewById(R.id.item_state_img);
            ah.item_state = (TextView) convertView.findViewById(R.id.item_state);
            ah.item_desc = (TextView) convertView.findViewById(R.id.item_desc);
            convertView.setTag(ah);
        }

        ChildActiveHotViewHolder ah = (ChildActiveHotViewHolder) convertView.getTag();

        // Activity status comes from resItem.misc, which must be non-null.
        ResourceItemInfo.ResSpecMiscInfo resSpecMiscInfo = resItem.misc;

        Glide.with(m_context).load(m_application.getImageURL(resItem.thumbs.get(0), 1)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into(ah.item_img);

        ah.item_title.setText(StringUtils.NotEmpty(resItem.title) ? resItem.title : "");

        ah.item_desc.setText(StringUtils.NotEmpty(resItem.description) ? resItem.description : "");

        // Only statuses 0, 1 and 2 are handled. Statuses 0 and 2 share the gray icon and
        // page_txt_color1, and differ only in their label. Status 1 uses the active icon and
        // page_txt_color2.
        switch (resSpecMiscInfo.actstatus) {
            case 0:
                ah.item_state_img.setImageResource(R.mipmap.icon_page_hotactive_gray);
                ah.item_state.setTextColor(ContextCompat.getColor(m_context, R.color.page_txt_color1));
                ah.item_state.setText("未开始");
                break;
            case 1:
                ah.item_state_img.setImageResource(R.mipmap.icon_page_hotactive);
                ah.item_state.setTextColor(ContextCompat.getColor(m_context, R.color.page_txt_color2));
                ah.item_state.setText("进行中");
                break;
            case 2:
                ah.item_state_img.setImageResource(R.mipmap.icon_page_hotactive_gray);
                ah.item_state.setTextColor(ContextCompat.getColor(m_context, R.color.page_txt_color1));
                ah.item_state.setText("结束");
                break;
        }

        return convertView;
    }

    /**
     * Fallback row used for type 12 and for every restype without its own case. It binds only the
     * image, title and description, so it needs no attribute data.
     */
    private View fillCommonURLView(View convertView, ResourceItemInfo resItem) {
        if (convertView == null) {
            ChildCommonURLViewHolder ah = new ChildCommonURLViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.activity_res_commonurl_item, null, false);
            ah.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            ah.item_title = (TextView) convertView.findViewById(R.id.item_title);
            ah.item_desc = (TextView) convertView.findViewById(R.id.item_desc);
            convertView.setTag(ah);
        }

        ChildCommonURLViewHolder ah = (ChildCommonURLViewHolder) convertView.getTag();

        Glide.with(m_context).load(m_application.getImageURL(resItem.thumbs.get(0), 1)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into(ah.item_img);

        ah.item_title.setText(StringUtils.NotEmpty(resItem.title) ? resItem.title : "");

        ah.item_desc.setText(StringUtils.NotEmpty(resItem.description) ? resItem.description : "");

        return convertView;
    }

    private View fillReelView(View convertView, ResourceItemInfo resItem) {
        if (convertView == null) {
            ChildReelViewHolder rh = new ChildReelViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.activity_res_reel_item, null, false);
            rh.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            rh.item_title = (TextView) convertView.findViewById(R.id.item_title);
            rh.item_logo = (ImageView) convertView.findViewById(R.id.item_logo);
            rh.item_desc = (TextView) convertView.findViewById(R.id.item_desc);
            rh.item_author = (TextView) convertView.findViewById(R.id.item_author);
            rh.item_num = (TextView) convertView.findViewById(R.id.item_num);
            convertView.setTag(rh);
        }

        ChildReelViewHolder rh = (ChildReelViewHolder) convertView.getTag();

        ResourceItemInfo.ResDocAttrItemInfo resDocAttrItemInfo = resItem.dai;

        // Follows dai.sf.dcinfo.authorinfo with no null checks, so every link in that chain must
        // be present.
        ResourceItemInfo.ResSpecShowfieldInfo resSpecShowfieldInfo = resDocAttrItemInfo.sf;

        ResDocCommInfo resDocCommInfo = resSpecShowfieldInfo.dcinfo;

        ResDocCommInfo.ResAuthorInfo resAuthorInfo = resDocCommInfo.authorinfo;

        Glide.with(m_context).load(m_application.getImageURL(resItem.thumbs.get(0), 1)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into(rh.item_img);

        rh.item_title.setText(StringUtils.NotEmpty(resItem.title) ? resItem.title : "");

        rh.item_desc.setText(StringUtils.NotEmpty(resItem.description) ? resItem.description : "");

        // A second Glide load into the author logo, with the user placeholder instead of the
        // resource icon.
        Glide.with(m_context).load(m_application.getImageURL(resAuthorInfo.authoriconfile, 1)).placeholder(R.mipmap.icon_logo_user_default).error(R.mipmap.icon_logo_user_default).into(rh.item_logo);

        rh.item_author.setText(StringUtils.NotEmpty(resAuthorInfo.authorname) ? resAuthorInfo.authorname : "");

        // The count is shown as a bare number, with no label added.
        rh.item_num.setText(String.valueOf(resDocCommInfo.flowercnt));

        return convertView;
    }

    private View fillArticleView(View convertView, ResourceItemInfo resItem) {
        if (convertView == null) {
            ChildArticleViewHolder ah = new ChildArticleViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.activity_res_article_item, null, false);
            ah.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            ah.item_title = (TextView) convertView.findViewById(R.id.item_title);
            ah.item_flag = (TextView) convertView.findViewById(R.id.item_flag);
            ah.item_num = (TextView) convertView.findViewById(R.id.item_num);
            convertView.setTag(ah);
        }

        ChildArticleViewHolder ah = (ChildArticleViewHolder) convertView.getTag();

        ResourceItemInfo.ResDocAttrItemInfo resDocAttrItemInfo = resItem.dai;

        // The only fill method that checks dai. With no attribute data, it returns the row without
        // binding new content.
        if(resDocAttrItemInfo == null)
            return convertView;

        ResourceItemInfo.ResSpecWenzhangInfo resSpecWenzhangInfo = resDocAttrItemInfo.wz;

        // Reading the count needs dai.wz and its dcinfo to be non-null.
        ResDocCommInfo resDocCommInfo = resSpecWenzhangInfo.dcinfo;

        Glide.with(m_context).load(m_application.getImageURL(resItem.thumbs.get(0), 1)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into(ah.item_img);

        ah.item_title.setText(StringUtils.NotEmpty(resItem.title) ? resItem.title : "");

        // Only the first category is shown. A null or empty list, or an empty first entry, leaves
        // the label blank.
        List<String> allcats = resDocAttrItemInfo.showcats;

        String cat = "";
        if (allcats != null && allcats.size() != 0) {
            cat = allcats.get(0);
        }

        ah.item_flag.setText(StringUtils.NotEmpty(cat) ? cat : "");

        // Shows the read count followed by two spaces and a fixed Chinese suffix.
        ah.item_num.setText(resDocCommInfo.readcnt + "  阅读");

        return convertView;
    }

    private View fillResSpecView(View convertView, ResourceItemInfo resItem) {
        if (convertView == null) {
            ChildSpecialViewHolder sh = new ChildSpecialViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.activity_res_specail_item, null, false);
            sh.item_title = (TextView) convertView.findViewById(R.id.item_title);
            sh.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            sh.item_flag = (TextView) convertView.findViewById(R.id.item_flag);
            sh.item_num = (TextView) convertView.findViewById(R.id.item_num);
            convertView.setTag(sh);
        }

        ChildSpecialViewHolder sh = (ChildSpecialViewHolder) convertView.getTag();

        ResourceItemInfo.ResDocAttrItemInfo resDocAttrItemInfo = resItem.dai;

        // Series rows read dai.wzs.dcinfo, which must be non-null, for their read count.
        ResourceItemInfo.ResSpecWenzhangSeriesInfo resSpecWenzhangSeriesInfo = resDocAttrItemInfo.wzs;

        ResDocCommInfo resDocCommInfo = resSpecWenzhangSeriesInfo.dcinfo;

        // The only thumbnail request that passes explicit dimensions, using the pixel size
        // computed in the constructor. Every other row uses the two-argument getImageURL.
        Glide.with(m_context).load(m_application.getImageURL(resItem.thumbs.get(0), 1, item_img_width_special, item_img_height_special)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into(sh.item_img);

        sh.item_title.setText(StringUtils.NotEmpty(resItem.title) ? resItem.title : "");

        // Category handling is the same as in fillArticleView: the first entry, or blank when
        // there is none.
        List<String> allcats = resDocAttrItemInfo.showcats;
        String cat = "";
        if (allcats != null && allcats.size() != 0) {
            cat = allcats.get(0);
        }

        sh.item_flag.setText(StringUtils.NotEmpty(cat) ? cat : "");

        sh.item_num.setText(resDocCommInfo.readcnt + "  阅读");

        return convertView;
    }

    /**
     * Caches the forum row's views so that a recycled row is rebound without findViewById.
     */
    private class ChildForumViewHolder {

        public ImageView item_img;
        public ImageView item_icplayer;
        public TextView item_num;
        public TextView item_title;
        public ImageView item_flag;
        public TextView item_state;
        public TextView item_charge_tip;

    }

    /**
     * Views of a store row, including the sold count that is hidden for free goods.
     */
    private class ChildStoreViewHolder {

        public ImageView item_img;
        public TextView item_title;
        public TextView item_desc;
        public TextView item_num;
        public TextView item_price;

    }

    private class ChildSpecialViewHolder {

        public TextView item_title;
        public ImageView item_img;
        public TextView item_flag;
        public TextView item_num;

    }

    private class ChildArticleViewHolder {

        public TextView item_title;
        public ImageView item_img;
        public TextView item_flag;
        public TextView item_num;

    }

    private class ChildReelViewHolder {

        public TextView item_title;
        public ImageView item_img;
        public ImageView item_logo;
        public TextView item_desc;
        public TextView item_author;
        public TextView item_num;

    }

    /**
     * ll_state is looked up when the row is built, but the bindings here change only the icon and
     * text inside it.
     */
    private class ChildActiveHotViewHolder {

        public TextView item_title;
        public ImageView item_img;
        public View ll_state;
        public ImageView item_state_img;
        public TextView item_state;
        public TextView item_desc;

    }

    private class ChildForumSpecialViewHolder {

        public TextView item_title;
        public ImageView item_img;
        public TextView item_tag;
        public TextView item_num;

    }

    private class ChildWeikeViewHolder {

        public ImageView item_img;
        public TextView item_title;
        public TextView item_pay_state;

    }

    private class ChildCommonURLViewHolder {

        public TextView item_title;
        public ImageView item_img;
        public TextView item_desc;

    }

    /**
     * Views of a group row: the title bar and the empty spacer are shown one at a time, according
     * to the block's showtitle.
     */
    private class GroupViewHolder {
        //区块分组
        public LinearLayout v_title;
        public LinearLayout v_empty;

        public ImageView iv_space;
        public TextView tv_title;
        public TextView tv_more;
        public ImageView iv_more;
    }
}
