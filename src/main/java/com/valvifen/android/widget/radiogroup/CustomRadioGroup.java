/*
 * A LinearLayout in which only one RadioButton is checked, even when the buttons sit deep inside
 * nested layouts. addView walks each added subtree, gives ids to buttons without one, records a
 * checked button and sets a shared listener on every button. When a button becomes checked, the
 * listener unchecks the previous one found by id, stores the new id and notifies
 * OnCheckedChangeListener. Buttons are only bound when the view holding them is added through this
 * group.
 */
package com.valvifen.android.widget.radiogroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：RadioButton 可以放在任意层级的子布局中（如带角标的底部标签），
 * 同一时间只有一个选中，选中变化时回调 OnCheckedChangeListener。
 */
public class CustomRadioGroup extends LinearLayout
{
	public interface OnCheckedChangeListener
	{
		void onCheckedChanged(CustomRadioGroup group, int checkedId);
	}

	/**
	 * NO_ID while nothing is checked.
	 */
	private int											mCheckedId	= View.NO_ID;
	/**
	 * True while the group itself unchecks a button, so the callbacks that causes are ignored.
	 */
	private boolean										mProtectFromCheckedChange;
	private OnCheckedChangeListener						mOnCheckedChangeListener;
	private final CompoundButton.OnCheckedChangeListener	mChildListener	= new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Uncheck events are ignored; only a newly checked button changes the state.
			if (mProtectFromCheckedChange || !isChecked)
			{
				return;
			}
			mProtectFromCheckedChange = true;
			if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId())
			{
				// findViewById searches the whole subtree, so the old button may be nested.
				View old = findViewById(mCheckedId);
				if (old instanceof RadioButton)
				{
					((RadioButton) old).setChecked(false);
				}
			}
			mProtectFromCheckedChange = false;
			// Notifies only after the old button has been unchecked.
			setCheckedId(buttonView.getId());
		}
	};

	public CustomRadioGroup(Context context)
	{
		super(context);
	}

	public CustomRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		this.mOnCheckedChangeListener = listener;
	}

	public int getCheckedRadioButtonId()
	{
		return mCheckedId;
	}

	private void setCheckedId(int id)
	{
		mCheckedId = id;
		if (mOnCheckedChangeListener != null)
		{
			mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		super.addView(child, index, params);
		// The other addView overloads of ViewGroup end here, so views inflated from XML are bound
		// too.
		bindRadioButtons(child);
	}

	/** 找出 view 及其子孙中的 RadioButton，接管其选中状态 */
	private void bindRadioButtons(View view)
	{
		if (view instanceof RadioButton)
		{
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID)
			{
				// Selection is kept and looked up by id, so each button needs one.
				button.setId(View.generateViewId());
			}
			if (button.isChecked())
			{
				// When several added buttons start checked, the last one bound wins. Initial state
				// does not call OnCheckedChangeListener.
				mProtectFromCheckedChange = true;
				if (mCheckedId != View.NO_ID && mCheckedId != button.getId())
				{
					View old = findViewById(mCheckedId);
					if (old instanceof RadioButton)
					{
						((RadioButton) old).setChecked(false);
					}
				}
				mProtectFromCheckedChange = false;
				mCheckedId = button.getId();
			}
			button.setOnCheckedChangeListener(mChildListener);
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				// Depth first, so buttons at any level are found.
				bindRadioButtons(group.getChildAt(i));
			}
		}
	}
}
