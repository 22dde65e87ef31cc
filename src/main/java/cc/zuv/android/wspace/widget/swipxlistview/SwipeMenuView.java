/*
 * Builds one row of swipe-menu buttons from a SwipeMenu and reports which button was tapped. The
 * constructor adds one vertical, centered container per menu item, using the item's width, the
 * full row height, its background and its optional icon. The item's zero-based order becomes the
 * view id, and onClick passes that id back as the index.
 */
package cc.zuv.android.wspace.widget.swipxlistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 侧滑菜单视图：每项一个竖直居中的容器，id 为其序号
 */
class SwipeMenuView extends LinearLayout implements View.OnClickListener
{
	interface OnSwipeItemClickListener
	{
		void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}

	private SwipeMenuLayout				mLayout;
	private SwipeMenu					mMenu;
	private OnSwipeItemClickListener	onItemClickListener;
	private int							position;

	public SwipeMenuView(SwipeMenu menu)
	{
		super(menu.getContext());
		mMenu = menu;
		// Ids start at 0 and follow the getMenuItems order, so a clicked view's id equals the
		// item's index in that list.
		int id = 0;
		for (SwipeMenuItem item : menu.getMenuItems())
		{
			addItem(item, id++);
		}
	}

	@SuppressWarnings("deprecation")
	private void addItem(SwipeMenuItem item, int id)
	{
		LayoutParams params = new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout parent = new LinearLayout(getContext());
		parent.setId(id);
		parent.setGravity(Gravity.CENTER);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setLayoutParams(params);
		parent.setBackgroundDrawable(item.getBackground());
		parent.setOnClickListener(this);
		addView(parent);

		if (item.getIcon() != null)
		{
			ImageView iv = new ImageView(getContext());
			iv.setImageDrawable(item.getIcon());
			parent.addView(iv);
		}
	}

	@Override
	public void onClick(View v)
	{
		// When a listener is set, setLayout must have run before any click, because mLayout is
		// read here with no null check. Clicks that arrive while the menu is closed are dropped.
		if (onItemClickListener != null && mLayout.isOpen())
		{
			onItemClickListener.onItemClick(this, mMenu, v.getId());
		}
	}

	public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener)
	{
		this.onItemClickListener = listener;
	}

	public void setLayout(SwipeMenuLayout layout)
	{
		this.mLayout = layout;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}
}
