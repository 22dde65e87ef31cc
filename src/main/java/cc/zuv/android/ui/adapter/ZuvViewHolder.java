/*
 * Row holder for ZuvAdapter that adds typed setters on top of CommonViewHolder's id-cached view
 * lookup. Each setter fetches the child by id through getView, which casts it to the type of the
 * setter's local variable, and then applies one property or listener. Images load either through
 * Glide, tied to an Activity and optionally given placeholder and error drawables, or through
 * Universal-Image-Loader with caller-supplied display options.
 */
package cc.zuv.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.android.ui.viewholder.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * cc.zuv.android.ui.adapter.ZuvViewHolder<br>
 * ZuvAdapter 的列表项视图持有者：在 CommonViewHolder 之上加各种设值方法，
 * 图片可经 Glide（Activity 形式）或 Universal-Image-Loader 加载。
 */
public class ZuvViewHolder extends CommonViewHolder
{
	/**
	 * Private, so rows are created only through get, which also handles reuse.
	 */
	private ZuvViewHolder(Context context, ViewGroup parent, int layoutId, int position)
	{
		super(context, parent, layoutId, position);
	}

	/**
	 * convertView 为空时新建，否则复用其 tag 上的持有者并更新位置
	 */
	public static ZuvViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position)
	{
		if (convertView == null)
		{
			return new ZuvViewHolder(context, parent, layoutId, position);
		}
		// The tag is the holder stored by the CommonViewHolder constructor, so a recycled row from
		// this adapter carries a ZuvViewHolder and only its position needs updating.
		ZuvViewHolder holder = (ZuvViewHolder) convertView.getTag();
		holder._position_ = position;
		return holder;
	}

	public void setTextColor(int viewId, int color)
	{
		// getView casts to the declared type, so an id that names something other than a TextView
		// fails here with ClassCastException.
		TextView view = getView(viewId);
		view.setTextColor(color);
	}

	public void setVisible(int viewId, boolean visible)
	{
		View view = getView(viewId);
		// false uses GONE rather than INVISIBLE, so the hidden view also gives up its space in the
		// layout.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBackgroundResource(int viewId, int resId)
	{
		View view = getView(viewId);
		view.setBackgroundResource(resId);
	}

	public void setBackgroundColor(int viewId, int color)
	{
		View view = getView(viewId);
		view.setBackgroundColor(color);
	}

	public void setChecked(int viewId, boolean checked)
	{
		CompoundButton view = getView(viewId);
		view.setChecked(checked);
	}

	public void setOnLongClickListener(int viewId, View.OnLongClickListener listener)
	{
		View view = getView(viewId);
		view.setOnLongClickListener(listener);
	}

	public void setOnCheckedListener(int viewId, CompoundButton.OnCheckedChangeListener listener)
	{
		CompoundButton view = getView(viewId);
		view.setOnCheckedChangeListener(listener);
	}

	public void setViewOnItemClickListener(int viewId, AdapterView.OnItemClickListener listener)
	{
		// AdapterView<?> accepts ListView, GridView or any other adapter view.
		AdapterView<?> view = getView(viewId);
		view.setOnItemClickListener(listener);
	}

	public void setListViewAdapter(int viewId, ListAdapter adapter)
	{
		ListView view = getView(viewId);
		view.setAdapter(adapter);
	}

	public void setGridViewAdapter(int viewId, ListAdapter adapter)
	{
		GridView view = getView(viewId);
		view.setAdapter(adapter);
	}

	/**
	 * Glide 加载：model 为资源 id (Integer)、网址 (String) 或文件 (File)
	 */
	public void setImageResource(Activity activity, int viewId, Object model)
	{
		ImageView view = getView(viewId);
		// Glide.with(activity) ties the request to that activity's lifecycle; dontAnimate shows
		// the result without Glide's default transition.
		Glide.with(activity).load(model).dontAnimate().into(view);
	}

	public void setImageResource(Activity activity, int viewId, Object model, int placeholder)
	{
		ImageView view = getView(viewId);
		// The placeholder resource is shown while the load is in progress.
		Glide.with(activity).load(model).placeholder(placeholder).dontAnimate().into(view);
	}

	public void setImageResource(Activity activity, int viewId, Object model, int placeholder, int error)
	{
		ImageView view = getView(viewId);
		// The error resource replaces the image when the load fails.
		Glide.with(activity).load(model).placeholder(placeholder).error(error).dontAnimate().into(view);
	}

	/**
	 * Universal-Image-Loader 加载网址
	 */
	public void setImageResource(int viewId, String url, DisplayImageOptions options)
	{
		ImageView view = getView(viewId);
		// Uses the global ImageLoader, which must be initialised with a configuration before this
		// is called.
		ImageLoader.getInstance().displayImage(url, view, options);
	}
}
