/*
 * A dialog where the user picks a role type, then either a work-year or an education-grade option,
 * each from a grid of radio buttons, and submits the picks. Callers fill each grid by clearing it,
 * adding items and notifying its adapter. The radio listeners make each grid single-choice and
 * store the picked item's code in a field; the role-type listener also stores the item's type and
 * shows the section that type needs. The submit button hands the four stored values to a
 * SubmitListener.
 */
package com.valvifen.android.resource.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;

import com.valvifen.android.resource.R;

public class CRoleSecDialog extends Dialog
{
	private LinearLayout ll_workyear;
	
	private LinearLayout ll_edugrade;
	
	private ZuvAdapter<Item> ada_edugrade;
	
	private ZuvAdapter<Item> ada_roletype;

	private ZuvAdapter<Item> ada_workyear;

	private GridView gv_edugrade;

	private TextView bt_submit;

	private GridView gv_roletype;

	private GridView gv_workyear;

	/**
	 * All four start at 0 and keep that value until a radio in their grid changes, so a submit
	 * with no picks sends zeros; a value also stays stored after its section is hidden.
	 */
	private int roletypevalue = 0;
	private int roletypeoption = 0;
	private int workyearvalue = 0;
	private int edugradevalue = 0;
	
	public CRoleSecDialog(Context context)
	{
		super(context, R.style.cprogdialog);
		initialView(context);
	}
	
	public CRoleSecDialog(Context context, int themeid) 
	{
		super(context, themeid);
		initialView(context);
	}
	
