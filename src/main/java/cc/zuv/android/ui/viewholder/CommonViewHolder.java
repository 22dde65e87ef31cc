/*
 * Holds one list row. The constructor inflates the layout and stores itself as the root view's
 * tag, where get finds it again when the adapter recycles the view. Child views are found by id
 * once and cached in a SparseArray, and the generic getView casts them to whatever type the caller
 * assigns. Subclasses add further setters on the same lookup.
 */
package cc.zuv.android.ui.viewholder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * cc.zuv.android.ui.viewholder.CommonViewHolder<br>
 * 列表项视图持有者：布局只 inflate 一次，挂在 convertView 的 tag 上，
 * 子视图按 id 缓存。复用时不比较布局，调用方保证同一类型的行用同一布局。
 */
public class CommonViewHolder
{
	private final SparseArray<View>	_views_;
	private final View				_convertview_;
	private final int				_layoutid_;
	/**
	 * Protected so get and subclass factory methods can update it when a recycled row moves to a
	 * new position.
	 */
	protected int					_position_;

	protected CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position)
	{
		this._views_ = new SparseArray<View>();
		this._layoutid_ = layoutId;
		this._position_ = position;
		// attachToRoot false applies the parent's layout params without adding the view; the list
		// adds it itself.
		this._convertview_ = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this holder again on reuse.
		this._convertview_.setTag(this);
	}

	/**
	 * convertView 为空时新建，否则复用其 tag 上的持有者并更新位置
	 */
	public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position)
	{
		if (convertView == null)
		{
			return new CommonViewHolder(context, parent, layoutId, position);
		}
		CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
		holder._position_ = position;
		return holder;
	}

	public View getConvertView()
	{
		return _convertview_;
	}

	public int getPosition()
	{
		return _position_;
	}

	public int getLayoutId()
	{
		return _layoutid_;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId)
	{
		View view = _views_.get(viewId);
		if (view == null)
		{
			view = _convertview_.findViewById(viewId);
			// A null result is stored too, but SparseArray returns null for it as well, so a
			// missing id is searched again on each call.
			_views_.put(viewId, view);
		}
		// The cast is unchecked, so a wrong type fails at the caller's assignment rather than
		// here.
		return (V) view;
	}

	public void setText(int viewId, String text)
	{
		TextView view = getView(viewId);
		view.setText(text);
	}

	/**
	 * 直接设置图片资源
	 */
	public void setImageResource(int viewId, int resId)
	{
		ImageView view = getView(viewId);
		view.setImageResource(resId);
	}

	public void setOnClickListener(int viewId, View.OnClickListener listener)
	{
		View view = getView(viewId);
		view.setOnClickListener(listener);
	}
}
