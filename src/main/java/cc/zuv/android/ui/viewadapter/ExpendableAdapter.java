/*
 * Adapts a two-level data source to an ExpandableListView, leaving subclasses to fill in each row.
 * Every count, item and id is forwarded to the ExpendableData passed in. getGroupView and
 * getChildView first ask a hook for the layout id. They then get a CommonViewHolder for the parent
 * and convertView, let group_convert or child_convert fill it, and return the holder's view. The
 * layout-id and view-type hooks can be overridden to serve several row layouts.
 */
package cc.zuv.android.ui.viewadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cc.zuv.android.ui.viewholder.CommonViewHolder;

/**
 * Expendable ListView Adapter
 *<br>==============================
 *<br>  该类是对基本Adapter的增强版本。
 *<br>需要外部依赖CommonViewHolder，并且
 *<br>将item的初始化与填充分别放在group_convert()
 *<br>child_convert()方法之中。
 *<br>
 *
 */
public abstract class ExpendableAdapter<G,C> extends BaseExpandableListAdapter {

	protected Context context;
	/**
	 * The data source behind every count, item and id lookup. It is never copied, so changes to it
	 * show on the next call.
	 */
	protected ExpendableData<G, C> data;
	protected int grouplayoutid;
	protected int childlayoutid;
	
	/**
	 * The two layout ids are only defaults. The _getGroupLayoutId and _getChildLayoutId hooks
	 * return them unless a subclass overrides those hooks.
	 */
	public ExpendableAdapter(Context _context, ExpendableData<G, C> _data,int _glayoutid,int _clayoutid){
		this.context = _context;
		this.data = _data;
		this.grouplayoutid = _glayoutid;
		this.childlayoutid = _clayoutid;
	}
	
	/**
	 * All counts, items and ids are read from data on every call, nothing is cached.
	 */
	@Override  
	public int getGroupCount() { return data.getGroupCount();  } 
	@Override  
	public G getGroup(int groupPosition) { return data.getGroup(groupPosition); } 
	@Override  
	public long getGroupId(int groupPosition) { return data.getGroupId(groupPosition);  }     
	@Override  
	public int getChildrenCount(int groupPosition) { return  data.getChildrenCount(groupPosition); }
	@Override  
	public C getChild(int groupPosition, int childPosition) {return data.getChild(groupPosition,childPosition);   }  
	@Override  
	public long getChildId(int groupPosition, int childPosition) { return data.getChildId(groupPosition,childPosition); }  
	@Override  
	public void onGroupCollapsed(int groupPosition) {  }     
	@Override  
	public void onGroupExpanded(int groupPosition) {  }     
	/**
	 * Returning false makes every child report itself as not selectable to the list.
	 */
	@Override  
	public boolean isChildSelectable(int groupPosition, int childPosition) {  return false; }     
	/**
	 * Returning false tells the list that ids may change between data changes.
	 */
	@Override  
	public boolean hasStableIds() {  return false;  }     

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
    		View convertView, ViewGroup parent) {
   		// getGroup is called twice, here and for group_convert, so the data source must return the
   		// same item both times.
   		int layoutid = _getGroupLayoutId(groupPosition,this.getGroup(groupPosition));
  		// The view the list offers for reuse, and the layout id just chosen, are both handed to
  		// CommonViewHolder.get.
  		CommonViewHolder viewHolder = CommonViewHolder.get(context, convertView, parent, layoutid, groupPosition);
  		this.group_convert(viewHolder, this.getGroup(groupPosition),groupPosition);
  		return viewHolder.getConvertView();
    }
    

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Layout selection gets the child item, group position and child position, so each child
		// can pick its own layout.
		int layoutid = _getChildLayoutId(groupPosition,childPosition,this.getChild(groupPosition,childPosition));
   		CommonViewHolder viewHolder = CommonViewHolder.get(context, convertView, parent, layoutid, groupPosition);
   		this.child_convert(viewHolder, this.getChild(groupPosition,childPosition), groupPosition, childPosition);
  		return viewHolder.getConvertView();
	}
    
	/**
	 *    ExpendList ItemType Over Ride 
	 */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
    	// The list requires the returned type to lie in the range 0 to getChildTypeCount() minus
    	// 1. By default it is always 0, with a count of 1.
    	return _getChildType(groupPosition,childPosition,this.getChild(groupPosition,childPosition));
    }
	@Override
	public int getChildTypeCount() {
		return _getChildTypeCount(); 
	}

	@Override
	public int getGroupType(int groupPosition) {
		return _getGroupType(groupPosition,this.getGroup(groupPosition)); 
	}

	@Override
	public int getGroupTypeCount() {
		return _getGroupTypeCount();
	}

    /**
     * @ see getGroupView
     */
	public abstract void group_convert(CommonViewHolder holder, G data, int position);
	/**
	 * @ see getChildView
	 */
	public abstract void  child_convert(CommonViewHolder holder, C data, int groupPosition, int childPosition);
	
	/**
	 * Reference
	 * @see getGroupView
	 */
	public int _getGroupLayoutId(int groupPosition,G data){
		return this.grouplayoutid;
	}
	/***
	 *  Reference
	 * @see getChildView
	 * */
	public int _getChildLayoutId(int groupPosition,int childPosition,C data){
		// Overriding this to return different layouts per child also needs _getChildType and
		// _getChildTypeCount. Without them, rows with different layouts share one type.
		return this.childlayoutid;
	}
	/***
	 *  Reference 
	 * 缓存使用，当需要为不同类型设置不同的布局将需要使用缓存
	 * 否则直接不实现会很慢！！
	 * @see getChildType
	 * */
	public int _getChildType(int groupPosition,int childPosition,C data){
		// Example: two child layouts means returning 0 or 1 here and 2 from _getChildTypeCount.
		return 0;
	}
    /** 
     * Reference 
     * If the child view type count is overridden, _getChildType() must be overridden as well.
     * */
	public int _getChildTypeCount(){
		return 1;
	}
	/***
	 *  Reference
	 * 缓存使用，当需要为不同类型设置不同的布局将需要使用缓存
	 * 否则直接不实现会很慢！！
	 * @see getGroupType
	 * */
	public int _getGroupType(int groupPosition,G data){
		return 0;
	}
    /** 
     * Reference 
     * If the group view type count is overridden, _getGroupType() must be overridden as well.
     * */
	public int _getGroupTypeCount(){
		return 1;
	}
	
	/**
	 * 解绑Observer，忽略为null的Observer
	 */
	@Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    	// A null observer is dropped here because the base observable throws on null instead of
    	// ignoring it.
    	if(observer!=null){
    		super.unregisterDataSetObserver(observer);
    	}
    }
	
	/**
	 * 数据接口声明
	 */
	public static interface ExpendableData<G,C> {
		/**
		 * The adapter's own getters forward to these one for one. Positions are the list's group
		 * and child indexes.
		 */
		public int getGroupCount();
		public G getGroup(int groupPosition);
		public long getGroupId(int groupPosition);
		public int getChildrenCount(int groupPosition);
		public C getChild(int groupPosition, int childPosition);
		public long getChildId(int groupPosition, int childPosition);
	}

}