	/**
	 * Creates the three adapters on the same item layout; each binds an Item to the row's radio
	 * and installs a listener that closes over that Item.
	 */
	private void initialView(Context context)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_rolesec, null, false);
		setContentView(view);
		
		ll_workyear = (LinearLayout)view.findViewById(R.id.ll_workyear);
		ll_edugrade = (LinearLayout)view.findViewById(R.id.ll_edugrade);
		gv_roletype = (GridView)view.findViewById(R.id.gv_roletype);
		gv_workyear = (GridView)view.findViewById(R.id.gv_workyear);
		gv_edugrade = (GridView)view.findViewById(R.id.gv_edugrade);
		bt_submit = (TextView)view.findViewById(R.id.bt_rolesec_submit);
	
		ada_roletype = new ZuvAdapter<Item>(context, null, R.layout.dialog_reolesec_item) {

			@Override
			public void convert(ZuvViewHolder holder, final Item item) {
				RadioButton rb = holder.getView(R.id.tv_rolesec_item);
				rb.setText(item.name);
				rb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
					{
						// getChildCount counts only the rows currently laid out, not every adapter
						// item.
						int count = gv_roletype.getChildCount();
						// An uncheck with no laid-out rows has nothing to clear, so it returns
						// before touching the stored values.
						if ((count == 0) && (isChecked == false)) 
						{
							return;
						}
						
						// Unchecks every laid-out radio, the tapped one included, then restores
						// the tapped one's state, leaving it the only checked radio in view.
						for (int i = 0; i < count; i++) 
						{
							RadioButton b = (RadioButton) gv_roletype.getChildAt(i);
							b.setChecked(false);
						}
						
						buttonView.setChecked(isChecked);
						// Stored whether the change was a check or an uncheck.
						roletypevalue = item.code; //value
						roletypeoption = item.type; //option
						
						// Type 1 shows the education-grade section and hides work years, and type
						// 2 does the reverse; any other type leaves both sections as they are.
						if (isChecked && item.type == 1) 
						{
							ll_edugrade.setVisibility(View.VISIBLE);
							ll_workyear.setVisibility(View.GONE);
						}
						
						if (isChecked && item.type == 2) 
						{
							ll_edugrade.setVisibility(View.GONE);
							ll_workyear.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		};
		gv_roletype.setAdapter(ada_roletype);
		
		ada_workyear = new ZuvAdapter<Item>(context, null, R.layout.dialog_reolesec_item) {

			@Override
			public void convert(ZuvViewHolder holder, final Item item) {
				RadioButton rb = holder.getView(R.id.tv_rolesec_item);
				rb.setText(item.name);
				rb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
					{
						// Same single-choice scheme as the role grid, but it only records the
						// work-year code and changes no visibility.
						int count = gv_workyear.getChildCount();
						if ((count == 0) && (isChecked == false)) 
						{
							return;
						}
						
						for (int i = 0; i < count; i++) 
						{
							RadioButton b = (RadioButton) gv_workyear.getChildAt(i);
							b.setChecked(false);
						}
						buttonView.setChecked(isChecked);
						workyearvalue = item.code; //value
					}
				});
			}
		};
		gv_workyear.setAdapter(ada_workyear);
		
		ada_edugrade = new ZuvAdapter<Item>(context, null, R.layout.dialog_reolesec_item) {

			@Override
			public void convert(ZuvViewHolder holder, final Item item) {
				RadioButton rb = holder.getView(R.id.tv_rolesec_item);
				rb.setText(item.name);
				rb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
					{
						// Same scheme again for the education grade, recording only its code.
						int count = gv_edugrade.getChildCount();
						if ((count == 0) && (isChecked == false)) 
						{
							return;
						}
						
						for (int i = 0; i < count; i++) 
						{
							RadioButton b = (RadioButton) gv_edugrade.getChildAt(i);
							b.setChecked(false);
						}
						buttonView.setChecked(isChecked);
						edugradevalue = item.code; //value
					}
				});
			}
		};
		gv_edugrade.setAdapter(ada_edugrade);
	}
	
	public void clearRoleType()
	{
		ada_roletype.clear();
	}
	
	/**
	 * The type passed here is what the radio listener checks to choose which section to show.
	 */
	public void addRoleType(int seq, int code, String name, int type)
	{
		ada_roletype.add(new Item(seq, code, name, type));
	}
	
	public void notifyRoleType()
	{
		ada_roletype.notifyDataSetChanged();
	}
	
	public void clickRoleTypeFirst()
	{
		int count = gv_roletype.getCount();
		if(count > 0)
		{
			// The grid's first child is the first radio as shown, so the clicks and check below
			// reach it and its listener stores the first item's values. Before the grid is laid
			// out it has no child, and nothing is picked.
			View view = gv_roletype.getChildAt(0);
	        if (view != null) 
	        {
	        	gv_roletype.requestFocus();
	        	gv_roletype.performClick();
	        	gv_roletype.setSelection(0);
	        	RadioButton b = (RadioButton)view;
	        	b.requestFocus();
	        	b.performClick();
	        	// performClick on the radio checks it and runs its listener; setChecked(true) then
	        	// makes sure it ends up checked.
	        	b.setChecked(true);
	        } 
		}
	}
	
	public void clearWorkyear()
	{
		ada_workyear.clear();
	}
	
	/**
	 * Items added here keep type 0, since only role types pass a type.
	 */
	public void addWorkyear(int seq, int code, String name)
	{
		ada_workyear.add(new Item(seq, code, name));
	}
	
	public void notifyWorkyear()
	{
		ada_workyear.notifyDataSetChanged();
	}
	
	public void clearEdugrade()
	{
		ada_edugrade.clear();
	}
	
	public void addEdugrade(int seq, int code, String name)
	{
		ada_edugrade.add(new Item(seq, code, name));
	}
	
	public void notifyEdugrade()
	{
		ada_edugrade.notifyDataSetChanged();
	}
	
	/**
	 * The values are read when the button is clicked, not when the listener is set, so picks made
	 * later are included.
	 */
	public void setSubmitListener(final SubmitListener listener)
	{
		bt_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				listener.onSubmit(roletypevalue, roletypeoption, workyearvalue, edugradevalue);
				
			}
		});
	}
	
	public interface SubmitListener
	{
		void onSubmit(int roletypevalue, int roletypeoption, int workyearvalue, int edugradevalue);
	}
	
	/**
	 * A non-static inner class, so it is created from within a dialog instance; name labels the
	 * radio, and code and type feed the stored picks.
	 */
	public class Item
	{
		public int seq;
		
		public int code;
		
		public int type; //角色类型(1-学生,2-在职人员)
		
		public String name;
		
		public Item()
		{
			
		}
		
		public Item(int s, int c, String n)
		{
			this.seq = s;
			this.code = c;
			this.name = n;
		}
		
		public Item(int s, int c, String n, int t)
		{
			this.seq = s;
			this.code = c;
			this.name = n;
			this.type = t;
		}
	}
}
