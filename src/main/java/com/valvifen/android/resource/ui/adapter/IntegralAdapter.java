/*
 * Feeds an expandable list of task groups, where each group name is shown with the tasks and
 * scores beneath it. Group names and child lists are two parallel lists matched by index, so group
 * i shows mGroupChilds.get(i). Both are filled and cleared through separate methods, and callers
 * must keep them the same length in the same order. Views are inflated once and reused through
 * tag-stored holders, and task icons are loaded with Glide from URLs built by the application
 * object.
 */
package com.valvifen.android.resource.ui.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;

import java.util.List;

public class IntegralAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private Activity mActivity;
    private List<String> mGroups;
    /**
     * Each inner list holds the children of the group at the same index in mGroups.
     */
    private List<List<IntegralItem>> mGroupChilds;

    private MainerApplication mapp;

    public IntegralAdapter(Context context, MainerApplication _mapp, Activity activity, List<String> groups, List<List<IntegralItem>> groupChilds) {
        mContext = context;
        mActivity = activity;
        mGroups = groups;
        mGroupChilds = groupChilds;

        this.mapp = _mapp;
    }

    /**
     * Duplicate names are skipped, but addChildItem always appends, so a skipped duplicate leaves
     * the two lists out of step unless the caller also skips its child list.
     */
    public void addGroupItem(String groupItem) {
        if (!mGroups.contains(groupItem)) {
            mGroups.add(groupItem);
        }
    }

    public void addChildItem(List<IntegralItem> childItem) {
        mGroupChilds.add(childItem);
    }

    /**
     * Clears only the names; clearChilds must also be called or old child lists will sit under new
     * groups.
     */
    public void clearGroups() {
        if (mGroups != null)
            mGroups.clear();
    }

    public void clearChilds() {
        if (mGroupChilds != null)
            mGroupChilds.clear();
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if a group has no child list at its index, another reason both lists must grow
        // together.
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
        // Ids come from hash codes, and duplicates are possible, which is consistent with
        // hasStableIds returning false.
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A throwaway ListView is passed as parent so the root's layout params are resolved,
            // while attachToRoot false keeps it unattached.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_integral_group_item, new ListView(mContext), false);

            GropViewHolder holder = new GropViewHolder();
            holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group);
            holder.ll_right_bar = (LinearLayout) convertView.findViewById(R.id.ll_rightbar);
            convertView.setTag(holder);
        }

        GropViewHolder holder = (GropViewHolder) convertView.getTag();
        holder.tv_group_name.setText(mGroups.get(groupPosition));

        // Only the first group shows the right bar, and every other group hides it. Both branches
        // are set because the views are reused.
        if (groupPosition > 0) {
            holder.ll_right_bar.setVisibility(View.GONE);
        } else {
            holder.ll_right_bar.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // 通过模板文件创建一个item
        IntegralItem item = mGroupChilds.get(groupPosition).get(childPosition);
        // A null child produces no view.
        if (item == null) {
            return null;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_integral_child_item, new ListView(mContext), false);

            ChildViewHolder holder = new ChildViewHolder();
            holder.iv_task_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
            holder.tv_score_add = (TextView) convertView.findViewById(R.id.tv_task_add_score);
            holder.iv_task_state = (ImageView) convertView.findViewById(R.id.iv_task_state);
            holder.tv_task_static = (TextView) convertView.findViewById(R.id.tv_task_static);
            convertView.setTag(holder);
        }

        // 对item内容赋值
        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        // An empty image name shows the default icon directly; a failed load falls back to the
        // same icon.
        if (StringUtils.NotEmpty(item.taskImg)) {
            Glide.with(mActivity).load(mapp.getImageURL(item.taskImg)).error(R.mipmap.icon_integral_default).into(holder.iv_task_img);
        } else {
            holder.iv_task_img.setImageResource(R.mipmap.icon_integral_default);
        }
        holder.tv_task_name.setText(item.taskName + ":");
        // Shows the score as, for example, "+ 10" for a taskScore of 10.
        holder.tv_score_add.setText("+ " + item.taskScore);

        // INVISIBLE, not GONE, so the row keeps its layout when the state icon is hidden.
        holder.iv_task_state.setVisibility(item.taskStatus ? View.VISIBLE : View.INVISIBLE);

        if (item.needStatic) {
            // Counts are turned into points: winCount 2, maxCount 5 and taskScore 10 show "20/50".
            holder.tv_task_static.setText(item.winCount * item.taskScore + "/" + item.maxCount * item.taskScore);
            holder.tv_task_static.setVisibility(View.VISIBLE);
        } else {
            holder.tv_task_static.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows never take selection or click focus from the list.
        return false;
    }

    private class GropViewHolder {
        public TextView tv_group_name;
        public LinearLayout ll_right_bar;
    }

    private class ChildViewHolder {
        public ImageView iv_task_img;
        public TextView tv_task_name;
        public TextView tv_score_add;
        public ImageView iv_task_state;
        public TextView tv_task_static;
    }

    // 自定义一个数据结构的类 专门用来存放item的内容
    public static class IntegralItem {

        /**
         * For tasks with no progress: needStatic is false, so getChildView hides the counter, and
         * winCount and maxCount stay 0.
         */
        public IntegralItem(String taskImg, String taskName, int taskScore, boolean taskStatus) {
            this.taskImg = taskImg;
            this.taskName = taskName;
            this.taskScore = taskScore;
            this.taskStatus = taskStatus;
            needStatic = false;
        }

        /**
         * For tasks that show progress: needStatic is true, so the counter shows winCount and
         * maxCount multiplied by taskScore.
         */
        public IntegralItem(String taskImg, String taskName, int taskScore, boolean taskStatus, int winCount, int maxCount) {
            this.taskImg = taskImg;
            this.taskName = taskName;
            this.taskScore = taskScore;
            this.taskStatus = taskStatus;
            this.winCount = winCount;
            this.maxCount = maxCount;
            needStatic = true;
        }

        public String taskImg;
        public String taskName;
        public int taskScore;
        public boolean taskStatus;
        public boolean needStatic;
        public int winCount;
        public int maxCount;
    }
}
