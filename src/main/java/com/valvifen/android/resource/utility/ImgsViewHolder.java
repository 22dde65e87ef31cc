/*
 * Row holder for list adapters. When no recycled view is given, get inflates a new row and stores
 * the holder in that row's tag; otherwise it returns the holder from the recycled view's tag.
 * getView looks up each child view by id once per row and caches it. The setters use getView to
 * fill image views and return the holder so calls can be chained.
 */
package com.valvifen.android.resource.utility;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * CommonAdapter 的行缓存 : 行布局与其中按 id 找到的子 View
 */
public class ImgsViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private final Context mContext;

    private ImgsViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mContext = context;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // This tag link lets get recover the holder when the row is recycled; a convertView not
        // made by this class would fail the cast.
        mConvertView.setTag(this);
    }

    public static ImgsViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ImgsViewHolder(context, parent, layoutId, position);
        }
        return (ImgsViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        // The cache is keyed by view id. An id that is not found caches null, so it is looked up
        // again on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public ImgsViewHolder setImageResource(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
        return this;
    }

    /** 显示本地图片（文件路径） */
    public ImgsViewHolder setImageByUrl(int viewId, String path) {
        // Glide loads the file into the view asynchronously.
        Glide.with(mContext).load(new File(path)).into((ImageView) getView(viewId));
        return this;
    }
}
