/*
 * Lists babies as radio buttons, each given a background by its position in the list. The button
 * whose baby id equals lastBabyId is checked. setData swaps in a new list but ignores null, so
 * mList is never null. Check changes are not recorded anywhere, so the checked row comes only from
 * the id passed to the constructor or to setLastBabyId.
 */
package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.valvifen.android.common.persist.Baby;
import com.valvifen.android.resource.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileChooseBabyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Baby> mList;
	private long lastBabyId;

	public ProfileChooseBabyAdapter(Context context,long s_babyid) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = new ArrayList<Baby>();
		this.lastBabyId = s_babyid;
	}

	public void setData(List<Baby> list) {
		if (list != null) {
			// A null list keeps the previous data, starting from the empty list made in the
			// constructor.
			mList = list;
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_choosechild, parent,
					false);
			viewHolder.rb_mychilditem = (RadioButton)convertView.findViewById(R.id.rb_mychilditem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
            // A recycled button is cleared before the id check; otherwise a reused row could stay
            // checked for the wrong baby.
            viewHolder.rb_mychilditem.setChecked(false);
		}
		
		// 根据条目位置设置背景  
        if (getCount() == 1) {  
        	viewHolder.rb_mychilditem.setBackgroundResource(R.drawable.bg_button_all);  
        } else if (position == 0) {  
        	viewHolder.rb_mychilditem.setBackgroundResource(R.drawable.bg_button_upperport);  
        } else if (position == getCount()-1) {  
        	viewHolder.rb_mychilditem.setBackgroundResource(R.drawable.bg_button_lowerport);  
        } else {  
        	viewHolder.rb_mychilditem.setBackgroundResource(R.drawable.bg_button_middle);  
        }  
		
		final Baby baby = (Baby)getItem(position);
		// Only an exact id match is checked, so no row is checked when lastBabyId matches no baby.
		if(lastBabyId==baby.getBabyId()){
			viewHolder.rb_mychilditem.setChecked(true);
		}
		viewHolder.rb_mychilditem.setText(baby.getBabyName());
		viewHolder.rb_mychilditem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		return convertView;
	}
	
    /**
     * The view is not refreshed here; call notifyDataSetChanged to move the check.
     */
    public void setLastBabyId(long babyid){
		this.lastBabyId = babyid;
	}
	
	class ViewHolder{
		RadioButton rb_mychilditem;
	}

}
