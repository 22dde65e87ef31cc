/*
 * Called once for each newly built row, not on rebinds.
 */
package cc.zuv.android.wspace.widget.swipxlistview;

/**
 * 为每一行建侧滑菜单
 */
public interface SwipeMenuCreator
{
	void create(SwipeMenu menu);
}
