/*
 * Feeds an expandable list of score tasks. Group titles live in mGroups, and mGroupChilds holds
 * the children of group i at index i, so the two lists pair by position. Group rows show a title,
 * and child rows show a task icon, the name with a colon, the score with a plus sign and a status
 * mark. addGroupItem skips duplicate titles while addChildItem always appends, so a child list
 * should be added only for a group that was accepted.
 */
package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProfileScoresAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private MyKidApplication m_application;
    private List<String> mGroups;
    private List<List<ScoreItem>> mGroupChilds;
    private DisplayImageOptions mOptions;

    /**
     * A plain data holder for one task row. taskStatus decides whether the status mark shows.
     */
    public static class ScoreItem {
        public String taskImg;
        public String taskName;
        public int taskScore;
        public boolean taskStatus;
        
        public ScoreItem(){}
        
        public ScoreItem(String s_taskImg, String s_taskName, int s_taskScore, boolean s_taskStatus){
        	taskImg = s_taskImg;
        	taskName = s_taskName;
        	taskScore = s_taskScore;
        	taskStatus = s_taskStatus;
        }
    }

    public ProfileScoresAdapter(Context context, List<String> groups, List<List<ScoreItem>> groupChilds) {
		mContext = context;
		mGroups = groups;
		mGroupChilds = groupChilds;
		// Assumes the application context is a MyKidApplication; any other type fails the cast
		// here.
		m_application = (MyKidApplication)mContext.getApplicationContext();
		mOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.myscore_task_default) //设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.myscore_task_default)//设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.myscore_task_default)  //设置图片加载/解码过程中错误时候显示的图片
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
        .build();//创建配置过得DisplayImageOption对象
    }
    
    public void addGroupItem(String groupItem) {
        // The duplicate check uses equals, so a repeated title is silently dropped.
        if (mGroups.contains(groupItem)) {
            return;
        }
        mGroups.add(groupItem);
    }

    public void addChildItem(List<ScoreItem> childItem) {
    	mGroupChilds.add(childItem);
    }

    public void clearGroups(){
    	// The null guard lets clearing run on an adapter built with null lists.
    	if(mGroups!=null)
    		mGroups.clear();
    }
    
    public void clearChilds(){
    	if(mGroupChilds!=null)
    		mGroupChilds.clear();
    }
    
    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Requires a child list at the same index as the group; a missing one throws
        // IndexOutOfBoundsException.
        return mGroupChilds.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupChilds.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from hashCode, so equal titles share an id. hasStableIds returns false, so the
        // list does not rely on them.
        return mGroups.get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mGroupChilds.get(groupPosition).get(childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    private class GropViewHolder {
        public TextView tv_group_name;
    }
    
    private class ChildViewHolder {
        public ImageView iv_task_img;
        public TextView tv_task_name;
        public TextView tv_score_add;
        public ImageView iv_task_state;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the root layout parameters from the XML are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_profile_my_integral_list_group_item, null);
            GropViewHolder holder = new GropViewHolder();
            holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group);
            convertView.setTag(holder);
        }
        // The holder is read from the tag for both fresh and recycled views.
        GropViewHolder holder = (GropViewHolder) convertView.getTag();
        holder.tv_group_name.setText(mGroups.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ScoreItem childItem = mGroupChilds.get(groupPosition).get(childPosition);
        if(childItem==null){
        	return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_profile_my_integral_list_child_item, null);
            ChildViewHolder holder = new ChildViewHolder();
            holder.iv_task_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
            holder.tv_score_add = (TextView) convertView.findViewById(R.id.tv_task_add_score);
            holder.iv_task_state = (ImageView) convertView.findViewById(R.id.iv_task_state);
            convertView.setTag(holder);
        }
        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        if(StringUtil.isNullOrEmpty(childItem.taskImg)){
        	holder.iv_task_img.setImageResource(R.drawable.myscore_task_default);
        }else{
			// Non-empty image paths go through the single-argument getFileURL before loading, with
			// the default drawable shown while loading or on failure.
			String imageurl = m_application.getFileURL(childItem.taskImg);
			ImageLoader.getInstance().displayImage(imageurl, holder.iv_task_img, mOptions);
        }
        // String.valueOf turns a null name into "null", so "Reading" shows as "Reading:" and a
        // null name as "null:".
        holder.tv_task_name.setText(new StringBuilder(String.valueOf(childItem.taskName)).append(":").toString());
        // A score of 5 shows as "+ 5".
        holder.tv_score_add.setText("+ " + childItem.taskScore);
        // INVISIBLE keeps the mark's space, so the row layout is the same whether taskStatus is
        // true or false.
        holder.iv_task_state.setVisibility(childItem.taskStatus ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected, so taps on them trigger no child click callback.
        return false;
    }


}
